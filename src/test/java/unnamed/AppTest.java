/*
 * Tests the editor end to end: each test starts the MIDlet and drives it by sending commands to
 * App.commandAction, picking menu entries and moving the caret. It then checks the text,
 * clipboard, history, menu entries and the commands shown. Restarts keep the record stores, so
 * stored history and saved text can be checked after a new start. Helpers poll for the expected
 * screen, because a setCurrent may take effect later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Starts the program in MicroEmulator with no window and works through the editor it shows. */
public class AppTest
{
	private App				app;

	private PagedTextBox	editor;

	@Before
	public void start() throws Exception
	{
		// The settings are static and outlive each run, so every test begins from the same values,
		// with ItemLists given empty lists.
		App.customTitle = App.titleTicker = App.explodeEnabled = false;
		App.editMenuEnabled = App.saveTextEnabled = true;
		App.copyMode = App.saveTextMinLength = 0;
		App.metaList = null;
		ItemLists.lists = new Vector[] { new Vector(), new Vector() };
		restart();
		// These run after the start because startApp has just loaded history and saved text from
		// the stores.
		PagedTextBox.clearHistory();
		PagedTextBox.clearSavedText();
	}

	// a new run of the program on the same record stores
	private void restart() throws Exception
	{
		// history is set to null so any value after the start can only come from the new run.
		PagedTextBox.history = null;
		PagedTextBox.clearSavedText();
		PagedTextBox.clearClipboard();
		// --appclassloader system loads App in the tests' class loader, so the cast below works
		// and the static fields the tests touch are the program's own.
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "unnamed.App" });
		app = (App) MIDletBridge.getCurrentMIDlet();
		editor = app.editor;
		current(PagedTextBox.class);
	}

	private void press(final int index)
	{
		app.commandAction(Ui.commands[index], editor);
	}

	private Displayable current(final Class type) throws Exception
	{
		final Display display = Display.getDisplay(app);
		// Polls every 20 ms for up to 250 tries, about five seconds, and returns whatever is shown
		// even when the wait runs out.
		for (int i = 0; i < 250 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		return display.getCurrent();
	}

	private MenuList menu(final int index) throws Exception
	{
		press(index);
		return (MenuList) current(MenuList.class);
	}

	private static String entries(final List list)
	{
		final StringBuffer text = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			text.append(list.getString(i)).append(';');
		return text.toString();
	}

	private void choose(final MenuList menu, final String entry) throws Exception
	{
		int i = menu.size();
		while (!menu.getString(--i).equals(entry));
		menu.setSelectedIndex(i, true);
		menu.commandAction(List.SELECT_COMMAND, menu);
		current(PagedTextBox.class);
	}

	private void caret(final int position) throws Exception
	{
		// Moves the caret through TextBox's declared setCaretPosition, called reflectively with
		// access forced.
		final Method method = TextBox.class.getDeclaredMethod("setCaretPosition", int.class);
		method.setAccessible(true);
		method.invoke(editor, position);
	}

	private static void commands(final Displayable displayable, final int[] indices) throws Exception
	{
		final Method method = Displayable.class.getDeclaredMethod("getCommands");
		method.setAccessible(true);
		final HashSet expected = new HashSet();
		for (int i = 0; i < indices.length; i++)
			expected.add(Ui.commands[indices[i]]);
		// Compares as sets, so order is ignored but a missing or extra command fails.
		assertEquals(expected, new HashSet((Vector) method.invoke(displayable)));
	}

	private static String text(final char c, final int count)
	{
		final char[] text = new char[count];
		Arrays.fill(text, c);
		return new String(text);
	}

	@Test
	public void startShowsTheEditorWithItsCommands() throws Exception
	{
		assertSame(editor, current(PagedTextBox.class));
		commands(editor, new int[] { 63, 9, 10, 64 });
		assertEquals("0(0:1000) Text", editor.getTitle());
	}

	@Test
	public void longTextIsPagedAndEditsAreReflowed() throws Exception
	{
		editor.setText(text('a', 500) + text('b', 200));
		// With 700 characters the first page holds 500 and page two the other 200; "xy" inserted
		// at 500 lands at the start of page two, for 702 in all.
		assertEquals(2, editor.getPageCount());
		assertEquals(500, editor.size());
		press(9);
		assertEquals(2, editor.getCurrentPage());
		assertEquals(text('b', 200), editor.getString());
		press(10);
		editor.insert("xy", 500);
		assertEquals(702, editor.getTotalLength());
		press(9);
		assertEquals("xy" + text('b', 200), editor.getString());
		// After page one is emptied and committed, the test expects one page and 500 characters in
		// all.
		editor.delete(0, editor.size());
		editor.commit(true);
		assertEquals(1, editor.getPageCount());
		assertEquals(1, editor.getCurrentPage());
		assertEquals(500, editor.getTotalLength());
		// a phone whose text box holds less than a page
		assertEquals("abcdefghij", new PagedTextBox("t", "abcdefghij", 5, 8, TextField.ANY, false).getPhoneNumber());
	}

	@Test
	public void markCopyAndPasteElsewhere() throws Exception
	{
		editor.setText("hello world");
		caret(0);
		choose(menu(63), "Mark");
		caret(5);
		final MenuList marked = menu(63);
		assertEquals("Copy;Cut;Copy text;Unmark;", entries(marked));
		choose(marked, "Copy");
		assertEquals("hello", PagedTextBox.clipboard);
		caret(11);
		choose(menu(63), "Paste");
		assertEquals("hello worldhello", editor.getString());
		final MenuList copied = menu(63);
		assertEquals("Paste;Copy text;Clear;History;", entries(copied));
		choose(copied, "Clear");
		assertEquals("Mark;Copy text;History;", entries(menu(63)));
	}

	@Test
	public void cutRemovesTheMarkedText() throws Exception
	{
		editor.setText("hello world");
		caret(0);
		press(39);
		caret(6);
		press(79);
		assertEquals("world", editor.getString());
		assertEquals("hello ", PagedTextBox.clipboard);
		// after an earlier page got shorter
		editor.setText(text('a', 500) + "bcdefghijklmnop");
		// The ten characters deleted from page one make the cut use the shortened page: 490 a's
		// remain, and "bcd" leaves the second page.
		editor.delete(0, 10);
		press(9);
		caret(0);
		press(39);
		caret(3);
		press(79);
		assertEquals("bcd", PagedTextBox.clipboard);
		assertEquals(text('a', 490) + "efghijklmnop", editor.getPhoneNumber());
	}

	@Test
	public void markAfterAnUnseenChangeStartsNoSelection() throws Exception
	{
		editor.setText("hello");
		editor.delete(0, 1);
		// After a delete the editor has not yet taken in, Mark starts nothing and the menu still
		// offers Mark.
		press(39);
		assertEquals("Mark;Copy text;", entries(menu(63)));
	}

	@Test
	public void copyTextTakesThePageOrTheWholeText() throws Exception
	{
		editor.setText(text('a', 500) + text('b', 200));
		// copyMode 0 copies the current page only and 1 the whole text; the two copies leave two
		// history entries.
		press(68);
		assertEquals(text('a', 500), PagedTextBox.clipboard);
		App.copyMode = 1;
		press(68);
		assertEquals(text('a', 500) + text('b', 200), PagedTextBox.clipboard);
		assertEquals(2, PagedTextBox.history.size());
	}

	@Test
	public void withoutTheEditMenuTheEditorsCommandsFollowTheState() throws Exception
	{
		App.editMenuEnabled = false;
		editor.setText("hello");
		caret(0);
		press(40);
		commands(editor, new int[] { 63, 9, 10, 64, 39, 68 });
		press(39);
		caret(2);
		commands(editor, new int[] { 63, 9, 10, 64, 41, 79, 68, 40 });
		press(41);
		commands(editor, new int[] { 63, 9, 10, 64, 42, 68, 43, 44 });
	}

	@Test
	public void historyListsCopiesInsertsAndClears() throws Exception
	{
		editor.setText("hello");
		press(68);
		caret(0);
		final MenuList history = menu(44);
		assertEquals("hello;", entries(history));
		choose(history, "hello");
		assertEquals("hellohello", editor.getString());
		// Command 43 sent through the history list reaches App with the list as displayable,
		// taking the clear-history path.
		menu(44).commandAction(Ui.commands[43], editor);
		assertTrue(PagedTextBox.history.isEmpty());
		assertEquals("", PagedTextBox.clipboard);
	}

	@Test
	public void historyIsReadBackAfterARestart() throws Exception
	{
		editor.setText("kept");
		press(68);
		// restart nulls history, so the entry can only come back through the history record store.
		restart();
		assertEquals("kept;", entries(menu(44)));
	}

	@Test
	public void textLeftWithBackIsRestoredAfterARestart() throws Exception
	{
		editor.setText("left here");
		// Command 11 runs destroyApp, which writes the saved text to the text store before the
		// program ends.
		press(11);
		restart();
		choose(menu(64), "Restore text");
		assertEquals("left here", editor.getString());
	}

	@Test
	public void shortTextOrSavingOffSavesNothing() throws Exception
	{
		// Three characters fall under the minimum of 5, so nothing is saved and the options menu
		// shows only Back; with saving off, even a long text is not saved.
		App.saveTextMinLength = 5;
		editor.setText("abc");
		press(11);
		restart();
		assertFalse(PagedTextBox.hasSavedText());
		assertEquals("Back;", entries(menu(64)));
		App.saveTextEnabled = false;
		editor.setText("long enough");
		press(11);
		restart();
		App.saveTextEnabled = true;
		assertFalse(PagedTextBox.hasSavedText());
	}

	@Test
	public void transliterationConvertsAndConvertsBack() throws Exception
	{
		final String cyrillic = "\u0401\u0436\u0438\u043a \u0429\u0443\u043a\u0430 \u0441\u044a\u0435\u043b\u0430 "
				+ "\u042f\u0431\u043b\u043e\u043a\u043e \u0438 \u0441\u043e\u043b\u044c";
		editor.setText(cyrillic);
		editor.convertText(true);
		assertEquals("YOzhik Wuka s#ela YAbloko i sol'", editor.getString());
		editor.convertText(false);
		assertEquals(cyrillic, editor.getString());
	}

	@Test
	public void phoneNumberKeepsPhoneCharactersOnly() throws Exception
	{
		editor.setText("call +1 (555) 12-34");
		assertEquals("call +1 (555) 12-34", editor.getPhoneNumber());
		editor.setConstraints(TextField.PHONENUMBER);
		editor.setText("+1 (555) 12-34");
		assertEquals("+1 (555) 12-34", editor.getPhoneNumber());
	}

	@Test
	public void titleShowsCaretSelectionSizeAndLabel() throws Exception
	{
		editor.setText("hello");
		caret(1);
		press(39);
		caret(4);
		editor.updateTitle();
		// Read as caret 4, a selection of +3 from caret 1 in the form formatOffset gives, and a
		// length of 5.
		assertEquals("4/+3 (5:1000) Text", editor.getTitle());
		App.customTitle = true;
		editor.setTitle("custom");
		assertEquals("custom", editor.getTitle());
	}

	@Test
	public void listQueriesFollowTheInputModeAndAddTheirCommands() throws Exception
	{
		editor.inputMode = 9;
		App.metaList = new Vector();
		assertFalse(PagedTextBox.hasListContent(editor));
		App.metaList.addElement("meta");
		assertTrue(PagedTextBox.hasListContent(editor));
		// Input mode 9 ties the editor to metaList, which counts as list content only once it
		// holds an entry.
		assertTrue(PagedTextBox.isModeVector(editor, App.metaList));
		assertFalse(PagedTextBox.isModeVector(editor, App.recentList));
		assertFalse(PagedTextBox.isSpecialMode(editor) || PagedTextBox.isWideMode(editor));
		final ListItem item = new ListItem();
		item.record = new ItemRecord();
		ItemLists.lists[1].addElement(item);
		// One item in list 1 adds commands 15 and 18 in mode 9; mode 4 adds 19 as well.
		PagedTextBox.addCommands(editor);
		commands(editor, new int[] { 63, 9, 10, 64, 15, 18 });
		editor.inputMode = 4;
		PagedTextBox.addCommands(editor);
		commands(editor, new int[] { 63, 9, 10, 64, 15, 18, 19 });
		editor.inputMode = 2;
		assertTrue(PagedTextBox.isSpecialMode(editor));
		editor.inputMode = 13;
		assertTrue(PagedTextBox.isWideMode(editor));
		// Explode appears in the options only while no item record is active.
		App.explodeEnabled = true;
		final MenuList options = menu(64);
		assertEquals("Explode;Back;", entries(options));
		options.commandAction(Ui.commands[11], options);
		item.record.active = true;
		assertTrue(PagedTextBox.anyItemActive());
		current(PagedTextBox.class);
		assertEquals("Back;", entries(menu(64)));
	}

	@Test
	public void refreshDisplayBringsTheEditorBackUnderAVisibleOverlay() throws Exception
	{
		final MenuList menu = menu(63);
		// Without a visible overlay the mode stays 0; with one, the editor replaces the open menu
		// and the mode becomes 1.
		editor.refreshDisplay();
		assertEquals(0, Ui.instance.overlay.mode);
		Ui.instance.overlay.visible = true;
		editor.refreshDisplay();
		assertSame(editor, current(PagedTextBox.class));
		assertEquals(1, Ui.instance.overlay.mode);
		assertSame(editor, Display.getDisplay(app).getCurrent());
		assertFalse(menu.isShown());
	}
}
