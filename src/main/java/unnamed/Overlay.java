package unnamed;

public final class Overlay
{

	/* shown over the current screen */

	public boolean	visible;

	/* display mode */

	public int		mode;
}
