package com.sellanix;

public class Constants
{
	public static final boolean YES = true;
	public static final boolean NO = false;
}
