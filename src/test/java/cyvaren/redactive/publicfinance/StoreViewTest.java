/*
 * Drives the StoreView activity under Robolectric against a ContentServer on port 8089 and checks
 * listing, selecting, downloading, pausing, viewing, deleting, buying, updating, rotating and
 * failure handling through the activity's views and NewBaseStoreViewController's static state.
 * setUp clears that static state and the BaseGPApplication singletons, because they outlive any
 * one activity, and tearDown releases a held download and stops the server. Tests that need
 * different content copy the catalogue into a temporary folder, edit the copy and restart the
 * server on it. Every wait polls the main looper through idleUntil, which fails the test after
 * about 10 seconds.
 */
package cyvaren.redactive.publicfinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billing.BillingStandIn;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.velsanor.Build13MessageHelper;
import com.velsanor.NewBaseStoreViewController;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The store tab against the content-server stand-in: listing, choosing, downloading, viewing, deleting, buying. */
@RunWith(RobolectricTestRunner.class)
public class StoreViewTest
{
	/** Reaches the controller's protected static state to reset it between tests. */
	static class Statics extends NewBaseStoreViewController
	{
		/**
		 * These fields are static, so without this reset the selection, tab and busy flags left by
		 * one test would carry into the next.
		 */
		static void reset()
		{
			selectedIssue = null;
			selectedlist = null;
			tab_selected = 0;
			DrawWindowThreadExecuting = false;
			loadingFromServer = false;
		}
	}

	/** The live formatter, holding the fetch of page1 until the test opens the gate. */
	static class GatedFormatter extends LiveURLFormatter
	{
		/**
		 * reached tells the test that a fetch has arrived at page1; gate holds that fetch until
		 * the test or tearDown counts it down.
		 */
		final CountDownLatch reached = new CountDownLatch(1), gate = new CountDownLatch(1);

		@Override
		public String formatDocumentURL(String fileName, String path, int pubID, int issueID)
		{
			try
			{
				if (fileName.equals("page1.jpg"))
				{
					reached.countDown();
					// Only the thread fetching page1 is blocked, not the main looper, and the
					// 10-second timeout lets that thread go on even if the gate is never opened;
					// the await result is ignored.
					gate.await(10, TimeUnit.SECONDS);
				}
			}
			catch (InterruptedException e)
			{
				// Restoring the interrupt flag lets the calling thread still see the interruption
				// after this returns.
				Thread.currentThread().interrupt();
			}
			return super.formatDocumentURL(fileName, path, pubID, issueID);
		}
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private ContentServer server;
	private GatedFormatter gated;
	private ActivityController<StoreView> controller;
	private StoreView store;

	@Before
	public void setUp() throws Exception
	{
		Statics.reset();
		// Clearing these means no library or billing module carries over from the previous test;
		// the pricing test installs its own purchaseModule after this runs.
		BaseGPApplication.library = null;
		BaseGPApplication.purchaseModule = null;
		server = serve(new File("stubs/catalogue"));
	}

	@After
	public void tearDown()
	{
		// Opening the gate lets a thread still held in formatDocumentURL finish at once instead of
		// waiting out its 10 seconds.
		if (gated != null)
			gated.gate.countDown();
		if (server != null)
			server.stop();
	}

