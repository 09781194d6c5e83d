package unnamed;

public final class ItemRecord
{

	/* state */

	public boolean	active;

	/* linked record, -1 if none */

	public int		link	= -1;
}
