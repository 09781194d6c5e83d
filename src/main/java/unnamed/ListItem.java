package unnamed;

public final class ListItem
{

	/* the item's record */

	public ItemRecord	record;
}
