/*
 * Small string helpers: fixed-count splitting, null and empty checks, and case changes that also
 * handle Cyrillic letters.
 */
package unnamed;

public final class TextUtil
{

	public static String[] split(final String text, final int count, final char separator)
	{
		final String[] parts = new String[count];

		int start = 0;

		for (int i = 0; i < count; i++)
		{
			int end = text.indexOf(separator, start);

			if (end == -1) end = text.length();

			// missing parts stay empty
			parts[i] = (start < end) ? text.substring(start, end) : "";

			start = end + 1;
		}

		return parts;
	}



	public static String tickerText(final String text)
	{
		return (text == null) ? "" : text;
	}



	public static String concat(final String a, final String b)
	{
		return a.concat(b);
	}



	public static boolean notEmpty(final String text)
	{
		return text != null && text.length() > 0;
	}



	/* Cyrillic letters are converted here: CLDC knows only Latin-1 */

	public static char toLower(final char c)
	{
		// Capitals U+0410 to U+042F sit 0x20 below their lower case; U+0401 lies outside that
		// block and is mapped on its own.
		if (c >= '\u0410' && c <= '\u042f') return (char) (c + 0x20);

		if (c == '\u0401') return '\u0451';

		return Character.toLowerCase(c);
	}



	public static String upperString(final char c)
	{
		if (c >= '\u0430' && c <= '\u044f') return String.valueOf((char) (c - 0x20));

		if (c == '\u0451') return "\u0401";

		return String.valueOf(Character.toUpperCase(c));
	}
}
