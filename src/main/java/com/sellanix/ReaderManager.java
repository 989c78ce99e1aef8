package com.sellanix;

import com.sellanix.gp.GPEdition;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the pages of the issue that the page view shows.
 */
public class ReaderManager
{
	private ArrayList<String> pages = new ArrayList<String>();

	/**
	 * Gathers the downloaded issue's page files, in the issue's order.
	 */
	public void loadIssue(GPEdition issue)
	{
		ArrayList<String> found = new ArrayList<String>();
		for (String doc : issue.getDocumentList())
		{
			File page = new File(issue._getIssueFolder(), doc);
			if (page.isFile())
				found.add(page.getPath());
		}
		pages = found;
	}

	public ArrayList<String> getPages()
	{
		return pages;
	}
}
