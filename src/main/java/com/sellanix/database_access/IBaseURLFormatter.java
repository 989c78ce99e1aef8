package com.sellanix.database_access;

/**
 * Forms the content server's addresses and runs the requests.
 */
public interface IBaseURLFormatter
{
	String formatListPubIssuesURL(int pubId, int issueId, String search, boolean allIssues, int start, int count);

	/**
	 * @return the answer's text, null on any failure
	 */
	String ExecuteFunction(String url);

	boolean hasPrefix(String text, String prefix);

	String formatContentURL(String filename, int pubID, int attachmentID, int type);

	String formatDocumentURL(String fileName, String path, int pubID, int issueID);

	void notifyDownloadState(int pubID, int issueID, boolean deleted);

	String formatLogonURL();
}
