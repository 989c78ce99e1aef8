/*
 * Runs one background thread per issue download, fetching each page of the issue's document list
 * into its folder and broadcasting progress under NewBaseStoreViewController.MSG_TYPE. The active
 * map records which thread currently owns each issue ID. A thread checks it before every page and
 * stops quietly once another thread owns the issue or the issue's state is 5. On success the state
 * becomes 3 and the library is saved; on failure it returns to 0.
 */
package download;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Intent;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches an issue's pages in the background and reports progress to the store.
 */
public class Downloader
{
	public static String TAG = "download.Downloader";

	private static final ConcurrentHashMap<Integer, Thread> active = new ConcurrentHashMap<Integer, Thread>();

	/**
	 * The issue is marked downloading at once, so a second tap starts nothing; a download left by
	 * Pause stops once a newer one owns the issue.
	 */
	public void startIssueDownload(final GPEdition issue, final boolean isUpdate)
	{
		// An update deletes the issue's existing contents before the new download starts.
		if (isUpdate)
			issue.deleteIssueContents();
		issue.setDownloadState(1);

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				download(issue);
				// Two-argument remove drops the entry only if it still maps to this thread, so a
				// finishing older download never erases a newer one's entry.
				active.remove(issue.getIssueID(), Thread.currentThread());
			}
		});
		// Put before start, so the first stopped() check already finds this thread as owner.
		// Replacing an older entry is what makes that older thread stop.
		active.put(issue.getIssueID(), thread);
		thread.start();
	}

	private boolean stopped(GPEdition issue)
	{
		return issue.getDownloadState() == 5 || active.get(issue.getIssueID()) != Thread.currentThread();
	}

	private void download(GPEdition issue)
	{
		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();

		send(issue, MessageTypes.MSG_STORE_DOWNLOAD_INITIALISING, 0, null);
		send(issue, MessageTypes.MSG_STORE_DOWNLOAD_STARTED, 0, null);

		if (!issue.refreshDocumentList())
		{
			failed(issue, "no answer for issue " + issue.getIssueID());
			return;
		}
		ArrayList<String> pages = issue.getDocumentList();
		int total = pages.size();
		for (int i = 0; i < total; i++)
		{
			if (stopped(issue))
				return;

			String page = pages.get(i);
			String url = formatter.formatDocumentURL(page, issue.getPath(), issue.getPubID(), issue.getIssueID());
			if (!FileUtilities.FileToStorage(url, issue._getIssueFolder(), page, null, false))
			{
				failed(issue, url);
				return;
			}
			// Integer percentage after each page: with three pages it reports 33, 66 and 100. An
			// empty list skips the loop, so there is no division by zero.
			send(issue, MessageTypes.MSG_STORE_DOWNLOAD_PROGRESS, (i + 1) * 100 / total, "Downloading " + (i + 1) + " of " + total);
		}

		if (stopped(issue))
			return;

		issue.setDownloadState(3);
		issue.hasChanged = false;
		GPLibrary library = BaseGPApplication.getLibrary();
		library.saveLibrary(library.getLibraryPath(), "GPData");
		formatter.notifyDownloadState(issue.getPubID(), issue.getIssueID(), false);
		send(issue, MessageTypes.MSG_STORE_DOWNLOAD_FINISHED, 100, null);
	}

	/**
	 * The issue goes back to not downloaded; the store redraws its buttons from that state and its
	 * progress text says the download failed.
	 */
	private void failed(GPEdition issue, String what)
	{
		Helper.oppLog(Log.ERROR, TAG, "download failed: " + what);
		issue.setDownloadState(0);
		send(issue, MessageTypes.MSG_STORE_DOWNLOAD_FINISHED, 0, null);
		send(issue, MessageTypes.MSG_STORE_DOWNLOAD_PROGRESS, 0, "Download failed");
	}

	private void send(GPEdition issue, int type, int progress, String text)
	{
		Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE);
		i.putExtra(MessageTypes.MSG_TYPE, type);
		i.putExtra(MessageTypes.MSG_EDITION, issue.getIssueID());
		// Progress value and text travel only together, so FINISHED messages, sent with null text,
		// carry neither.
		if (text != null)
		{
			i.putExtra(MessageTypes.MSG_PROGRESS_VALUE, progress);
			i.putExtra(MessageTypes.MSG_PROGRESS_TEXT, text);
		}
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
}
