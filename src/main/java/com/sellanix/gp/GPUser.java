package com.sellanix.gp;

import com.sellanix.database_access.IBaseURLFormatter;

public class GPUser
{
	private static boolean loggedOn = false;

	public static boolean getLoggedOn()
	{
		return loggedOn;
	}

	/**
	 * Logged on when the server answers and the answer is not an error.
	 */
	public static void logon(IBaseURLFormatter formatter)
	{
		String url = formatter.formatLogonURL();
		String response = url == null ? null : formatter.ExecuteFunction(url);
		loggedOn = response != null && !formatter.hasPrefix(response, "^-1^");
	}
}
