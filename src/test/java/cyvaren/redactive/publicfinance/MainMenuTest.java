/*
 * Exercises MainMenu under Robolectric. setUp clears the static start-up, splash, library and
 * store flags so each test starts cold, and sets the rate-me launch threshold to 100 so no prompt
 * appears unless a test lowers it. startUp waits in real time for the background start-up task,
 * start then advances the main looper three seconds past the splash, and startStore adds a local
 * ContentServer and the store activity. The search tests drive SearchDialog by setting its text
 * field and then reading or tapping its list.
 */
package cyvaren.redactive.publicfinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellanix.BaseGPApplication;
import com.sellanix.dialogs.SupportDialog;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.velsanor.NewBaseStoreViewController;
import com.velsanor.search.SearchDialog;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main menu: start-up and splash, tabs and their messages, About, rate-me and search. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	private ContentServer server;
	private MainMenu menu;

	@Before
	public void setUp()
	{
		MainMenu.startupTaskExecuting = false;
		MainMenu.threadCalled = false;
		BaseMainMenu.SPLASH_SHOWN = false;
		BaseGPApplication.library = null;
		StoreViewTest.Statics.reset();
		BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 100;
		BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT = 0;
	}

	@After
	public void tearDown()
	{
		if (server != null)
			server.stop();
	}

	/** Starts the menu and waits for the start-up task on its real thread. */
	private MainMenu startUp() throws InterruptedException
	{
		return startUp(Robolectric.buildActivity(MainMenu.class).setup().get());
	}

	private MainMenu startUp(MainMenu created) throws InterruptedException
	{
		menu = created;
		// Polls up to 200 times, 25 ms apart (about five seconds in all), until
		// MainMenu.threadCalled is true. Each round idles the main looper so the task's posted
		// steps can run.
		for (int i = 0; i < 200 && !MainMenu.threadCalled; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle runs whatever the task posted as it finished.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private MainMenu start() throws InterruptedException
	{
		startUp();
		// Three seconds of looper time lets the splash timer fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return menu;
	}

	private int visibility(int id)
	{
		return menu.findViewById(id).getVisibility();
	}

	private List<Intent> broadcasts()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private void assertSwitchSends(String tag, String action, int msgType)
	{
		int before = broadcasts().size();
		menu.getTabHost().setCurrentTabByTag(tag);
		assertEquals(tag, menu.getTabHost().getCurrentTabTag());
		// Exactly one broadcast per switch, read at the index the count had before it.
		assertEquals(before + 1, broadcasts().size());
		Intent sent = broadcasts().get(before);
		assertEquals(action, sent.getAction());
		assertEquals(msgType, sent.getIntExtra("msg_type", -1));
	}

	private boolean rateMeShowing()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Starts the menu and, as the TabHost would, the Store tab's activity against the stand-in; returns the store. */
	private StoreView startStore() throws InterruptedException
	{
		server = ContentServer.start(new File("stubs/catalogue"), 8089);
		start();
		StoreView store = Robolectric.buildActivity(StoreView.class).setup().get();
		// The wait ends only when three issues are listed and DrawWindowThreadExecuting is false,
		// so the searches see a settled list.
		StoreViewTest.idleUntil(() -> NewBaseStoreViewController.getSelectedList() != null
				&& NewBaseStoreViewController.getSelectedList().size() == 3 && !NewBaseStoreViewController.DrawWindowThreadExecuting);
		return store;
	}

	private Dialog openSearch()
	{
		menu.findViewById(R.id.searchbutton).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void choose(Dialog search, int position)
	{
		// Taps the given row of the first ListView in the dialog's view tree, then idles so the
		// resulting broadcast is delivered.
		find(search.getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type)
	{
		// Depth-first, returning the first view of the type found, or null when there is none.
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<Object> type(Dialog dialog, String text)
	{
		// setText fires the dialog's TextWatcher at once, so the list below already holds the new
		// results.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void startsOnTheStoreTabAndDropsTheSplashAfterThreeSeconds() throws Exception
	{
		startUp();
		// Before the three seconds pass, the splash is still there and the custom menu button is
		// hidden.
		assertNotNull(menu.findViewById(R.id.splashContainer));
		assertEquals(View.GONE, visibility(R.id.custommenubtn));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String[] tags = {"Store", "Library", "Scrapbook", "Internet"};
		String[] labels = {"Store", "My Library", "Scrapbook", "Online"};
		for (int i = 0; i < tags.length; i++)
			assertEquals(labels[i], shadowOf(shadowOf(menu.getTabHost()).getSpecByTag(tags[i])).getIndicatorLabel());
		assertEquals("Store", menu.getTabHost().getCurrentTabTag());
		assertNull(menu.findViewById(R.id.splashContainer));
		assertNull(menu.findViewById(R.id.splashScreen));
		assertEquals(View.VISIBLE, visibility(R.id.custommenubtn));
		assertEquals(View.VISIBLE, visibility(R.id.custommenubtns_left));
	}

	@Test
	public void aMenuRecreatedWhileStartingUpGetsTheTabsAndLosesTheSplash() throws Exception
	{
		// The start-up task queues behind this one, so it is still loading when the first menu goes.
		CountDownLatch loading = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so this task blocks it until the latch opens
		// after the second menu is built.
		AsyncTask.execute(() -> { try { loading.await(); } catch (InterruptedException e) { } });
		// The first menu is fully torn down while its start-up task still waits.
		Robolectric.buildActivity(MainMenu.class).setup().pause().stop().destroy();
		MainMenu recreated = Robolectric.buildActivity(MainMenu.class).setup().get();
		loading.countDown();
		startUp(recreated);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// menu is the recreated instance, set by startUp.
		assertEquals("Store", menu.getTabHost().getCurrentTabTag());
		assertNull(menu.findViewById(R.id.splashContainer));
	}

	@Test
	public void aboutOpensOneSupportDialog() throws Exception
	{
		start().findViewById(R.id.aboutbtn).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof SupportDialog);
		assertTrue(about.isShowing());

		menu.findViewById(R.id.aboutbtn).performClick();
		// The latest dialog is still the first one, so the second tap opened none.
		assertEquals(about, ShadowDialog.getLatestDialog());
	}

	@Test
	public void switchingTabsTellsTheViewsAndShowsSearchOnlyOnStore() throws Exception
	{
		start();
		// Library and Store both send type 3 to the store's action, and Scrapbook sends type 5 to
		// the scrapbook's. The left buttons show only on Store.
		assertSwitchSends("Library", NewBaseStoreViewController.MSG_TYPE, 3);
		assertEquals(View.GONE, visibility(R.id.custommenubtns_left));
		assertSwitchSends("Store", NewBaseStoreViewController.MSG_TYPE, 3);
		assertEquals(View.VISIBLE, visibility(R.id.custommenubtns_left));
		assertSwitchSends("Scrapbook", BaseScrapBookViewController.MSG_TYPE, 5);
		assertEquals(View.GONE, visibility(R.id.custommenubtns_left));
	}

	@Test
	public void message101SelectsTheScrapbookTab() throws Exception
	{
		start();
		// Type 101 is sent to the main menu's own action; the idle delivers it.
		menu.sendBroadcast(new Intent(BaseMainMenu.MSG_TYPE).putExtra("msg_type", 101));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Scrapbook", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void rateMeWaitsForBothLaunchesAndDays() throws Exception
	{
		BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 1;
		BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT = 2;
		// start() is the first launch, which is enough for a threshold of 1, but no days have
		// passed against the 2 required.
		start();
		assertFalse("enough launches, too few days", rateMeShowing());

		// AppRate reads the wall clock, which Robolectric does not move for app code: date the
		// first launch three days back instead.
		menu.getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).commit();
		// Thresholds are read at each launch: with three asked for, the second launch falls short.
		BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 3;
		menu.showRateMe();
		assertFalse("enough days, too few launches", rateMeShowing());
		// Launch three, with the first launch dated three days back, meets both thresholds.
		menu.showRateMe();
		assertTrue(rateMeShowing());
	}

	@Test
	public void noThanksStopsTheRateMePrompt() throws Exception
	{
		BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 1;
		start();
		assertTrue(rateMeShowing());
		// apprate.view holds the prompt's layout; its no-thanks button must dismiss the prompt and
		// suppress later ones.
		menu.apprate.view.findViewById(R.id.nothanks).performClick();
		assertFalse(rateMeShowing());

		menu.showRateMe();
		assertFalse(rateMeShowing());
	}

	@Test
	public void searchListsMatchingIssuesAndChoosingOneJumpsToIt() throws Exception
	{
		startStore();
		Dialog search = openSearch();
		assertTrue(search instanceof SearchDialog);

		// The single result's name lacks the word, so the match comes from its description; that
		// result is issue 102.
		assertEquals(List.of("October 2026"), type(search, "pension"));
		int before = broadcasts().size();
		choose(search, 0);
		Intent sent = broadcasts().get(before);
		assertEquals(NewBaseStoreViewController.MSG_TYPE, sent.getAction());
		// After the tap the dialog is gone and the store's selected issue is the one chosen.
		assertEquals(80, sent.getIntExtra("msg_type", -1));
		assertEquals(102, sent.getIntExtra("issue_id", -1));
		assertFalse(search.isShowing());
		assertEquals(102, NewBaseStoreViewController.selectedIssue.issueID);
	}

	@Test
	public void searchListsOnlyTheStoreTabShownSoEachResultCanBeSelected() throws Exception
	{
		StoreView store = startStore();
		// On the first store tab no issue matches, so the search ignores issues kept on other
		// tabs.
		assertEquals(List.of(), type(openSearch(), "special"));

		// Clicking the second tab's view switches the store's list before the next search.
		assertTrue(((ViewGroup) store.findViewById(R.id.tabs)).getChildAt(1).performClick());
		Dialog search = openSearch();
		assertEquals(List.of("November 2026 Special"), type(search, "2026"));
		choose(search, 0);
		assertEquals(103, NewBaseStoreViewController.selectedIssue.issueID);
		// Choosing the result leaves the store's selected list holding just that issue.
		assertEquals(List.of(NewBaseStoreViewController.selectedIssue), NewBaseStoreViewController.getSelectedList());
	}

	@Test
	public void searchMatchesNamesInAnyCaseAndBlankTextListsNone() throws Exception
	{
		startStore();
		Dialog search = openSearch();

		// Upper-case text still matches, because both sides are lower-cased.
		assertEquals(List.of("December 2026"), type(search, "DECEMBER"));
		assertEquals(3, type(search, "2026").size());
		// A single space trims to nothing, so, like empty text, it lists no issues.
		assertEquals(List.of(), type(search, " "));
		assertEquals(List.of(), type(search, ""));
	}
}
