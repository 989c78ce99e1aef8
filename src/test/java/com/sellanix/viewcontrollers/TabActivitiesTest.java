/*
 * Builds each tab's activity with Robolectric against a freshly loaded application library, and
 * inspects the first view of its content frame. The library tab is fed a publication made here.
 * The scrapbook tab gets a file dropped into its folder, followed by a refresh broadcast. The
 * online tab is checked for the URL its WebView loaded.
 */
package com.sellanix.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.newstorelayout.BaseLibraryView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The My Library, Scrapbook and Online tabs' activities. */
@RunWith(RobolectricTestRunner.class)
public class TabActivitiesTest
{
	@Before
	public void setUp()
	{
		BaseGPApplication.library = null;
		BaseGPApplication.getInstance().loadApplicationData();
	}

	private static ListView list(Activity activity)
	{
		// Relies on each activity setting a single view, such as a ListView, as its content.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void libraryListsDownloadedIssuesAndOpensOneInThePageView() throws Exception
	{
		GPEdition downloaded = new GPEdition();
		downloaded.issueID = 104;
		downloaded.name = "December 2026";
		// Only this issue is marked downloaded, with state 3, one document and its page file on
		// disk. listedOnly has neither, so the list must hold one row.
		downloaded.downloadState = 3;
		downloaded.documentList.add("page1.jpg");
		GPEdition listedOnly = new GPEdition();
		listedOnly.name = "November 2026";
		GPPublication pub = new GPPublication();
		pub.setIssueList(new ArrayList<GPEdition>(List.of(downloaded, listedOnly)));
		BaseGPApplication.getLibrary().currentPub = pub;
		File page = new File(downloaded._getIssueFolder(), "page1.jpg");
		page.getParentFile().mkdirs();
		page.createNewFile();

		BaseLibraryView library = Robolectric.buildActivity(BaseLibraryView.class).setup().get();
		ListView issues = list(library);
		assertEquals(1, issues.getAdapter().getCount());
		assertEquals("December 2026", issues.getAdapter().getItem(0));

		// Tapping the row must start BasePageViewController and hand the reader manager the page's
		// full path.
		issues.performItemClick(null, 0, 0);
		Intent started = shadowOf(library).getNextStartedActivity();
		assertEquals(BasePageViewController.class.getName(), started.getComponent().getClassName());
		assertEquals(List.of(page.getPath()), BaseGPApplication.getReaderManager().getPages());
	}

	@Test
	public void scrapbookListsItsFolderAgainOnMessage5() throws Exception
	{
		BaseScrapBookViewController scrapbook = Robolectric.buildActivity(BaseScrapBookViewController.class).setup().get();
		// Assumes the scrapbook folder starts empty.
		assertEquals(0, list(scrapbook).getAdapter().getCount());
		new File(ScrapbookData.scrapBookFolderPath, "clip1.png").createNewFile();
		// Message type 5 goes out with the scrapbook's own action; idling the main looper then
		// delivers it to the activity's receiver, which re-reads the folder.
		scrapbook.sendBroadcast(new Intent(BaseScrapBookViewController.MSG_TYPE).putExtra("msg_type", 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("clip1.png", list(scrapbook).getAdapter().getItem(0));
	}

	@Test
	public void onlineOpensThePublishersSite()
	{
		BaseInternetView online = Robolectric.buildActivity(BaseInternetView.class).setup().get();
		WebView web = (WebView) ((ViewGroup) online.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(online.getString(R.string.publisher_site), shadowOf(web).getLastLoadedUrl());
	}
}
