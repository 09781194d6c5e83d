package unnamed;

public final class Settings
{

	/* show the extra command */

	public boolean	showExtra;
}
