/*
 * Runs the editor as a MIDlet. startApp builds the shared Ui, loads history and saved text from
 * record stores, and shows one PagedTextBox whose commands come back to commandAction.
 * commandAction finds each Command by its slot in Ui.commands, hands the work to the editor or to
 * a MenuList, and then updates the edit commands. destroyApp writes the saved text back for the
 * next start, and the static helpers supply labels, menu display and record-store access to the
 * other classes.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class App extends MIDlet implements CommandListener
{

	/* settings */

	public static boolean			customTitle;

	public static boolean			titleTicker;

	public static boolean			skipPageClear;

	public static int				copyMode;

	public static boolean			directInsert;

	public static boolean			saveTextEnabled			= true;

	public static int				saveTextMinLength;

	public static boolean			extraCommand;

	public static boolean			navigationFirst;

	public static boolean			editCommandsEnabled		= true;

	public static boolean			editMenuEnabled			= true;

	public static boolean			optionsMenuEnabled		= true;

	public static boolean			optionCommandsEnabled;

	public static boolean			explodeEnabled;

	public static boolean			multiTapCommands;

	public static boolean			unitCommands;

	public static boolean			loadCommand;

	public static boolean			refreshAfterCommands;

	public static int				gcLevel;

	public static boolean			fixedEditCommands;

	public static boolean			historyCommand			= true;

	/* name lists */

	public static Vector			metaList;

	public static Vector			recentList;

	public static Vector			journalList;

	public static String[]			groupNames;

	public static String[]			customNames;

	/* text table, read on first use */

	private static Hashtable		texts;

	/* the editor */

	public PagedTextBox				editor;



	protected final void startApp()
	{
		// startApp can run again after pauseApp; an existing editor means setup is done, so this
		// returns at once and keeps the text.
		if (editor != null) return;

		Ui.instance = new Ui(Display.getDisplay(this));

		PagedTextBox.history = readStore("history");

		final Vector saved = readStore("text");

		// readStore returns an empty Vector, never null, when nothing is stored, so only a stored
		// entry replaces the saved text.
		if (!saved.isEmpty()) PagedTextBox.setSavedText((String) saved.elementAt(0));

		editor = new PagedTextBox(text(1000), "", 1000, 500, TextField.ANY, true);

		PagedTextBox.addCommands(editor);

		editor.setCommandListener(this);

		Ui.instance.attach(editor);
		Ui.instance.refresh();
	}



	protected final void pauseApp()
	{
	}



	protected final void destroyApp(final boolean unconditional)
	{
		editor.saveText();

		// The store is rewritten even with no entry, so a later start cannot restore an older
		// text.
		final Vector saved = new Vector(1);

		if (PagedTextBox.hasSavedText()) saved.addElement(PagedTextBox.getSavedText());

		writeStore("text", saved);
	}



	public final void commandAction(final Command command, final Displayable displayable)
	{
		// Searches backwards by reference; a Command not in the table, such as
		// List.SELECT_COMMAND, ends at -1 and takes the default branch.
		int index = Ui.commands.length;

		while (--index >= 0 && Ui.commands[index] != command);

		switch (index)
		{
			case 9:
				editor.nextPage();
				break;
			case 10:
				editor.previousPage();
				break;
			case 63:
				PagedTextBox.showEditMenu(editor, this);
				break;
			case 64:
				PagedTextBox.showOptionsMenu(editor, this);
				break;
			case 39:
				editor.beginSelection();
				break;
			case 40:
				editor.clearSelection();
				break;
			case 41:
				editor.copySelection(false, true);
				break;
			case 79:
				editor.copySelection(true, true);
				break;
			case 42:
				editor.pasteClipboard(true);
				break;
			case 43:
				// The same command clears the clipboard when pressed on the editor; from the
				// history list, which MenuList forwards with itself as displayable, it clears the
				// history.
				if (displayable == editor)
					PagedTextBox.clearClipboard();
				else
					PagedTextBox.clearHistory();
				break;
			case 68:
				editor.copyCurrent(true);
				break;
			case 44:
				// This list has no per-entry commands, so a selection comes back here as
				// SELECT_COMMAND with the list as displayable, and command 43 added to it reaches
				// the clear-history path.
				final MenuList list = new MenuList(553, List.IMPLICIT, editor, this, PagedTextBox.history);
				list.addCommand(Ui.commands[43]);
				showMenu(list);
				break;
			case 75:
				editor.pasteSaved();
				break;
			case 11:
				// The return skips the command update below for an editor that is going away.
				destroyApp(true);
				notifyDestroyed();
				return;
			default:
				// a chosen history entry goes in at the caret
				if (command == List.SELECT_COMMAND)
				{
					final List history = (List) displayable;
					editor.insertText(history.getString(history.getSelectedIndex()), true);
				}
		}

		PagedTextBox.updateEditCommands(editor, false);
	}



	/* helpers */

	public static int clamp(final int value, final int min, final int max)
	{
		// Holds value to the range: clamp(7, 0, 5) gives 5, clamp(-2, 0, 5) gives 0; if min
		// exceeds max the result is min.
		return max(min, min(value, max));
	}



	public static int min(final int a, final int b)
	{
		return (a < b) ? a : b;
	}



	public static int max(final int a, final int b)
	{
		return (a > b) ? a : b;
	}



	public static void removeNulls(final Vector vector)
	{
		int i = vector.size();

		while (--i >= 0)
		{
			if (vector.elementAt(i) == null) vector.removeElementAt(i);
		}
	}



	public static String formatOffset(final int offset)
	{
		// Only positive values get a sign: 3 gives "+3", 0 gives "0", -2 gives "-2".
		return (offset > 0) ? "+" + offset : String.valueOf(offset);
	}



	public static String text(final int id)
	{
		// The table is read once, on the first call; a missing or unreadable resource leaves it
		// empty or partly filled.
		if (texts == null)
		{
			texts = new Hashtable();

			final StringBuffer buffer = new StringBuffer();

			try
			{
				final InputStream in = App.class.getResourceAsStream("/unnamed/text.txt");
				final InputStreamReader reader = new InputStreamReader(in, "UTF-8");

				for (int c; (c = reader.read()) != -1;)
				{
					buffer.append((char) c);
				}

				reader.close();
			}
			catch (final Exception e)
			{
				// labels fall back to their ids
			}

			final String table = buffer.toString();

			// one id=text a line
			for (int start = 0, end; start < table.length(); start = end + 1)
			{
				end = table.indexOf('\n', start);

				if (end == -1) end = table.length();

				// Each line splits at its first '='; a line without one is skipped, and equals <
				// end stops a '=' on a later line from counting, so "5=a=b" maps 5 to "a=b".
				final int equals = table.indexOf('=', start);

				if (equals != -1 && equals < end)
					texts.put(table.substring(start, equals), table.substring(equals + 1, end));
			}
		}

		final String text = (String) texts.get(String.valueOf(id));

		// An id not in the table comes back as its decimal string, so text(1000) gives "1000" when
		// that key is absent.
		return (text == null) ? String.valueOf(id) : text;
	}



	public static void showMenu(final MenuList menu)
	{
		Ui.instance.attach(menu);
		Ui.instance.refresh();
	}



	public static void onTextChanged(final PagedTextBox box)
	{
		box.updateTitle();

		PagedTextBox.updateEditCommands(box, false);
	}



	public static void storeHistory()
	{
		writeStore("history", PagedTextBox.history);
	}



	/* record stores, one record an entry */

	private static void writeStore(final String name, final Vector entries)
	{
		try
		{
			try
			{
				// Deleting first leaves only the given entries in the new store, numbered from 1
				// in order; a store that does not exist yet makes this throw, which is ignored.
				RecordStore.deleteRecordStore(name);
			}
			catch (final Exception e)
			{
				// no store yet
			}

			final RecordStore store = RecordStore.openRecordStore(name, true);

			for (int i = 0; i < entries.size(); i++)
			{
				// Each entry is cast to String and stored as UTF-8 bytes; any exception ends the
				// write where it happened.
				final byte[] data = ((String) entries.elementAt(i)).getBytes("UTF-8");

				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
		}
		catch (final Exception e)
		{
			// the entries stay unstored
		}
	}



	private static Vector readStore(final String name)
	{
		final Vector entries = new Vector();

		try
		{
			final RecordStore store = RecordStore.openRecordStore(name, true);

			// Ids run from 1 to one below the next id, the numbering writeStore leaves.
			for (int id = 1; id < store.getNextRecordID(); id++)
			{
				entries.addElement(new String(store.getRecord(id), "UTF-8"));
			}

			store.closeRecordStore();
		}
		catch (final Exception e)
		{
			// nothing stored yet
		}

		return entries;
	}
}
