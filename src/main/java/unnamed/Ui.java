/*
 * Builds the table of shared Commands once and wraps the Display: attach only records the screen
 * and refresh shows it, so callers pair the two.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Ui
{

	/* the one instance */

	public static Ui					instance;

	/* command indices and their label ids */

	private static final int[]			labels		= { 9, 1009, 10, 1010, 11, 19, 14, 1014, 15, 1015, 18, 1018, 19,
			1019, 39, 206, 40, 207, 41, 208, 42, 209, 43, 210, 44, 553, 45, 211, 46, 518, 47, 517, 48, 213, 49, 214,
			50, 215, 51, 216, 58, 1058, 63, 801, 64, 802, 68, 820, 69, 272, 75, 998, 79, 291 };

	/* commands by index */

	public static final Command[]		commands	= new Command[80];

	static
	{
		// Pairs run index, label id; each Command gets its index as priority, only index 11 is a
		// BACK command, and unlisted slots of the 80 stay null. Labels come from App.text, so the
		// text table loads when Ui is first used.
		for (int i = 0; i < labels.length; i += 2)
		{
			commands[labels[i]] = new Command(App.text(labels[i + 1]), labels[i] == 11 ? Command.BACK
					: Command.SCREEN, labels[i]);
		}
	}

	/* overlay and settings */

	public final Overlay				overlay		= new Overlay();

	public final Settings				settings	= new Settings();

	/* display and the screen to show */

	private final Display				display;

	private Displayable					screen;



	public Ui(final Display display)
	{
		this.display = display;
	}



	public final void attach(final Displayable displayable)
	{
		screen = displayable;
	}



	public final void refresh()
	{
		display.setCurrent(screen);
	}
}
