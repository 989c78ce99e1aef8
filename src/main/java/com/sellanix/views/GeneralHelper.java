package com.sellanix.views;

/**
 * Text helpers for the views.
 */
public class GeneralHelper
{
	public static String cleanName(String name)
	{
		if (name == null)
			return "";
		return name.replace('_', ' ').trim();
	}
}
