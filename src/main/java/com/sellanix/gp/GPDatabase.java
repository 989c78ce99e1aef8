package com.sellanix.gp;

/**
 * Reads values out of the server's tagged answers.
 */
public class GPDatabase
{
	/**
	 * @return the text between the first <name> and the </name> after it, null when either is missing
	 */
	public static String extractStringParamFromString(String name, String text)
	{
		String open = "<" + name + ">";
		int start = text.indexOf(open);
		if (start == -1)
			return null;
		start += open.length();
		int end = text.indexOf("</" + name + ">", start);
		if (end == -1)
			return null;
		return text.substring(start, end);
	}

	/**
	 * @return the value as an int, -1 when it is missing or not a number
	 */
	public static int extractIntParamFromString(String name, String text)
	{
		try
		{
			return Integer.parseInt(extractStringParamFromString(name, text).trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}
}
