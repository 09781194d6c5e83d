/*
 * Keeps a text that can be longer than one TextBox by splitting it into pages of at most pageLimit
 * characters and showing one page at a time in the underlying widget. The pages vector holds the
 * total length as a string at index 0 and the page texts from index 1. Reads of the whole text and
 * every page move first run commitPage, which folds the widget's current contents back into their
 * page and reflows any overflow onward. Clipboard, history, saved text and the selecting flag are
 * static, so every box shares them. Selection bounds are offsets into the whole text. Static
 * helpers build the command set and the edit and options menus from App flags and from the current
 * selection and clipboard state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class PagedTextBox extends TextBox
{

	/* clipboard */

	public static String				clipboard		= "";

	/* history */

	public static Vector				history;

	/* editing modes */

	public int							inputMode;

	public int							charMode;

	/**
	 * When this and App.multiTapCommands are both true, addCommands and showOptionsMenu offer four
	 * extra commands.
	 */
	public boolean						multiTapMode;

	/* prompt line label */

	private final String				label;

	/* prompt line title (for ticker) */

	private String						title;

	/* paged text emulation */

	private final Vector				pages			= new Vector();

	/* current page index (element 0 of pages holds the total length) */

	private int							currentPage;

	/* text selection */

	private static boolean				selecting;

	/**
	 * Absolute offset into the whole text where beginSelection found the caret; either bound may
	 * be the larger, so copySelection orders them.
	 */
	private int							selectionStart;

	/**
	 * Absolute caret offset recorded by copySelection when the selection ends.
	 */
	private int							selectionEnd;

	/**
	 * Total length when the selection began; copySelection copies only if the total is still
	 * equal, otherwise it commits and drops the selection.
	 */
	private static int					selectionLength;

	/* last known total text length */

	private static int					lastLength;

	/* set of modes */

	public boolean						multiline;

	public boolean						modified;

	public boolean						readOnly;

	/* saved text */

	private static String				savedText		= "";

	/* maximum TextBox capacity (decreases on exceptions) */

	private int							maxSize;

	/* capacity */

	public static int					capacity;

	/**
	 * Largest page length that reflow keeps; it is set once to the smaller of the requested limit
	 * and the granted capacity, so a page always fits in the widget.
	 */
	private final int					pageLimit;

	/* transliteration table (one entry per Cyrillic letter) */

	private static final String[]		translitTable	= TextUtil.split("a\0b\0v\0g\0d\0e\0z\0i\0k\0l\0m\0n\0o\0p\0r\0s\0t\0u\0f\0c\0y\0'\0yo\0zh\0j\0kh\0ch\0sh\0w\0#\0eh\0yu\0ya", 33, '\0');

	/* pending caret position, -1 if none */

	private int							pendingCaret	= -1;

	public PagedTextBox(final String label, final String text, final int maxSize, final int pageLimit,
			final int constraints, final boolean hasTitle)
	{
		// With custom titles the widget gets no title of its own; setTitle keeps the text in the
		// title field instead.
		super(hasTitle && App.customTitle ? null : label,
				"", maxSize, constraints);

		// Reserves index 0 for the total length before anything reads pages.
		pages.addElement("");

		this.label = label;

		if (hasTitle) setTitle(label);

		// capacity is static, so it holds the size granted to the most recently built box.
		capacity = setMaxSize(maxSize);

		// a page never holds more than the box takes
		this.pageLimit = App.min(pageLimit, capacity);

		// History is shared by all boxes and is only created here if no earlier box or call
		// created it, so entries survive across boxes.
		if (history == null)
		{
			history = new Vector(0);
		}

		// Pages are numbered from 1 because index 0 of pages holds the total length.
		currentPage = 1;

		pendingCaret = -1;

		// Loads the text through setText, which splits it into pages and shows the current page.
		setText(text);
	}



	public final void setTitle(final String title)
	{
		// When App.customTitle is set, the title text is kept in the title field and shown as a
		// ticker only if App.titleTicker is on; getTitle returns the same field.
		if (App.customTitle)
		{
			this.title = title;

			if (App.titleTicker) setTicker(new Ticker(TextUtil.tickerText(this.title)));
		}
		else
			super.setTitle(title);
	}



	public final String getPhoneNumber()
	{
		// Only phone-number boxes are filtered, and the whole text across all pages is cleaned,
		// not just the shown page.
		if (getConstraints() == TextField.PHONENUMBER)
		{
			final StringBuffer phoneBuffer = buildFullText();

			// A kept character advances i; a deleted one does not, because deleteCharAt shifts the
			// next character into position i. For example "12-ab-3" becomes "12--3".
			PHONE_CHARS: for (int i = 0; i < phoneBuffer.length();)
			{
				final char c = phoneBuffer.charAt(i);

				if (Character.isDigit(c) || c == '(' || c == ')' || c == '-' || c == '+' || c == ' ')
				{
					i++;
					continue PHONE_CHARS;
				}

				phoneBuffer.deleteCharAt(i);
			}

			return new String(phoneBuffer);
		}

		// other constraints - return text as is

		return buildFullText().toString();

	}



	public final String getTitle()
	{
		if (App.customTitle)
			return title;
		else
			return super.getTitle();
	}



	public final String getLabel()
	{
		return label;
	}



	// paging routines
	public final int getTotalLength()
	{
		// Commits first so the stored total includes edits that are still only in the widget.
		commitPage();

		return Integer.parseInt((String) pages.elementAt(0));
	}



	private void setTotalLength(final int length)
	{
		// Stored as a string because the pages vector holds only strings; readers parse it back
		// with Integer.parseInt.
		pages.setElementAt(String.valueOf(length), 0);
	}



	public final void setString(final String text)
	{
		// Overrides the widget's setString so callers get paging; the widget itself is written
		// through super.setString.
		setText(text);
	}



	public final void setText(final String text)
	{
		// Field initializers run after the TextBox constructor, so if that constructor reaches the
		// overridden setString, pages is still null and the call is skipped.
		if (pages == null) return;

		final String newText = (text == null) ? "" : text;

		// Marks the new text as displayed, so a following beginSelection sees matching lengths.
		lastLength = newText.length();

		// Puts the whole text into page 1 and lets reflow split it; currentPage is kept, and
		// showPage clamps it to the new page count.
		pages.removeAllElements();
		pages.addElement("");
		setTotalLength(newText.length());
		pages.addElement(newText);

		reflow();

		showPage(false);
	}



	public final void setBuffer(final StringBuffer sb)
	{
		setText(sb.toString());
	}



	private void reflow()
	{
		int pageIndex = 1;
		int length = 0;
		String buffer = "";

		// Loops while pages remain or carried overflow is pending, appending new pages as needed.
		// With pageLimit 100 and page 1 holding 250 characters, page 1 keeps 100 and 150 carry
		// into page 2. Page 2 keeps 100, and 50 carry into a newly added page 3, so the total
		// becomes 250.
		for (; pageIndex < pages.size() || buffer.length() > 0; pageIndex++)
		{
			// allocate necessary number of pages for the text

			while (pages.size() < pageIndex + 1)
			{
				// create new page if necessary

				pages.addElement("");
			}

			String rest = (String) pages.elementAt(pageIndex);

			// Overflow is placed before this page's own text, so character order is kept across
			// the page boundary.
			if (buffer.length() > 0)
			{
				// prepend rest of previous page to this page

				rest = TextUtil.concat(buffer, rest);
				buffer = "";
			}

			// Only long pages are split; short pages are not refilled from the next one, so pages
			// before the last may hold fewer than pageLimit characters.
			if (rest.length() > pageLimit)
			{
				// push rest page data to next page

				buffer = rest.substring(pageLimit);
				rest = rest.substring(0, pageLimit);
			}

			pages.setElementAt(rest, pageIndex);

			length += rest.length();
		}

		// The total is recounted from the pages, replacing any value that commitPage adjusted.
		setTotalLength(length);
	}



	public final void clearDisplay()
	{
		// Empties only the widget; the stored pages and total stay as they are, and the next
		// commitPage will store the empty display as the current page.
		super.setString("");
	}



	private StringBuffer buildFullText()
	{
		// Commits first so the result includes the widget's unsaved edits; joining pages from
		// index 1 in order gives the whole text.
		commitPage();

		final StringBuffer fullTextBuffer = new StringBuffer(getTotalLength());

		for (int pageIndex = 1; pageIndex < pages.size(); pageIndex++)
		{
			fullTextBuffer.append(pages.elementAt(pageIndex));
		}

		return fullTextBuffer;
	}



	public final int getPageCount()
	{
		// Excludes index 0, which holds the length.
		return pages.size() - 1;
	}



	public final int getCurrentPage()
	{
		return currentPage;
	}



	public final int setMaxSize(final int maxSize)
	{
		try
		{
			// super.setMaxSize returns the capacity actually granted, which may be smaller than
			// requested, and that value is kept. If the call throws, the request is halved and
			// retried, for example 8000 and then 4000, until one succeeds.
			return this.maxSize = super.setMaxSize(maxSize);
		}
		catch (final Exception e)
		{
			// limit maximum size if maxSize is too big

			return this.maxSize = setMaxSize(maxSize >> 1);
		}
	}



	public final int getMaxSize()
	{
		return maxSize;
	}



	/* caret routines */

	public final void syncCaret()
	{
		// Clearing first makes getCaretPosition read the widget's live caret rather than an older
		// saved one; the result is then held until the next getCaretPosition call consumes it.
		pendingCaret = -1;
		pendingCaret = getCaretPosition();
	}



	public final int getCaretPosition()
	{
		// A saved caret is returned once and then cleared. This lets the menu helpers record the
		// caret before a menu replaces the screen, and the first read after the menu uses it.
		final int dirtyCaret = pendingCaret;

		pendingCaret = -1;

		if (dirtyCaret != -1)
			return dirtyCaret;
		else
			return super.getCaretPosition();
	}



	public final int getAbsoluteCaret()
	{
		// The offset within the shown page plus the real lengths of all earlier pages gives the
		// offset in the whole text; caret 5 on page 3 after pages of 100 and 80 characters gives
		// 185.
		int offset = getCaretPosition();

		// earlier pages may hold less than pageLimit after edits

		for (int pageIndex = 1; pageIndex < currentPage; pageIndex++)
		{
			offset += ((String) pages.elementAt(pageIndex)).length();
		}

		return offset;
	}



	/* paging navigation */

	public final void nextPage()
	{
		// Storing the shown page before moving keeps its edits; showPage clamps the page number,
		// so moving past the last or first page stays on that page.
		commitPage();

		currentPage++;

		// App.skipPageClear decides whether the widget is blanked before the new page is written.
		showPage(!App.skipPageClear);
	}



	public final void previousPage()
	{
		commitPage();

		currentPage--;

		showPage(!App.skipPageClear);
	}



	public final void setPage(int page)
	{
		commitPage();

		// Page numbers below 1 become 1; numbers past the last page are clamped later by showPage.
		if (page <= 0) page = 1;

		currentPage = page;

		showPage(!App.skipPageClear);
	}



	private void clampPage()
	{
		// Limits currentPage to the range from 1 to the page count.
		currentPage = App.clamp(currentPage, 1, (pages.size() - 1));
	}



	private void commitPage()
	{
		// The widget's text is taken as the new content of the current page.
		final String text = getString();

		// allocate pages up to the current one

		while (pages.size() < currentPage + 1)
		{
			// Pads with empty pages so currentPage is a valid index even if it was moved past the
			// end.
			pages.addElement("");
		}

		// set new data length to new page

		final int pageLength = ((String) pages.elementAt(currentPage)).length();
		final int textLength = text.length();
		// Adjusts the total by the change in this page's length. With a total of 300 and page 2
		// growing from 100 to 130 characters, the total becomes 330, and reflow then moves the 30
		// extra characters to page 3.
		final int newLength = Integer.parseInt((String) pages.elementAt(0)) - pageLength + textLength;

		setTotalLength(newLength);
		pages.setElementAt(text, currentPage);

		// rebuild page list according to new text length
		reflow();

		// show the page as kept, so that a later commit does not push its overflow again
		if (textLength > pageLimit) super.setString((String) pages.elementAt(currentPage));
	}



	private void showPage(final boolean clearFirst)
	{
		// retrieve allocated page data

		try
		{
			// Clamping before elementAt keeps the index inside the vector.
			clampPage();

			final String pageText = (String) pages.elementAt(currentPage);

			/* clear field first if requested */

			if (clearFirst) super.setString("");

			super.setString(pageText);
		}
		catch (final Exception commitEx)
		{
			// clear text on exception

			super.setString("");
		}

		// Lets the app react to the new display, then records the total so beginSelection can tell
		// whether the text changed since this display.
		App.onTextChanged(this);

		lastLength = getTotalLength();
	}



	public final void commit(final boolean gc)
	{
		// With gc false this only stores and redisplays; with gc true it also drops empty pages.
		commitPage();

		if (gc) // free page space
		{
			// cleanup empty pages

			for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
			{
				// Index 0 is checked too but never matches, since its length string is never
				// empty; removing only empty pages leaves the total unchanged.
				if (pages.elementAt(pageIndex) != null
						&& ((String) pages.elementAt(pageIndex)).length() == 0)
				{
					pages.setElementAt(null, pageIndex);
				}
			}

			App.removeNulls(pages);

			// If every page was empty, only the length entry remains, so one empty page is added
			// back to keep page 1 valid.
			if (pages.size() == 1)
			{
				// restore lost first page
				pages.addElement("");
			}

			// correct current page number if necessary

			clampPage();
		}

		showPage(false);
	}



	public final void beginSelection()
	{
		// Any earlier selection is dropped first, so when the lengths differ no selection starts
		// and the commit only refreshes the display.
		clearSelection();

		// start selection only if text did not change since last display

		if (lastLength == getTotalLength())
		{
			// Offsets are absolute so a selection can span pages.
			selectionStart = getAbsoluteCaret();
			selecting = true;

			// Remembers the length so copySelection can detect edits made while selecting.
			selectionLength = lastLength;
		}
		else
		{
			commit(false);
		}
	}



	public final void clearSelection()
	{
		selectionStart = 0;
		selectionEnd = 0;
		selecting = false;
	}



	public final void copySelection(final boolean cut, final boolean shift)
	{
		// copy only if text did not change since selection start

		if (selectionLength == getTotalLength())
		{
			// selectionEnd at first...
			selectionEnd = getAbsoluteCaret();

			selecting = false;

			final String sourceText = buildFullText().toString();

			if (TextUtil.notEmpty(sourceText))
			{
				// order the selection bounds

				final int startPos = App.min(selectionStart, selectionEnd);
				// Bounds are ordered because the caret may have moved backwards, and then clamped
				// to the text; start 40 and end 10 copy characters 10 to 39.
				final int endPos = App.max(selectionStart, selectionEnd);

				// The clipboard is replaced even by an empty selection, but addToHistory skips
				// empty text and stores only when shift is set.
				addToHistory(clipboard = sourceText.substring(
						App.max(startPos, 0),
						App.min(endPos, sourceText.length())), shift);

				// delete selected text if flag is set...
				if (cut && selectionStart != selectionEnd)
				{
					// The full text is rebuilt and passed to setText, so after the cut the pages
					// are split again from scratch.
					final StringBuffer sb = buildFullText();

					sb.delete(
							App.max(App.min(selectionStart, selectionEnd), 0),
							App.min(App.max(selectionStart, selectionEnd), sb.length()));

					setText(sb.toString());
				}
			}
		}
		else
			commit(false);

		// The selection is cleared on every path.
		clearSelection();
	}



	public final void copyCurrent(final boolean shift)
	{
		clearSelection();

		String source;

		// copyMode 1 copies the whole text; any other value copies only the current page, after
		// committing it.
		if (App.copyMode == 1)
		{
			source = buildFullText().toString();
		}
		else
		{
			commitPage();
			source = (String) pages.elementAt(currentPage);
		}

		if (TextUtil.notEmpty(source))
		{
			addToHistory(clipboard = source, shift);
		}
	}



	public static void addToHistory(final String source, final boolean shift)
	{
		// Stores only when shift is set and the text is non-empty; history is created here if
		// needed, then persisted through App.storeHistory.
		if (shift && TextUtil.notEmpty(source))
		{
			if (history == null) history = new Vector(1);

			// append source to history
			MenuList.addEntry(history, source);

			App.storeHistory();
		}
	}



	public static void clearHistory()
	{
		// Also empties the clipboard and stores the emptied history.
		if (history != null)
			history.removeAllElements();
		else
			history = new Vector(0);

		clipboard = "";

		App.storeHistory();
	}



	public final void pasteClipboard(final boolean visible)
	{
		insertText(clipboard, visible);
	}



	public final void insertText(final String insertText, final boolean visible)
	{
		// Commits first so the insertion point refers to the current widget text.
		commitPage();

		final String pageText = (String) pages.elementAt(currentPage);

		final StringBuffer pageBuffer = new StringBuffer(pageText.length() + insertText.length());

		// When visible is true, the text goes in at the caret, which may be the one saved by
		// syncCaret before a menu; otherwise it goes at the end of the page.
		final int inputCaret = (visible ? getCaretPosition() : pageText.length());

		pageBuffer.append(pageText);
		// insert at caret position (visible != false)
		// or append at end of page text (visible == false)
		pageBuffer.insert(inputCaret, insertText);

		pages.setElementAt(pageBuffer.toString(), currentPage);

		// Direct insertion into the widget is tried only when App.directInsert is set and the page
		// stays below pageLimit. Otherwise, or if insert throws, reflow splits the grown page and
		// showPage redisplays it.
		if (App.directInsert && (insertText.length() + size()) < pageLimit) try
		{
			insert(insertText, inputCaret);
			App.onTextChanged(this);
			lastLength = getTotalLength();
		}
		catch (final Exception e)
		{
			// fall back to full redisplay
			reflow();
			showPage(false);
		}
		else
		{
			reflow();
			showPage(false);
		}

		clearSelection();
	}



	public static void clearClipboard()
	{
		clipboard = "";
	}



	public final void pasteSaved()
	{
		// Replaces the whole text, not just the current page.
		setText(getSavedText());
	}



	public static String getSavedText()
	{
		return savedText;
	}



	public final void saveText()
	{
		if (App.saveTextEnabled)
		{
			final String currentText = buildFullText().toString();

			// Saves only when saving is enabled and the text reaches App.saveTextMinLength; the
			// assignment below is the body of this if despite the blank line.
			if (currentText.length() >= App.saveTextMinLength)

			savedText = currentText;
		}
	}



	public static void setSavedText(final String savedText)
	{
		if (App.saveTextEnabled)
		{
			// The same length rule applies to text set from outside the box.
			if (savedText.length() >= App.saveTextMinLength)

			PagedTextBox.savedText = savedText;
		}
	}



	public static void clearSavedText()
	{
		savedText = "";
	}



	public static boolean hasSavedText()
	{
		if (savedText.length() > 0)
			return true;
		else
			return false;
	}



	public final void updateTitle()
	{
		final StringBuffer buffer = new StringBuffer();

		// This first getCaretPosition call consumes any caret saved by syncCaret, so the later
		// getAbsoluteCaret calls read the live caret.
		buffer.append(getCaretPosition());

		// The offset from the selection start is shown only while selecting and after the caret
		// has moved; the difference passed is negative when the caret is before the start.
		if (selecting && selectionStart != getAbsoluteCaret())
		{
			buffer.append('/');
			buffer.append(App.formatOffset(getAbsoluteCaret() - selectionStart));
			buffer.append(' ');
		}
		buffer.append('(');

		// Without a selection the title reads like "12(40:500) Note": caret on the page, shown
		// page size, granted maximum, then the label.
		buffer.append(size());
		buffer.append(':');
		buffer.append(getMaxSize());
		buffer.append(')');

		buffer.append(' ');
		buffer.append(label);

		setTitle(buffer.toString());
	}



	/**
	 * Converts current text content to transliteration or back to Cyrillic
	 * 
	 * @param convert
	 *            true to transliterate, false to convert back
	 */
	public final void convertText(final boolean convert)
	{
		// Works on the whole text and writes it back through setBuffer, so pages are split again
		// after the lengths change.
		final StringBuffer buffer = buildFullText();
		transliterate(convert, buffer);
		setBuffer(buffer);
	}



	public static void transliterate(final boolean convert, final StringBuffer buffer)
	{
		if (convert)
		{
			// "chars -> Translit"

			CONVERT: for (int i = 0; i < buffer.length();)
			{
				char c = buffer.charAt(i);
				final char oc = c;
				// A letter counts as uppercase when lowering it changes it.
				final boolean isUpper = (oc != (c = TextUtil.toLower(c)));

				// find the letter in the lowercase Cyrillic alphabet
				int pos = "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0446\u044b\u044c\u0451\u0436\u0439\u0445\u0447\u0448\u0449\u044a\u044d\u044e\u044f"
						.indexOf(c);
				// The match index in the escaped alphabet string selects the table entry. For an
				// uppercase letter the whole entry is uppercased, and i skips the inserted text so
				// it is not scanned again.
				if (pos != -1)
				{
					buffer.deleteCharAt(i);
					final String translit = translitTable[pos];
					buffer.insert(i, isUpper ? translit.toUpperCase() : translit);
					i += translit.length();
					continue CONVERT;
				}

				i++;
				continue CONVERT;
			}
		}
		else
		{
			// "chars <- Translit"

			// optimize buffer (.setLength(0)) for repetitive usage

			final StringBuffer buff = new StringBuffer(0);

			DECONVERT: for (int i = 0; i < buffer.length(); i++)
			{
				int pos = -1;
				boolean isUpper = false;
				boolean isTwo = false;
				// Builds a lowercase window of this character and the next one, or only this one
				// at the end of the text.
				buff.setLength(0);
				buff.append(TextUtil.toLower(buffer.charAt(i)));

				if (i < buffer.length() - 1)
					buff.append(TextUtil.toLower(buffer.charAt(i + 1)));
				// Every entry is tested and the last match wins; two-letter entries come after
				// their one-letter prefixes in the table, so "zh" beats "z" and "ya" beats "y".
				for (int j = 0; j < translitTable.length; j++)
				{
					if (buff.toString().startsWith(translitTable[j]))
					{
						pos = j;
						isTwo = translitTable[j].length() == 2;
						// Case follows only the first character of the match.
						isUpper = (TextUtil.toLower(buffer.charAt(i))) != buffer.charAt(i);
					}
				}

				if (pos != -1)
				{
					buffer.deleteCharAt(i);
					// A two-letter match removes both characters before the single letter is
					// inserted; the loop's i++ then moves past it.
					if (isTwo) buffer.deleteCharAt(i);

					buffer.insert(i,
							isUpper ? TextUtil.upperString("\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0446\u044b\u044c\u0451\u0436\u0439\u0445\u0447\u0448\u0449\u044a\u044d\u044e\u044f"
									.charAt(pos))
									: "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0446\u044b\u044c\u0451\u0436\u0439\u0445\u0447\u0448\u0449\u044a\u044d\u044e\u044f"
											.charAt(pos));
					continue DECONVERT;
				}
			}
		}
	}



	public final void refreshDisplay()
	{
		// Acts only while an overlay is visible: it attaches this box, sets the overlay mode to 1
		// and refreshes.
		if (Ui.instance.overlay != null && Ui.instance.overlay.visible)
		{
			Ui.instance.attach(this);

			Ui.instance.overlay.mode = 1;

			Ui.instance.refresh();
		}
	}



	public static boolean anyItemActive()
	{
		// check whether any listed item has an active record

		int i = ItemLists.lists.length;

		// Scans every list from its end and stops at the first item whose record is active; null
		// items and null records are skipped.
		ITEM_LIST: while (--i >= 0)
		{
			int j = ItemLists.lists[i].size();

			ITEM_ARRAY: while (j-- > 0)
			{
				final ListItem item = (ListItem) ItemLists.lists[i].elementAt(j);

				if (item != null && item.record != null && item.record.active)
				{
					return true;
				}
			}
		}

		return false;
	}



	/**
	 * Adds optional routine command for current screen
	 * 
	 * @param current
	 */
	public static void addOptionalCommand(final Screen current)
	{
		// Nothing happens for a null screen or when App.extraCommand is off.
		if (current != null && App.extraCommand)
		{
			current.addCommand(Ui.commands[14]);
		}
	}



	/**
	 * Adds commands to TextBox obeying all command restrictions and other options
	 * 
	 * @param textbox
	 */
	public static void addCommands(final PagedTextBox textbox)
	{
		// 1st source of commands
		{
			// App.navigationFirst decides whether the two navigation commands are added before or
			// after the edit commands.
			if (App.navigationFirst)
			{
				textbox.addCommand(Ui.commands[9]);
				textbox.addCommand(Ui.commands[10]);

				// The else belongs to the inner if. With edit commands on, an enabled edit menu
				// adds one command, and otherwise updateEditCommands adds the commands one by one.
				// With edit commands off, neither happens.
				if (App.editCommandsEnabled) if (App.editMenuEnabled)

				textbox.addCommand(Ui.commands[63]);
				else
					updateEditCommands(textbox, true);
			}
			else
			{
				if (App.editCommandsEnabled) if (App.editMenuEnabled)

				textbox.addCommand(Ui.commands[63]);
				else
					updateEditCommands(textbox, true);

				textbox.addCommand(Ui.commands[9]);
				textbox.addCommand(Ui.commands[10]);
			}

			if (App.optionsMenuEnabled) textbox.addCommand(Ui.commands[64]);
		}

		// 2nd source of commands
		{
			// Without an options menu, its entries are added as separate commands, gated by the
			// same flags as showOptionsMenu, except that the explode command here does not check
			// anyItemActive.
			if (!App.optionsMenuEnabled)
			{
				if (App.optionCommandsEnabled)
				{
					if (App.explodeEnabled) textbox.addCommand(Ui.commands[45]);

					if (textbox.multiTapMode && App.multiTapCommands)
					{
						textbox.addCommand(Ui.commands[48]);
						textbox.addCommand(Ui.commands[49]);
						textbox.addCommand(Ui.commands[50]);
						textbox.addCommand(Ui.commands[51]);
					}

					if (App.unitCommands)
					{
						textbox.addCommand(Ui.commands[46]);
						textbox.addCommand(Ui.commands[47]);
					}

					if (App.loadCommand) textbox.addCommand(Ui.commands[69]);

					if (App.saveTextEnabled) if (hasSavedText())

					textbox.addCommand(Ui.commands[75]);
				}

				// This command is added whenever the options menu is off, even when option
				// commands are disabled.
				textbox.addCommand(Ui.commands[11]);
			}
		}

		// 3rd source of commands
		{
			if (Ui.instance.settings.showExtra)

			textbox.addCommand(Ui.commands[58]);

			if (hasListContent(textbox))

			textbox.addCommand(Ui.commands[15]);

			ListItem item = ItemLists.get(1, ItemLists.selected);

			// In inputMode 9 this command is offered only for a selected item whose record has
			// link -1.
			if (textbox.inputMode == 9 && item != null && item.record != null)
			{
				if (item.record.link == -1)
				{
					textbox.addCommand(Ui.commands[18]);
				}
			}

			if (textbox.inputMode == 4)

			textbox.addCommand(Ui.commands[19]);
		}

		// 4th source of commands
		addOptionalCommand(textbox);

		if (App.refreshAfterCommands)
		{
			Ui.instance.attach(textbox);
			Ui.instance.refresh();
		}

		// gcLevel 3 requests a collection after each rebuild of the command set.
		if (App.gcLevel == 3)
		{
			System.gc();
		}
	}



	/**
	 * Do convenient in-place updating for Edit commands
	 * 
	 * @param textbox
	 * @param initial
	 */
	public static void updateEditCommands(final PagedTextBox textbox, final boolean initial)
	{
		// With the edit menu enabled, these commands are offered by showEditMenu instead.
		if (App.editMenuEnabled) return;

		if (App.editCommandsEnabled)
		{
			// Three states are handled: no selection with an empty clipboard, a selection with an
			// empty clipboard, and a non-empty clipboard whatever the selection; each branch adds
			// its commands and removes others.
			if (!selecting && clipboard.length() == 0)
			{
				textbox.addCommand(Ui.commands[39]);
				textbox.removeCommand(Ui.commands[41]);
				textbox.removeCommand(Ui.commands[79]);
				textbox.removeCommand(Ui.commands[42]);
			}
			else if (selecting && clipboard.length() == 0)
			{
				textbox.addCommand(Ui.commands[41]);
				textbox.addCommand(Ui.commands[79]);
				textbox.removeCommand(Ui.commands[39]);
			}
			else if (clipboard.length() != 0)
			{
				textbox.addCommand(Ui.commands[42]);

				textbox.removeCommand(Ui.commands[39]);
				textbox.removeCommand(Ui.commands[41]);
				textbox.removeCommand(Ui.commands[79]);
			}

			if (App.fixedEditCommands)
			{
				// Fixed commands are added only on the initial call and then stay whatever the
				// state.
				if (initial)
				{
					textbox.addCommand(Ui.commands[68]);

					textbox.addCommand(Ui.commands[40]);

					textbox.addCommand(Ui.commands[43]);

					if (App.historyCommand) textbox.addCommand(Ui.commands[44]);
				}
			}
			else
			{
				// addCommand does nothing for a command that is already present, so each command
				// is removed first and added back only if its state applies.
				textbox.removeCommand(Ui.commands[68]);

				textbox.addCommand(Ui.commands[68]);

				textbox.removeCommand(Ui.commands[40]);

				if (selecting && clipboard.length() == 0)
				{
					textbox.addCommand(Ui.commands[40]);
				}

				textbox.removeCommand(Ui.commands[43]);

				if (clipboard.length() != 0)
				{
					textbox.addCommand(Ui.commands[43]);
				}

				textbox.removeCommand(Ui.commands[44]);

				if (App.historyCommand && !history.isEmpty())
				{
					textbox.addCommand(Ui.commands[44]);
				}
			}
		}

		if (App.gcLevel == 3)
		{
			System.gc();
		}
	}



	/**
	 * Shows menu of edit commands
	 */
	public static void showEditMenu(final PagedTextBox textbox, final CommandListener listener)
	{
		// remember caret position before the menu is shown
		textbox.syncCaret();

		// Entries and commands are appended in pairs, so a list index maps to the command at the
		// same index in menu.commands.
		final MenuList menu = new MenuList(801, List.IMPLICIT, textbox, listener, null);

		// Uses the same three-state choice as updateEditCommands.
		if (!selecting && clipboard.length() == 0)
		{
			menu.append(App.text(206), null);
			menu.commands.addElement(Ui.commands[39]);
		}
		else if (selecting && clipboard.length() == 0)
		{
			menu.append(App.text(208), null);
			menu.commands.addElement(Ui.commands[41]);

			menu.append(App.text(291), null);
			menu.commands.addElement(Ui.commands[79]);
		}
		else if (clipboard.length() != 0)
		{
			menu.append(App.text(209), null);
			menu.commands.addElement(Ui.commands[42]);
		}

		menu.append(App.text(820), null);
		menu.commands.addElement(Ui.commands[68]);

		if (selecting && clipboard.length() == 0)
		{
			menu.append(App.text(207), null);
			menu.commands.addElement(Ui.commands[40]);
		}

		if (clipboard.length() != 0)
		{
			menu.append(App.text(210), null);
			menu.commands.addElement(Ui.commands[43]);
		}

		if (App.historyCommand && !history.isEmpty())
		{
			menu.append(App.text(553), null);
			menu.commands.addElement(Ui.commands[44]);
		}

		App.showMenu(menu);
	}



	public static void showOptionsMenu(final PagedTextBox textbox, final CommandListener listener)
	{
		// remember caret position before the menu is shown
		textbox.syncCaret();

		final MenuList menu = new MenuList(802, List.IMPLICIT, textbox, listener, null);

		if (App.explodeEnabled)
		{
			// Explode is offered only when no listed item has an active record.
			if (!anyItemActive())

			{
				menu.append(App.text(211), null);
				menu.commands.addElement(Ui.commands[45]);
			}
		}

		if (textbox.multiTapMode && App.multiTapCommands)
		{
			menu.append(App.text(213), null);
			menu.commands.addElement(Ui.commands[48]);

			menu.append(App.text(214), null);
			menu.commands.addElement(Ui.commands[49]);

			menu.append(App.text(215), null);
			menu.commands.addElement(Ui.commands[50]);

			menu.append(App.text(216), null);
			menu.commands.addElement(Ui.commands[51]);
		}

		if (App.unitCommands)
		{
			menu.append(App.text(518), null);
			menu.commands.addElement(Ui.commands[46]);

			menu.append(App.text(517), null);
			menu.commands.addElement(Ui.commands[47]);
		}

		if (App.loadCommand)
		{
			menu.append(App.text(272), null);
			menu.commands.addElement(Ui.commands[69]);
		}

		if (App.saveTextEnabled) if (hasSavedText())
		{
			menu.append(App.text(998), null);
			menu.commands.addElement(Ui.commands[75]);
		}

		// This last entry is always present.
		menu.append(App.text(19), null);
		menu.commands.addElement(Ui.commands[11]);

		App.showMenu(menu);
	}



	/**
	 * Checks that parameter textbox has list's reference
	 * 
	 * @param textbox
	 * @return
	 */
	public static boolean hasListContent(final PagedTextBox textbox)
	{
		if (textbox != null)
		{
			// True only when the box's inputMode has a matching backing list that exists and is
			// non-empty; every other mode gives false.
			if (
			// meta list
			(textbox.inputMode == 9 && App.metaList != null && !App.metaList.isEmpty())

			// group names
					|| (textbox.inputMode == 2 && App.groupNames != null
							&& App.groupNames.length > 0)

					// recent names
					|| (textbox.inputMode == 3 && App.recentList != null && !App.recentList
							.isEmpty())

					// custom names
					|| (textbox.inputMode == 10 && App.customNames != null && App.customNames.length > 0)

					// journal items
					|| (textbox.inputMode == 13 && App.journalList != null && !App.journalList
							.isEmpty()))
			{
				return true;
			}
		}

		return false;
	}



	public static boolean isModeVector(final PagedTextBox textbox, final Vector list)
	{
		// Compares by reference, so only the App's own list object for mode 9 or mode 3 matches.
		if (textbox != null)
		{
			// meta list
			if ((textbox.inputMode == 9 && list == App.metaList)

			// recent names
					|| (textbox.inputMode == 3 && list == App.recentList))
			{
				return true;
			}
		}

		return false;
	}



	public static boolean isSpecialMode(final PagedTextBox textbox)
	{
		if (textbox != null && (textbox.inputMode == 2 ||
				textbox.inputMode == 10))
		{
			return true;
		}

		return false;
	}



	public static boolean isWideMode(final PagedTextBox textbox)
	{
		if (textbox != null && textbox.inputMode == 13)
		{
			return true;
		}

		return false;
	}
}
