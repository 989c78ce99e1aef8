/*
 * Drives GPLibrary.loadPubs against a ScriptedServer installed as the application's URL formatter;
 * each test sets the answer text, reloads, and checks the library in memory and on disk. setUp
 * starts from a fresh library loaded with issues 101 and 102, issue 103 sent with status 5, and
 * attachments 1 and 2, the second expirable. A later list in a test replaces that answer rather
 * than adding to it.
 */
package com.sellanix.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's rules: merge, save and load, deletions and the server's error answers. */
@RunWith(RobolectricTestRunner.class)
public class GPLibraryTest
{
	/** Answers the list request with whatever the test sets; attachments are not fetched. */
	static class ScriptedServer implements IBaseURLFormatter
	{
		String list;
		public String formatListPubIssuesURL(int pubId, int issueId, String s, boolean a, int st, int c) { return "list"; }
		/**
		 * Only the logon URL gets a fixed success answer; every other request, whatever its URL,
		 * receives list.
		 */
		public String ExecuteFunction(String url) { return url.equals("logon") ? "^0^ok" : list; }
		public boolean hasPrefix(String text, String prefix) { return text.startsWith(prefix); }
		public String formatContentURL(String f, int p, int a, int t) { return null; }
		public String formatDocumentURL(String f, String path, int p, int i) { return null; }
		public void notifyDownloadState(int p, int i, boolean d) { }
		public String formatLogonURL() { return "logon"; }
	}

	private final ScriptedServer server = new ScriptedServer();
	private GPLibrary library;

	/**
	 * Each issue carries two page names; fetchedListIsMergedSavedAndReadBack shows they do not
	 * become its document list.
	 */
	static String issue(int id, int version, int status, String date)
	{
		return "<issue><id>" + id + "</id><name>Issue " + id + "</name><version>" + version + "</version><status>" + status
				+ "</status><productid>free</productid><date>" + date + "</date><path>issue" + id
				+ "</path><readerversion>1</readerversion><metadata>{}</metadata><pages>page1.jpg,page2.jpg</pages></issue>";
	}

	static String attachment(int id, int version, boolean expirable)
	{
		return "<attachment><id>" + id + "</id><version>" + version + "</version><filename>file" + id
				+ ".png</filename><expirable>" + expirable + "</expirable></attachment>";
	}

	static String pub(String issues, String attachments)
	{
		return "<pub><id>1</id><name>Public Finance</name>" + issues + "<attachments>" + attachments + "</attachments></pub>";
	}

	@Before
	public void setUp()
	{
		// Installed before loadApplicationData, and the library cleared, so the rebuilt library
		// uses this server and no in-memory library carries over.
		BaseGPApplication.urlFormatter = server;
		BaseGPApplication.library = null;
		BaseGPApplication.getInstance().loadApplicationData();
		library = BaseGPApplication.getLibrary();
		server.list = pub(issue(101, 1, 1, "2026-10-01") + issue(102, 1, 1, "2026-11-01") + issue(103, 1, 5, "2026-12-01"),
				attachment(1, 1, false) + attachment(2, 1, true));
		library.loadPubs(1);
	}

