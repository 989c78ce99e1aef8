package com.sellanix.bookmark;

/**
 * Folders of the scrapbook, set by GPLibrary when the library is created.
 */
public class ScrapbookData
{
	public static String scrapBookFolderPath;
	public static String scrapBookPicturesFolderPath;
	public static String scrapIssueFilePath;
}
