package com.renvaro.common;

/**
 * 
 * The StringUtility class provides commonly used string utility methods
 *
 */
public final class StringUtility
{
	/**
	 * Represents an empty string
	 */
	public final static String Empty = "";

	/**
	 * Returns the substring after the first occurrence of the given delimiter
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param delimiter The character to find before the substring
	 * @return The substring following the occurrence of the given delimiter within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given delimiter
	 */
	public static String substringAfter(String text,char delimiter) throws IndexOutOfBoundsException
	{
		int idx = text.indexOf(delimiter);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			// Skips the delimiter itself. "key:val" gives "val"; a delimiter at the end gives an
			// empty string.
			idx++;
			return text.substring(idx);
		}
	}

	/**
	 * Returns the substring after the first occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find before the substring
	 * @return The substring following the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringAfter(String text,String search) throws IndexOutOfBoundsException
	{
		return substringAfter(text, search, false);
	}

	/**
	 * Returns the substring after the first occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find before the substring
	 * @param ignoreCase determines whether or not the case of the characters will be ignored when searching
	 * @return The substring following the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringAfter(String text,String search,boolean ignoreCase) throws IndexOutOfBoundsException
	{
		String str = text;
		String searchfor = search;
		if (ignoreCase)
		{
			str = str.toLowerCase();
			searchfor = searchfor.toLowerCase();
		}

		int idx = str.indexOf(searchfor);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			// The match is found in the lowered copy, but the result is cut from the original
			// text, so its case is kept.
			idx += search.length();
			return text.substring(idx);
		}
	}

	/**
	 * Returns the substring after the last occurrence of the given delimiter
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param delimiter The character to find before the substring
	 * @return The substring following the occurrence of the given delimiter within the input text, or the whole text if the delimiter is not found
	 */
	public static String substringAfterLast(String text,char delimiter) throws IndexOutOfBoundsException
	{
		// Adding 1 first turns a missing delimiter (-1) into 0, so the whole text is returned.
		// "a/b/c" with '/' gives "c".
		int idx = text.lastIndexOf(delimiter) + 1;
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return text.substring(idx);
		}
	}

	/**
	 * Returns the substring after the last occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find before the substring
	 * @param ignoreCase determines whether or not the case of the characters will be ignored; if so the result is lower cased
	 * @return The substring following the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringAfterLast(String text, String search, boolean ignoreCase) throws IndexOutOfBoundsException
	{
		String str = text;
		String value = search;
		if (ignoreCase)
		{
			str = str.toLowerCase();
			value = value.toLowerCase();
		}

		int idx = str.lastIndexOf(value);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			idx += value.length();
			// The result is cut from the lowered copy when ignoreCase is set.
			return str.substring(idx);
		}
	}

	/**
	 * Returns the substring after the last occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find before the substring
	 * @return The substring following the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringAfterLast(String text, String search) throws IndexOutOfBoundsException
	{
		return substringAfterLast(text, search, false);
	}
	
	/**
	 * Returns the substring before the first occurrence of the given delimiter
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param delimiter The character to find after the substring
	 * @return The substring preceded by the occurrence of the given delimiter within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given delimiter
	 */
	public static String substringBefore(String text, char delimiter) throws IndexOutOfBoundsException
	{
		int idx = text.indexOf(delimiter);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		else
		{
			// "key:val" with ':' gives "key". A delimiter at position 0 gives an empty string.
			return text.substring(0, idx);
		}	
	}

	/**
	 * Returns the substring before the first occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find after the substring
	 * @param ignoreCase determines whether or not the case of the characters will be ignored; if so the result is lower cased
	 * @return The substring preceded by the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringBefore(String text, String search, boolean ignoreCase) throws IndexOutOfBoundsException
	{
		String value = text;
		String find = search;
		if (ignoreCase)
		{
			value = value.toLowerCase();
			find = find.toLowerCase();
		}
		int idx = value.indexOf(find);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException("value");
		}
		else
		{
			return value.substring(0, idx);
		}
	}

	/**
	 * Returns the substring before the first occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find after the substring
	 * @return The substring preceded by the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringBefore(String text, String search) throws IndexOutOfBoundsException
	{
		return substringBefore(text, search, false);
	}
	
	/**
	 * Returns the substring before the last occurrence of the given delimiter
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param delimiter The character to find after the substring
	 * @return The substring preceded by the occurrence of the given delimiter within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given delimiter
	 */
	public static String substringBeforeLast(String text, char delimiter) throws IndexOutOfBoundsException
	{
		int idx = text.lastIndexOf(delimiter);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException("value");
		}
		else
		{
			// "a.b.c" with '.' gives "a.b", splitting at the last delimiter.
			return text.substring(0, idx);
		}
	}

	/**
	 * Returns the substring before the last occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find after the substring
	 * @param ignoreCase determines whether or not the case of the characters will be ignored; if so the result is lower cased
	 * @return The substring preceded by the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringBeforeLast(String text, String search, boolean ignoreCase) throws IndexOutOfBoundsException
	{
		String value = text;
		String find = search;
		if (ignoreCase)
		{
			value = value.toLowerCase();
			find = find.toLowerCase();
		}
		
		int idx = value.lastIndexOf(find);
		if (idx < 0)
		{
			throw new IndexOutOfBoundsException("value");
		}
		else
		{
			return value.substring(0, idx);
		}
	}

	/**
	 * Returns the substring before the last occurrence of the given search string
	 * 
	 * @param text The string containing the text to extract the substring from
	 * @param search The string to find after the substring
	 * @return The substring preceded by the occurrence of the given search string within the input text
	 * 
	 * @throws IndexOutOfBoundsException The parameters supplied do not support the creation of the substring result, the text does not contain the given search string
	 */
	public static String substringBeforeLast(String text, String search) throws IndexOutOfBoundsException
	{
		return substringBeforeLast(text, search, false);
	}

	/**
	 * Returns true if the string is null or empty, alternatively false
	 * 
	 * @param value The string to inspect
	 * @return True if the string is null or empty, otherwise false
	 */
	public static boolean isNullOrEmpty(String value)
	{
		// A string of only whitespace counts as not empty.
		return (value == null || value.length() == 0);
	}

	/**
	 * Returns true if the character sequence is null or empty, alternatively false
	 * 
	 * @param value The character sequence to inspect
	 * @return True if the character sequence is null or empty, otherwise false
	 */
	public static boolean isNullOrEmpty(CharSequence value)
	{
		return (value == null || value.length() == 0);
	}

	/**
	 * Concatenates the character sequence values from the supplied parameters into a single string
	 * 
	 * @param values The list of parameter values
	 * @return A single string containing the concatenated values
	 */
	public static String concat(CharSequence... values)
	{
		// The initial capacity is the number of parts, not characters; the builder grows as
		// needed. Null and empty parts are skipped.
		StringBuilder result = new StringBuilder(values.length);
		for (CharSequence value : values)
		{
			if (!StringUtility.isNullOrEmpty(value))
			{
				result.append(value);
			}
		}
		return result.toString();
	}

	/**
	 * Compares two strings (ordinal), will return a negative value if string 1 is less than string 2, 0 if string 1 and string 2 match and a positive value if string 1 is greater than string 2
	 * 
	 * @param left string 1
	 * @param right string 2
	 * @return an integer that indicates the lexical relationship between the two comparands.
	 */
	public static int compare(String left, String right)
	{
		return compare(left, right, false);
	}

	/**
	 * Compares two strings (ordinal), will return a negative value if string 1 is less than string 2, 0 if string 1 and string 2 match and a positive value if string 1 is greater than string 2
	 * 
	 * @param left string 1
	 * @param right string 2
	 * @param ignoreCase determines whether or not the case of the characters will be ignored
	 * @return an integer that indicates the lexical relationship between the two comparands.
	 */
	public static int compare(String left, String right, boolean ignoreCase)
	{
		// A null left sorts before any string, and two nulls compare equal.
		if (left == null)
		{
			if (right == null)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			if (right == null)
				return 1;
			if (ignoreCase)
				return left.compareToIgnoreCase(right);
			else
				return left.compareTo(right);
		}
	}

	/**
	 * Counts the number of instances of a character within the input string
	 * 
	 * @param text the text to be searched
	 * @param value the character to be found within the string
	 * @return the number of times that the charcter is found within the string
	 */
	public static int count(String text, char value)
	{
		// The text must not be null; an empty text gives 0.
		int length = text.length();
		int result = 0;
		for (int i = 0; i < length; i++)
		{
			if (text.charAt(i) == value)
				result++;
		}

		return result;
	}

	/**
	 * Counts the number of instances of a subtring within the input string
	 * 
	 * @param text the text to be searched
	 * @param value the string to be found within the input string
	 * @return the number of times that the substring is found within the input string
	 */
	public static int count(String text, String value)
	{
		// A null or empty text or value gives 0, which also keeps an empty value from matching
		// forever.
		if (StringUtility.isNullOrEmpty(text) || StringUtility.isNullOrEmpty(value))
		{
			return 0;
		}
		else
		{
			int result = 0;
			int index = 0;

			while (true)
			{
				// The search resumes from the end of the previous match.
				index = text.indexOf(value, index);
				if (index != -1)
				{
					result++;
					// Skipping the whole match means matches never overlap: "aaaa" with "aa"
					// counts 2, not 3.
					index += value.length();
				}
				else
				{
					break;
				}
			}

			return result;
		}
	}

	/**
	 * Returns true if the character is a valid XML character, false otherwise
	 * 
	 * @param codePoint the character
	 * @return true if the character is a valid XML character, false otherwise
	 */
	public static boolean isValidXmlCharacter(int codePoint)
	{
		// These are the ranges of the XML 1.0 Char production: tab, LF and CR, then three ranges
		// that leave out the surrogate block and U+FFFE and U+FFFF.
		return codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD ||
                codePoint >= 0x20 && codePoint <= 0xD7FF ||
                codePoint >= 0xE000 && codePoint <= 0xFFFD ||
                codePoint >= 0x10000 && codePoint <= 0x10FFFF;
	}

	/**
	 * Removes any invalid XML characters from the supplied string, replacing them with a space
	 * 
	 * @param value the string to remove characters from
	 * @return Returns the input string with any invalid xml characters removed
	 */
	public static String removeInvalidXmlCharacters(String value)
	{
		if (StringUtility.isNullOrEmpty(value))
		{
			return value;
		}
		else
		{
			String result = value;
			for (int i = 0; i < value.length(); i++)
			{
				int c = value.codePointAt(i);

				if (!isValidXmlCharacter(c))
				{
					String validValue = " ";
					// Only the character at index i is swapped.
					// Each swap keeps the length, so index i still lines up between value and
					// result.
					result = result.substring(0, i) + validValue + result.substring(i + 1);
				}
				i += Character.charCount(c) - 1;
			}

			return result;
		}
	}

	/**
	 * Joins strings using the supplied separator
	 * 
	 * @param separator the separator to use to join the strings
	 * @param values the values to join
	 * @return the joined string
	 */
	public static String join(String separator, String... values)
	{
		if (values == null || values.length == 0)
		{
			// A null or empty array gives the empty string.
			return StringUtility.Empty;
		}
		else
		{
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < values.length; i++)
			{
				// The separator goes only between items, never after the last. A null item is
				// appended as "null".
				result.append(values[i]);
				if (i + 1 < values.length)
				{
					result.append(separator);
				}
			}
			return result.toString();
		}
	}
}
