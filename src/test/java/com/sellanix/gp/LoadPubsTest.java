/*
 * Runs GPLibrary.loadPubs end to end against a local ContentServer. setUp starts the server on the
 * stubs/catalogue folder at port 8089 and rebuilds the application's library. tearDown stops the
 * server so the next setUp can start it on the same port.
 */
package com.sellanix.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellanix.BaseGPApplication;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GPLibrary.loadPubs through LiveURLFormatter against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadPubsTest
{
	private ContentServer server;

	@Before
	public void setUp()
	{
		server = ContentServer.start(new File("stubs/catalogue"), 8089);
		BaseGPApplication.library = null;
		BaseGPApplication.getInstance().loadApplicationData();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (GPEdition ed : BaseGPApplication.getLibrary().currentPub.getIssueList())
			names.add(ed.getName());
		return names;
	}

	@Test
	public void loadsTheListAndFetchesTheAttachments()
	{
		BaseGPApplication.getLibrary().loadPubs(BaseGPApplication.pubID);
		// Loading must also have logged the user on.
		assertTrue(GPUser.getLoggedOn());
		GPPublication pub = BaseGPApplication.getLibrary().currentPub;
		assertEquals("Public Finance", pub.getName());
		assertEquals(4, pub.getIssueList().size());
		assertEquals("December 2026", pub.getIssueList().get(0).getName());
		for (GPAttachment att : pub.attachmentsList)
			assertTrue(att.filename, new File(BaseGPApplication.AttachmentsFolderPath, att.filename).length() > 0);
		assertEquals(3, pub.attachmentsList.size());
	}

	@Test
	public void anErrorAnswerLeavesTheLibraryAsItWas()
	{
		BaseGPApplication.getLibrary().loadPubs(BaseGPApplication.pubID);
		List<String> before = names();
		// Publication 9 draws an error answer; the names and the single publication must be
		// unchanged.
		BaseGPApplication.getLibrary().loadPubs(9);
		assertEquals(before, names());
		assertEquals(1, BaseGPApplication.getLibrary().getPubList().size());
	}
}