	private static ContentServer serve(File catalogue)
	{
		return ContentServer.start(catalogue, 8089);
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		// 400 rounds of 25 ms is about 10 seconds. The looper is idled before each check so the
		// condition sees the results of queued main-thread work, and unlike StartApp's version
		// this one fails on timeout.
		for (int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Lets the app's threads run a while with nothing awaited. */
	private static void idleFor(int millis) throws InterruptedException
	{
		// The deadline is wall-clock time, and the looper keeps running while it passes; a wait
		// longer than about 10 seconds would hit idleUntil's timeout.
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	/** Starts the store as the TabHost would and waits until every cover is in the strip. */
	private void startStore() throws InterruptedException
	{
		launch();
		idleUntil(this::settled);
	}

	private void launch()
	{
		// setup() takes the activity through create, start, resume and visible, as a TabHost
		// would.
		controller = Robolectric.buildActivity(StoreView.class).setup();
		store = controller.get();
	}

	private boolean settled()
	{
		// Any strip child that is not an ImageView counts as unsettled, and an empty strip fails
		// too, so a store with no issues never settles and the caller times out.
		ViewGroup tiles = strip();
		for (int i = 0; i < tiles.getChildCount(); i++)
			if (!(tiles.getChildAt(i) instanceof ImageView))
				return false;
		return tiles.getChildCount() > 0 && !NewBaseStoreViewController.DrawWindowThreadExecuting && text(R.id.latesttitle).length() > 0;
	}

	/** Restarts the server on a copy of the catalogue and returns the copy's folder for the test to change. */
	private Path serveCopy() throws Exception
	{
		// Files.walk lists each directory before its contents, so every folder is created before
		// the files inside it are copied; REPLACE_EXISTING covers the temporary root, which
		// already exists and is empty.
		Path src = new File("stubs/catalogue").toPath(), dst = temp.getRoot().toPath();
		try (Stream<Path> paths = Files.walk(src))
		{
			for (Path p : (Iterable<Path>)paths::iterator)
				Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// The old server must stop first because the new one binds the same port 8089; clearing
		// the field means tearDown won't stop a dead server if the restart throws.
		server.stop();
		server = null;
		server = serve(dst.toFile());
		return dst;
	}

	/** Restarts the server on a copy of the catalogue with issue104's properties changed: from, to, from, to... */
	private void serveChangedCopy(String... fromTo) throws Exception
	{
		Path props = serveCopy().resolve("1/issues/issue104/issue.properties");
		String text = Files.readString(props);
		// Pairs are applied in order, so a later pair sees earlier replacements. For example,
		// ("productid=free", "productid=issue104_sku") rewrites that one property, and an odd
		// count of arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fromTo.length; i += 2)
			text = text.replace(fromTo[i], fromTo[i + 1]);
		Files.writeString(props, text);
	}

	/** Has the store load the list from the server again and waits until it has drawn it. */
	private void refresh() throws InterruptedException
	{
		// The old first tile is kept because the strip as already drawn passes settled(); the wait
		// ends only once a different view object heads the strip and the store has settled again.
		View tile = strip().getChildAt(0);
		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
		idleUntil(() -> strip().getChildAt(0) != tile && settled());
	}

	private static Bitmap bitmap(View image)
	{
		// Throws ClassCastException for a view that is not an ImageView or a drawable that is not
		// a BitmapDrawable, and gives null when no drawable is set.
		BitmapDrawable drawable = (BitmapDrawable)((ImageView)image).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/** True when the large cover and every tile show a cover of that orientation. */
	private boolean coversAreLandscape(boolean landscape)
	{
		// List.of is copied into an ArrayList so the tiles can be appended.
		List<View> images = new ArrayList<View>(List.of(store.findViewById(R.id.coverimage)));
		for (int i = 0; i < strip().getChildCount(); i++)
			images.add(strip().getChildAt(i));
		for (View image : images)
			if (!(image instanceof ImageView) || bitmap(image) == null || (bitmap(image).getWidth() > bitmap(image).getHeight()) != landscape)
				return false;
		return true;
	}

	private void turn(String qualifiers) throws InterruptedException
	{
		// A qualifier starting with "+" changes only the given parts of the current configuration.
		// The new configuration is then delivered to the activity, and the clock is advanced 600
		// ms so delayed layout posts run.
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void answerYes(String message)
	{
		// The first idle lets the dialog appear; checking the message prefix makes sure the test
		// answers the dialog it expects and not an earlier one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private ViewGroup strip()
	{
		// The tiles live in the first child of the newindexscroller view, not in the scroller
		// itself.
		return (ViewGroup)((ViewGroup)store.findViewById(R.id.newindexscroller)).getChildAt(0);
	}

	private String text(int id)
	{
		return ((TextView)store.findViewById(id)).getText().toString();
	}

	private boolean shown(int id)
	{
		return store.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id)
	{
		assertTrue(store.findViewById(id).performClick());
	}

	private static GPEdition selected()
	{
		return NewBaseStoreViewController.selectedIssue;
	}

	private File page(int n)
	{
		return new File(selected()._getIssueFolder(), "page" + n + ".jpg");
	}

	private void download() throws InterruptedException
	{
		click(R.id.downloadbuttonB13);
		// Fails with "timed out" if the download stalls or fails instead of finishing within about
		// 10 seconds.
		idleUntil(() -> selected().getDownloadState() == 3 && shown(R.id.viewbuttonB13));
	}

	@Test
	public void storeShowsTheLatestIssue() throws Exception
	{
		startStore();
		assertEquals(104, selected().issueID);
		assertEquals("December 2026", text(R.id.latesttitle));
		assertEquals("The year in review for public sector finance teams.", text(R.id.latesttext));
		assertNotNull(((ImageView)store.findViewById(R.id.coverimage)).getDrawable());
		assertTrue(shown(R.id.downloadbuttonB13));
		assertEquals(3, strip().getChildCount());
		assertEquals("", text(R.id.noeditiontext));
	}

	@Test
	public void clickingATileInTheStripSelectsThatIssue() throws Exception
	{
		startStore();
		// Tiles are tagged with their issue ID, so the autoboxed 102 matches the tile for issue
		// 102.
		assertTrue(strip().findViewWithTag(102).performClick());
		idleUntil(() -> text(R.id.latesttitle).equals("October 2026"));
		assertEquals(102, selected().issueID);
		assertEquals("How local authorities are rethinking pension fund investment.", text(R.id.latesttext));
	}

	@Test
	public void downloadFetchesThePagesWithProgressThenOffersViewAndDelete() throws Exception
	{
		startStore();
		download();
		for (int n = 1; n <= 3; n++)
			assertTrue(page(n).length() > 0);
		assertEquals(100, ((ProgressBar)store.findViewById(R.id.progressBar)).getProgress());
		assertEquals("Downloading 3 of 3", text(R.id.progressText));
		assertTrue(shown(R.id.deletebuttonB13));
		assertFalse(shown(R.id.downloadbuttonB13));
		assertFalse(shown(R.id.pausebuttonB13));
		// The server records one notification per reported issue; here it reads "1/104/false"
		// after a download, and the delete test expects "1/104/true".
		assertEquals(List.of("1/104/false"), server.notifications);
	}

	@Test
	public void pauseStopsTheDownloadAndDownloadResumesIt() throws Exception
	{
		startStore();
		// The gated formatter is installed only after the covers are loaded, so only the page1
		// fetch of this download is held.
		BaseGPApplication.urlFormatter = gated = new GatedFormatter();
		click(R.id.downloadbuttonB13);
		// Waiting until the fetch is held at page1 makes sure the pause click lands in the middle
		// of the download.
		idleUntil(() -> shown(R.id.pausebuttonB13) && gated.reached.getCount() == 0);
		click(R.id.pausebuttonB13);
		// The gate opens only after Pause, so the test can check that pages 2 and 3 never arrive
		// and that no notification is sent.
		gated.gate.countDown();
		idleUntil(() -> text(R.id.progressText).startsWith("Downloading"));
		idleFor(300);
		assertEquals(5, selected().getDownloadState());
		assertFalse(page(2).exists() || page(3).exists());
		assertTrue(shown(R.id.downloadbuttonB13));
		assertFalse(shown(R.id.pausebuttonB13));
		assertTrue(server.notifications.isEmpty());

		download();
		assertTrue(page(3).length() > 0);
	}

	@Test
	public void viewOpensThePageViewWithTheIssuesPagesAndTheStoreComesBack() throws Exception
	{
		startStore();
		download();
		String folder = selected()._getIssueFolder();
		click(R.id.viewbuttonB13);
		// peek waits without consuming the intent; get then takes it for the checks below.
		idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
		assertEquals(BasePageViewController.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("store", started.intent.getStringExtra("caller"));
		assertEquals(List.of(folder + "/page1.jpg", folder + "/page2.jpg", folder + "/page3.jpg"),
				BaseGPApplication.getReaderManager().getPages());

		// Returning RESULT_OK mimics coming back from the page view; the store must redraw its
		// strip and still respond to tile clicks.
		shadowOf(store).receiveResult(started.intent, Activity.RESULT_OK, null);
		idleUntil(this::settled);
		assertTrue(strip().findViewWithTag(102).performClick());
		idleUntil(() -> text(R.id.latesttitle).equals("October 2026"));
	}

	@Test
	public void deleteAfterYesRemovesTheFilesTellsTheServerAndRefreshes() throws Exception
	{
		startStore();
		download();
		File folder = new File(selected()._getIssueFolder());
		click(R.id.deletebuttonB13);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("December 2026"));
		// The old tile is kept for the same reason as in refresh(): the redraw after deleting is
		// recognized by a new first tile.
		View tile = strip().getChildAt(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> strip().getChildAt(0) != tile && settled());
		// Deleting keeps the cover so the issue stays in the strip, but it removes the pages.
		assertTrue(new File(folder, "frontP.jpg").exists());
		assertTrue(server.notifications.contains("1/104/true"));
		assertFalse(new File(folder, "page1.jpg").exists() || new File(folder, "page3.jpg").exists());
		assertEquals(104, selected().issueID);
		assertEquals(0, selected().getDownloadState());
		assertTrue(shown(R.id.downloadbuttonB13));
		assertFalse(shown(R.id.viewbuttonB13));
	}

	@Test
	public void specialsTabListsTheSpecialIssue() throws Exception
	{
		startStore();
		ViewGroup tabs = store.findViewById(R.id.tabs);
		assertTrue(shown(R.id.tabs));
		// The second tab child lists the special issues.
		assertEquals(2, tabs.getChildCount());
		assertTrue(tabs.getChildAt(1).performClick());
		idleUntil(() -> text(R.id.latesttitle).equals("November 2026 Special"));
		assertEquals(103, selected().issueID);
		assertEquals(1, strip().getChildCount());
	}

	@Test
	public void bannerShowsThePortraitAttachment() throws Exception
	{
		startStore();
		ImageView banner = store.findViewById(R.id.overbanner);
		assertTrue(shown(R.id.overbanner));
		assertNotNull(banner.getDrawable());
		assertEquals(320, ((BitmapDrawable)banner.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void backAsksAndYesFinishes() throws Exception
	{
		startStore();
		store.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.orangeyes).performClick());
		assertFalse(dialog.isShowing());
		assertTrue(store.isFinishing());
	}

	@Test
	public void pricedIssueShowsBuyAndBuyingThroughBillingLeavesItUnbought() throws Exception
	{
		// The catalogue is changed before the store starts, so the first load already sees a
		// priced product; billing is installed after setUp has cleared purchaseModule.
		serveChangedCopy("productid=free", "productid=issue104_sku");
		BillingStandIn billing = new BillingStandIn();
		BaseGPApplication.purchaseModule = billing;
		startStore();
		assertEquals(List.of("issue104_sku"), billing.priceRequests);
		assertTrue(shown(R.id.buybuttonB13));
		assertFalse(shown(R.id.downloadbuttonB13));
		click(R.id.buybuttonB13);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("issue104_sku"), billing.purchaseRequests);
		// The billing module records the request but completes no purchase, so the issue stays
		// unbought and Buy stays visible.
		assertFalse(selected().purchased);
		assertTrue(shown(R.id.buybuttonB13));
	}

	@Test
	public void issueNeedingANewerReaderIsNotDownloaded() throws Exception
	{
		serveChangedCopy("readerversion=1", "readerversion=2");
		startStore();
		click(R.id.downloadbuttonB13);
		// The pause gives any download thread time to start, so the checks below show that nothing
		// was fetched.
		idleFor(300);
		assertEquals(0, selected().getDownloadState());
		assertFalse(page(1).exists());
		assertTrue(shown(R.id.downloadbuttonB13));
	}

	@Test
	public void anUpdateTakesTheNewVersionsPagesAndTheBadgeThenStaysAway() throws Exception
	{
		startStore();
		download();
		// The leading newline keeps "\nversion=1" from also matching inside "readerversion=1";
		// dropping page2 from the list lets the test check that the update removes that page.
		serveChangedCopy("\nversion=1", "\nversion=2", "pages=page1.jpg,page2.jpg,page3.jpg", "pages=page1.jpg,page3.jpg");
		refresh();
		assertTrue(shown(R.id.updatebadge));

		click(R.id.viewbuttonB13);
		// The two prompts must be answered in this order, because answerYes checks the message of
		// the latest dialog.
		answerYes("Some changes are available");
		answerYes("No Wi-Fi network detected");
		idleUntil(() -> selected().getDownloadState() == 3 && shown(R.id.viewbuttonB13));
		assertEquals(2, selected().getVersionNumber());
		assertEquals(List.of("page1.jpg", "page3.jpg"), selected().getDocumentList());
		assertFalse(page(2).exists());

		// A second refresh at the same version must not bring the badge back.
		refresh();
		assertFalse(selected().hasChanged);
		assertFalse(shown(R.id.updatebadge));
		click(R.id.viewbuttonB13);
		idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null);
		assertEquals(List.of(page(1).getPath(), page(3).getPath()), BaseGPApplication.getReaderManager().getPages());
	}

	@Test
	public void turningTheDeviceFetchesAndShowsTheCoversOfTheNewOrientation() throws Exception
	{
		startStore();
		turn("+land");
		idleUntil(() -> coversAreLandscape(true));
		turn("+port");
		idleUntil(() -> coversAreLandscape(false));
	}

	@Test
	public void aFailedDownloadSaysSoAndOffersDownloadAgain() throws Exception
	{
		// With page2 gone from the served copy, the download fails partway through.
		Files.delete(serveCopy().resolve("1/issues/issue104/page2.jpg"));
		startStore();
		click(R.id.downloadbuttonB13);
		idleUntil(() -> text(R.id.progressText).equals("Download failed") && shown(R.id.downloadbuttonB13));
		assertFalse(shown(R.id.pausebuttonB13));
		assertEquals(0, selected().getDownloadState());
		assertTrue(server.notifications.isEmpty());
	}

	@Test
	public void anIssueWithoutACoverShowsNoneRatherThanTheLastOne() throws Exception
	{
		Files.delete(serveCopy().resolve("1/issues/issue102/frontP.jpg"));
		launch();
		// The wait uses its own condition instead of settled(), and requires the large cover to be
		// loaded first, so the null below proves that selecting issue 102 cleared the previous
		// cover.
		idleUntil(() -> strip().getChildCount() == 3 && strip().getChildAt(2) instanceof ImageView && bitmap(store.findViewById(R.id.coverimage)) != null);
		assertTrue(strip().findViewWithTag(102).performClick());
		idleUntil(() -> text(R.id.latesttitle).equals("October 2026"));
		assertEquals(null, bitmap(store.findViewById(R.id.coverimage)));
	}

	@Test
	public void subscribeAndLogInStayHiddenWhileTheStoreHasNoIssue() throws Exception
	{
		// The server is stopped before launch so the store gets no list; the field is cleared so
		// tearDown does not stop it again.
		server.stop();
		server = null;
		launch();
		idleUntil(() -> text(R.id.noeditiontext).length() > 0 && !NewBaseStoreViewController.DrawWindowThreadExecuting);
		assertFalse(shown(R.id.subscribebuttonB13));
		assertFalse(shown(R.id.loginbuttonB13));
	}
}
