/*
 * String helpers for joining, null or blank checks, stripping HTML to plain text and null-aware
 * equality.
 */
package net.zenvevik.android.utils;

import android.text.Html;

import java.util.regex.Pattern;

public class StringUtils {

	public static String join(String delimeter, String... inputs)
	{
		// Needs at least one input, else this index throws; e.g. join(", ", "a", "b") gives "a,
		// b".
		String result = inputs[0];
		for (int i = 1; i < inputs.length; i++)
			result += delimeter + inputs[i];
		return result;
	}
	
	public static boolean isNullOrEmpty(CharSequence string) 
	{
		return string == null || string.length() == 0;
	}
	
	public static boolean isNullOrWhitespace(String string)
	{
		Pattern p = Pattern.compile("^\\s+$");
		return isNullOrEmpty(string) || p.matcher(string).matches();
	}
	
	public static String stripHtml(String html)
	{
		return Html.fromHtml(html).toString();
	}

	public static boolean stringsNullOrEqual(String a, String b)
	{
		// Two nulls count as equal.
		return (a == null) ?  b == null : a.equals(b);
	}
}
