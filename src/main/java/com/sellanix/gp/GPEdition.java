package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * One issue of a publication: what the server lists of it and its download state on the device.
 */
public class GPEdition implements Serializable
{
	static final long serialVersionUID = 1;
	public static String TAG = "com.sellanix.gp.GPEdition";

	public int issueID;
	public int pubID;
	public String name;
	public String productID = "";
	public boolean purchased;
	public String metadata;
	public int issueStatusID;
	public boolean hasChanged;
	public boolean hasBeenRead;
	public Boolean streamVideo;
	public int supportedReaderVersion;
	public Date date;
	public volatile int downloadState;
	public int versionNumber;
	public String path;
	public ArrayList<String> documentList = new ArrayList<String>();

	public int getIssueID()
	{
		return issueID;
	}

	public int getPubID()
	{
		return pubID;
	}

	public String getName()
	{
		return name;
	}

	public String getProductID()
	{
		return productID;
	}

	public int getVersionNumber()
	{
		return versionNumber;
	}

	public ArrayList<String> getDocumentList()
	{
		return documentList;
	}

	public String getPath()
	{
		return path;
	}

	public int getDownloadState()
	{
		return downloadState;
	}

	public void setDownloadState(int downloadState)
	{
		this.downloadState = downloadState;
	}

	public void setHasBeenRead()
	{
		hasBeenRead = true;
	}

	public String _getIssueFolder()
	{
		return BaseGPApplication.getLibrary().getLibraryPath() + "/" + issueID;
	}

	public void deleteFrontCoverImages()
	{
		FileUtilities.deleteFileFromDisc(_getIssueFolder(), "frontL.jpg");
		FileUtilities.deleteFileFromDisc(_getIssueFolder(), "frontP.jpg");
	}

	public void deleteIssueContents()
	{
		for (String doc : documentList)
		{
			FileUtilities.deleteFileFromDisc(_getIssueFolder(), doc);
		}
		downloadState = 0;
	}

	/**
	 * Asks the server for this issue alone; null when it has no answer.
	 */
	private GPEdition fetchFromServer()
	{
		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
		String response = formatter.ExecuteFunction(formatter.formatListPubIssuesURL(pubID, issueID, null, true, -1, -1));
		if (response == null || formatter.hasPrefix(response, "^-1^") || response.indexOf("<issue>") == -1)
		{
			Helper.oppLog(Log.DEBUG, TAG, "fetchFromServer: no answer for issue " + issueID);
			return null;
		}
		return fromXML(response.substring(response.indexOf("<issue>")));
	}

	/**
	 * Takes this issue's name, date and metadata from the server.
	 */
	public void refreshIssueMetaData()
	{
		GPEdition fresh = fetchFromServer();
		if (fresh == null)
			return;
		name = fresh.name;
		date = fresh.date;
		metadata = fresh.metadata;
	}

	/**
	 * Takes this issue's version and pages from the server before a download; false when it has no answer.
	 */
	public boolean refreshDocumentList()
	{
		GPEdition fresh = fetchFromServer();
		if (fresh == null)
			return false;
		versionNumber = fresh.versionNumber;
		documentList = fresh.documentList;
		return true;
	}

	/**
	 * One edition per <issue> block, with the publication's ID; text after the last </issue> is skipped.
	 * The documents stay empty: they are the pages of a download, which the Downloader takes.
	 */
	public static ArrayList<GPEdition> getIssueListFromXML(String xml, GPPublication pub)
	{
		ArrayList<GPEdition> list = new ArrayList<GPEdition>();
		int start;
		while ((start = xml.indexOf("<issue>")) != -1)
		{
			int end = xml.indexOf("</issue>", start);
			if (end == -1)
				break;
			GPEdition ed = fromXML(xml.substring(start, end));
			ed.pubID = pub.pubID;
			ed.streamVideo = pub.streamVideo;
			ed.documentList.clear();
			list.add(ed);
			xml = xml.substring(end + "</issue>".length());
		}
		return list;
	}

	private static GPEdition fromXML(String issue)
	{
		GPEdition ed = new GPEdition();
		ed.issueID = GPDatabase.extractIntParamFromString("id", issue);
		ed.name = GPDatabase.extractStringParamFromString("name", issue);
		ed.versionNumber = GPDatabase.extractIntParamFromString("version", issue);
		ed.issueStatusID = GPDatabase.extractIntParamFromString("status", issue);
		String product = GPDatabase.extractStringParamFromString("productid", issue);
		ed.productID = product == null ? "" : product;
		ed.path = GPDatabase.extractStringParamFromString("path", issue);
		ed.supportedReaderVersion = GPDatabase.extractIntParamFromString("readerversion", issue);
		ed.metadata = GPDatabase.extractStringParamFromString("metadata", issue);
		String pages = GPDatabase.extractStringParamFromString("pages", issue);
		if (pages != null && pages.length() > 0)
			ed.documentList = new ArrayList<String>(Arrays.asList(pages.split(",")));
		try
		{
			ed.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(GPDatabase.extractStringParamFromString("date", issue));
		}
		catch (ParseException | NullPointerException e)
		{
			ed.date = null;
		}
		return ed;
	}
}
