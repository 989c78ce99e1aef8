package com.preferences;

import android.preference.PreferenceManager;

import com.sellanix.BaseGPApplication;

/**
 * Reads the app's default shared preferences.
 */
public class PrefsHelper
{
	public static boolean getBooleanPref(String key, boolean def)
	{
		return PreferenceManager.getDefaultSharedPreferences(BaseGPApplication.getAppContext()).getBoolean(key, def);
	}
}
