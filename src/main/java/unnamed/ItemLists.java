/*
 * Shares two Vectors of ListItem and a selected index; get returns null for an item index outside
 * the chosen list.
 */
package unnamed;

import java.util.Vector;

public final class ItemLists
{

	/* lists of ListItem */

	public static Vector[]	lists		= { new Vector(), new Vector() };

	/* selected item index */

	public static int		selected;



	public static ListItem get(final int list, final int index)
	{
		if (index < 0 || index >= lists[list].size()) return null;

		return (ListItem) lists[list].elementAt(index);
	}
}
