/*
 * Shows a list of string entries over a parent screen and passes choices on to a listener. Every
 * command first puts the parent back on the display. A selection with a matching element in
 * commands forwards that Command with the parent as displayable, command 11 only goes back, and
 * anything else is forwarded unchanged with the list as displayable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuList extends List implements CommandListener
{

	/* one command per entry, none for plain entries */

	public final Vector				commands	= new Vector();

	/* screen to go back to */

	private final Displayable		parent;

	/* who gets the chosen commands */

	private final CommandListener	listener;



	public MenuList(final int titleId, final int listType, final Displayable parent,
			final CommandListener listener, final Vector entries)
	{
		super(App.text(titleId), listType);

		this.parent = parent;
		this.listener = listener;

		for (int i = 0; entries != null && i < entries.size(); i++)
		{
			append((String) entries.elementAt(i), null);
		}

		addCommand(Ui.commands[11]);

		setCommandListener(this);
	}



	public final void commandAction(final Command command, final Displayable displayable)
	{
		// back to the parent first
		Ui.instance.attach(parent);
		Ui.instance.refresh();

		final int index = getSelectedIndex();

		// Selections past the end of commands, as on the history list, take the second branch.
		if (command == SELECT_COMMAND && index >= 0 && index < commands.size())
			listener.commandAction((Command) commands.elementAt(index), parent);
		else if (command != Ui.commands[11])
			listener.commandAction(command, this);
	}



	public static void addEntry(final Vector list, final String entry)
	{
		list.addElement(entry);
	}
}
