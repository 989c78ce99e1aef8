package Helpers;

import android.util.Log;

public class Helper
{
	public static void oppLog(int level, String tag, String msg)
	{
		Log.println(level, tag, String.valueOf(msg));
	}
}
