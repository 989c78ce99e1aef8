package com.sellanix;

import android.app.Application;
import android.content.Context;

import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPLibrary;

/**
 * The application: the library, the server's formatter and the switches that the screens read.
 */
public class BaseGPApplication extends Application
{
	public static final int READER_VERSION = 1;

	public static BaseGPApplication baseGPApplication = null;
	public static Context context = null;
	public static GPLibrary library = null;
	public static IBaseURLFormatter urlFormatter = null;
	public static String AttachmentsFolderPath = null;
	public static int pubID = 0;
	public static IPurchaseModule purchaseModule = null;
	public static boolean billingEnabled = false;
	private static ReaderManager readerManager = null;

	public static boolean SHOW_SEARCH_DIALOG_IN_STORE = true;
	public static boolean SHOW_ABOUT_BUTTON_IN_MAINMENU = true;
	public static boolean SCRAPBOOK_ENABLED = true;
	public static boolean ALLOW_BANNERS = true;
	public static boolean SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW = true;
	public static boolean SHOW_FAKE_SUBSCRIPTION_IN_GALLERY = false;
	public static boolean SHOW_LOGIN_BUTTON_IN_NEW_STORE = false;
	public static boolean ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE = false;
	public static int STORE_LOCK_ROTATION = -1;
	public static String TAB_NAMES = "";
	public static int RATE_ME_MIN_DAYS_UNTIL_PROMPT = 3;
	public static int RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 5;

	@Override
	public void onCreate()
	{
		super.onCreate();
		baseGPApplication = this;
		context = getApplicationContext();
		pubID = getResources().getInteger(R.integer.pub_id);
	}

	public static BaseGPApplication getInstance()
	{
		return baseGPApplication;
	}

	public static Context getAppContext()
	{
		return context;
	}

	public static GPLibrary getLibrary()
	{
		return library;
	}

	public static IBaseURLFormatter getURLFormatter()
	{
		return urlFormatter;
	}

	public void loadApplicationData()
	{
		library = new GPLibrary(pubID, -1);
	}

	/**
	 * @return true when the issue asks for no newer reader than this one
	 */
	public static boolean checkIssueDataCanBeDisplayedByReader(int version)
	{
		return version <= READER_VERSION;
	}

	public static int getRealOrientation()
	{
		return context.getResources().getConfiguration().orientation;
	}

	public static synchronized ReaderManager getReaderManager()
	{
		if (readerManager == null)
			readerManager = new ReaderManager();
		return readerManager;
	}
}
