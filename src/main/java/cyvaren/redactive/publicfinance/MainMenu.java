/*
 * Runs the main menu as a tab host whose tabs are built only after application data has loaded.
 * onCreate starts a StartUpThreadTask unless one is already running. That task loads data in the
 * background, then, on the UI thread, builds the tabs on the current instance and hides the
 * splash. setupTabs adds the tabs, records each one's position and installs a listener that
 * broadcasts refresh messages when Store, Library or Scrapbook is selected. The static tabHost and
 * the two static flags are shared by all instances and coordinate this startup.
 */
package cyvaren.redactive.publicfinance;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;
import com.sellanix.banner.BannerView;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

public class MainMenu extends BaseMainMenu {

	/**
	 * Static, so showScrapbook reaches the host from whichever instance last ran setupTabs.
	 */
	private static TabHost tabHost;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a second loading task is not started
	 * while one runs.
	 */
	public static Boolean startupTaskExecuting = false;
	public static Boolean threadCalled = false;

	TabHost.TabSpec storetab = null;
	TabHost.TabSpec libtab = null;
	TabHost.TabSpec scraptab = null;
	TabHost.TabSpec internettab = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reset on each creation so the next task's background step may load data again if no
		// library exists.
		threadCalled = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// onPreExecute runs synchronously inside execute on the UI thread, so the flag is already
		// true before any later onCreate checks it.
		if (!startupTaskExecuting) {
			StartUpThreadTask task = new StartUpThreadTask();
			task.execute();
		}
	}

    public MainMenu getInstance(){
        return this;
    }

	/**
	 * Switches to the scrapbook tab and shows the scrapbook.
	 */
    @Override
	public void showScrapbook() {
		// Needs setupTabs to have run first, since it assigns both tabHost and scrappos.
		tabHost.setCurrentTab(scrappos);
        super.showScrapbook();
	}

	@Override
	public void setupTabs() {
		// Each tab's position is its order of addition: with the scrapbook enabled, Store is 0,
		// Library 1, Scrapbook 2 and Internet 3; without it, Internet gets 2.
		int counter = 0;
		/** TabHost will have Tabs */
		Resources res = getResources();
		tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, StoreView.class);
		storetab = tabHost
				.newTabSpec("Store")
				.setIndicator("Store", res.getDrawable(R.drawable.store))
				.setContent(intent);
		tabHost.addTab(storetab);
		storepos = counter++;

		// Tab for Library
		intent = new Intent().setClass(this, BaseLibraryView.class);
		libtab = tabHost.newTabSpec("Library")
				.setIndicator("My Library", getResources().getDrawable(R.drawable.library))
				.setContent(intent);
		tabHost.addTab(libtab);
		libpos = counter++;

        // Tab for Scrapbook
        if (BaseGPApplication.SCRAPBOOK_ENABLED) {
            intent = new Intent().setClass(this, BaseScrapBookViewController.class);
            scraptab = tabHost.newTabSpec("Scrapbook")
                    .setIndicator("Scrapbook", res.getDrawable(R.drawable.scrapbook))
                    .setContent(intent);
            tabHost.addTab(scraptab);
            scrappos = counter++;
        }

        // Tab for Internet
        intent = new Intent().setClass(this, BaseInternetView.class);
        internettab = tabHost.newTabSpec("Internet")
                .setIndicator("Online", res.getDrawable(R.drawable.online))
                .setContent(intent);
		tabHost.addTab(internettab);
		internetpos = counter++;

		// Select Store
		tabHost.setCurrentTab(storepos);

		// Listener for tab selection
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// These match the tags given to newTabSpec; Store and Library send the same
				// message type, MSG_STORE_REFRESH, and Internet sends none.
				if (tabId.equals("Store")) {
					Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra("msg_type", MessageTypes.MSG_STORE_REFRESH);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				} else if (tabId.equals("Scrapbook")) {
					Intent i = new Intent(BaseScrapBookViewController.MSG_TYPE).putExtra("msg_type", MessageTypes.MSG_PROCESS_SCRAPBOOK_REFRESH);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				} else if (tabId.equals("Library")) {
					Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra("msg_type", MessageTypes.MSG_STORE_REFRESH);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				}
				// Runs for every tab, including Internet, after any broadcast.
				BannerView.stopAnimating();
				MainMenu.this.onTabChanged(tabId);

			}
		});
	}

	private class StartUpThreadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			startupTaskExecuting = true;
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Skips loading when a library is already present or threadCalled is true.
			if (!threadCalled && BaseGPApplication.getLibrary() == null)
				BaseGPApplication.getInstance().loadApplicationData();
			return null;
		}

		@Override
		protected void onPostExecute(Void a) {
			// Tabs are built only after loading ends, on the UI thread, and the splash is hidden
			// last. They go to the newest instance: one created while this task ran started none.
			startupTaskExecuting = false;
			threadCalled = true;
			MainMenu live = (MainMenu) context;
			if (live != null) {
				live.setupTabs();
				live.hideSplash();
			}
		}
	}
}