	private List<Integer> issueIDs(GPLibrary lib)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (GPEdition ed : lib.currentPub.getIssueList())
			ids.add(ed.issueID);
		return ids;
	}

	@Test
	public void fetchedListIsMergedSavedAndReadBack()
	{
		// Issue 103 came with status 5 and is absent; 102 is listed before 101.
		assertEquals(List.of(102, 101), issueIDs(library));
		// A new GPLibrary for publication 1 must show the same name, issues and attachments as the
		// one that loaded them.
		GPLibrary reloaded = new GPLibrary(1, -1);
		assertEquals("Public Finance", reloaded.currentPub.getName());
		assertEquals(List.of(102, 101), issueIDs(reloaded));
		assertEquals(List.of(), reloaded.currentPub.getIssueList().get(0).getDocumentList());
		assertEquals(2, reloaded.currentPub.attachmentsList.size());
		assertFalse(reloaded.currentPub.attachmentsList.get(0).has_changed);
	}

	/** Marks an issue downloaded: its documents are the pages a download took. */
	private GPEdition downloaded(int index)
	{
		// Index 0 is issue 102 and index 1 is issue 101, in the order checked above.
		GPEdition ed = library.currentPub.getIssueList().get(index);
		ed.documentList.add("page1.jpg");
		return ed;
	}

	@Test
	public void versionBumpMarksADownloadedIssueChangedAndReplacesANeverDownloadedOne() throws Exception
	{
		GPEdition old = downloaded(1);
		new File(old._getIssueFolder()).mkdirs();
		File cover = new File(old._getIssueFolder(), "frontP.jpg");
		assertTrue(cover.createNewFile());
		// Both issues come back at version 2. The downloaded 101 keeps version 1, is flagged
		// changed and loses its cover file, while the never-downloaded 102 is replaced by the new
		// version.
		server.list = pub(issue(101, 2, 1, "2026-10-01") + issue(102, 2, 1, "2026-11-01"), attachment(1, 1, false) + attachment(2, 1, true));
		library.loadPubs(1);
		assertTrue(old.hasChanged);
		assertEquals(1, old.getVersionNumber());
		assertFalse(cover.exists());
		assertTrue(library.changedLibrary);
		GPEdition neverDownloaded = library.currentPub.getIssueList().get(0);
		assertEquals(2, neverDownloaded.getVersionNumber());
		assertFalse(neverDownloaded.hasChanged);
	}

	@Test
	public void versionMinusOneRefreshesTheMetadataFromTheServer()
	{
		GPEdition refreshed = downloaded(1);
		// Version -1 renames issue 101 yet leaves its version and changed flag as they were.
		server.list = pub(issue(101, -1, 1, "2026-10-01").replace("Issue 101", "Renamed"), attachment(1, 1, false) + attachment(2, 1, true));
		library.loadPubs(1);
		assertEquals("Renamed", refreshed.getName());
		assertEquals(1, refreshed.getVersionNumber());
		assertFalse(refreshed.hasChanged);
	}

	@Test
	public void status5DropsAnIssueAndItsPages() throws Exception
	{
		GPEdition gone = downloaded(0);
		new File(gone._getIssueFolder()).mkdirs();
		File page = new File(gone._getIssueFolder(), "page1.jpg");
		assertTrue(page.createNewFile());
		// Issue 102 now arrives with status 5, which must remove it from the list and delete the
		// page file made for it.
		server.list = pub(issue(101, 1, 1, "2026-10-01") + issue(102, 1, 5, "2026-11-01"), attachment(1, 1, false) + attachment(2, 1, true));
		library.loadPubs(1);
		assertEquals(List.of(101), issueIDs(library));
		assertFalse(page.exists());
	}

	@Test
	public void newAttachmentVersionReplacesAndMissingExpirableGoes()
	{
		// Attachment 1 moves to version 2, while expirable attachment 2 is left out of the answer.
		server.list = pub(issue(101, 1, 1, "2026-10-01"), attachment(1, 2, false));
		library.loadPubs(1);
		ArrayList<GPAttachment> atts = library.currentPub.attachmentsList;
		assertEquals(1, atts.size());
		assertEquals(1, atts.get(0).attachmentID);
		assertEquals(2, atts.get(0).attachmentVersion);
	}

	@Test
	public void deleteIssueWithAndWithoutPurge()
	{
		// Without purge the call reports success but issue 101 stays listed; with purge it is
		// removed, and an unknown ID returns false.
		assertTrue(library.deleteIssue(1, 101, false));
		assertEquals(List.of(102, 101), issueIDs(library));
		assertTrue(library.deleteIssue(1, 101, true));
		assertEquals(List.of(102), issueIDs(library));
		assertFalse(library.deleteIssue(1, 999, true));
	}

	@Test
	public void clearLibraryEmptiesMemoryAndDisk()
	{
		library.clearLibrary();
		assertNull(library.getPubList());
		assertNull(library.currentPub);
		// The library folder itself remains, with no files in it.
		assertEquals(0, new File(library.getLibraryPath()).list().length);
		assertNull(new GPLibrary(1, -1).currentPub);
		library.clearFileSystem();
		assertFalse(library.deleteIssue(1, 101, true));
	}

	@Test
	public void errorAnswersLeaveTheLibraryAndReportTooManyUsers()
	{
		// An answer beginning ^-1^ must leave the previously loaded issues untouched.
		server.list = "^-1^unknown publication^";
		library.loadPubs(1);
		assertEquals(List.of(102, 101), issueIDs(library));

		// ^-2^ likewise keeps the issues, and also broadcasts message type 25 with the server's
		// text as errormessage; the test reads the last broadcast sent.
		server.list = "^-2^Too many readers^^";
		library.loadPubs(1);
		assertEquals(List.of(102, 101), issueIDs(library));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(25, last.getIntExtra("msg_type", -1));
		assertEquals("Too many readers", last.getStringExtra("errormessage"));
	}
}
