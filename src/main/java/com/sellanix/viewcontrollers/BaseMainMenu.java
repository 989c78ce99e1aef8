/*
 * Base tab-host screen that other components drive through broadcasts and that subclasses fill in
 * by overriding empty hooks. onCreate stores the instance in a static field and registers a
 * receiver that turns each known code in the "msg_type" extra into one hook call. It then loads
 * the layout. A splash sequence runs through hideSplash, a delayed runnable and
 * removeSplashScreen, after which onSpashClosed wires the about button, the rate-me prompt and the
 * search button. The static flags IsVisible and SPLASH_SHOWN carry state across instances. The
 * receiver registered in onCreate is unregistered in onDestroy, and tab changes show the search
 * button only on the "Store" tab.
 */
package com.sellanix.viewcontrollers;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import apprate.AppRate;

import com.velsanor.search.SearchDialog;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.dialogs.SupportDialog;

@SuppressWarnings("deprecation")
public class BaseMainMenu extends TabActivity implements TabHost.OnTabChangeListener
{
	public static final String	MSG_TYPE = "android.intent.action.BaseMainMenu";
	protected		BroadcastReceiver			mReceiver;	
	/**
	 * Holds the most recently created instance until it is destroyed.
	 */
	public static BaseMainMenu		context = null;
	protected int 					counter = 0;
	public static int   			storepos = 0; 
	public static int   			libpos = 0;
	public static int   			internetpos = 0;
	public static int   			scrappos = 0;
	public static int   			settingspos = 0;
	public static String  	TAG = "com.sellanix.viewcontrollers.BaseMainMenu";
	/**
	 * Set true in onResume and false in onPause; being static, it is shared by every instance
	 * rather than tied to one.
	 */
	public static boolean		IsVisible = false;
	/**
	 * Static, so it outlives a single activity: removeSplashScreen sets it, onRestart clears it,
	 * and onCreate reads it to drop the splash at once on a recreated instance.
	 */
	public static boolean       SPLASH_SHOWN = false;
    public AppRate              apprate = null;
    /**
     * Per instance and starts true; hideSplash reads it to choose between scheduling the splash
     * removal and running onSpashClosed straight away.
     */
    public Boolean              splashScreenShowing = true;
    protected SupportDialog     supportdialog = null;

    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Registers mReceiver, which onDestroy unregisters, so this must run exactly once per
		// instance.
		ListenForCyvaRenEvents();

		setContentView(R.layout.main);
		
		// Billing setup is a subclass hook; the base initBilling does nothing.
		if (BaseGPApplication.billingEnabled == true) initBilling();

		if (SPLASH_SHOWN == true) removeSplashScreen();  // sometimes this is restarted without splash being shown

	}

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // After this, a hideSplash call on an instance whose splash is already gone takes neither
        // branch, so onSpashClosed does not run a second time.
        SPLASH_SHOWN = false;
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		IsVisible = true;
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver from ListenForCyvaRenEvents. The static reference is cleared
		// only if it still points here, so a newer instance created before this one is destroyed
		// keeps its entry.
		unregisterReceiver(mReceiver);
		if (context == this) context = null;
		super.onDestroy();
	}
	
	// system event stuff
	@Override
	protected void onPause() 
	{
		super.onPause();
		IsVisible = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Any showing support dialog is closed on a configuration change handled here; showAbout
		// builds a fresh one on the next tap.
		if (supportdialog != null && supportdialog.isShowing()) supportdialog.dismiss();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty hook; subclasses set up their tabs here.
	 */
	protected void setupTabs()
	{

	}

	protected void setupSearchDialog()
	{
		// The feature flag gates both revealing the left button container and attaching the click
		// listener; when it is false, nothing changes.
		if (BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE == true)
		{
	        LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
	        if (l != null)
	        {
	                l.setVisibility(View.VISIBLE);
	        }
	
	        Button searchButton = (Button)findViewById (R.id.searchbutton);
	        if (searchButton != null)
	        {
	                searchButton.setOnClickListener(new View.OnClickListener()
	                {
	                	 
	                    @Override
	                    public void onClick (View view)
	                    {
	                            showSearchDialog();
	                    }
	                 
	                });
	    	}
        }
	}

    protected void showSearchButton()
    {
    	// Unlike setupSearchDialog this only changes visibility and attaches no listener, so the
    	// button responds only after setupSearchDialog has run.
    	if (BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE == true)
    	{        
            LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
            if (l != null)
            {
                    l.setVisibility(View.VISIBLE);
            }
    	}
    }

	protected void hideSearchButton()
    {
    	if (BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE == true)
    	{
	        LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
	        if (l != null)
	        {
	                l.setVisibility(View.GONE);
	        }
    	}
    }
    
	protected void showSearchDialog()
	{
		// Each tap builds a new dialog rather than reusing one.
		SearchDialog dlg = new SearchDialog(this, R.style.DialogSlideAnim, null);
		dlg.setCancelable(true);
		dlg.show();
	}
    
	/**
	 * Empty hooks from here to designModeChanged; the receiver calls every one of them except
	 * showStore, so subclasses override them to react to broadcasts.
	 */
	protected void	returningToStore()
	{
		
	}
	
	protected void	showSettings()
	{
		
	}
	
	protected void	showStore()
	{
		
	}

    protected void  showScrapbook()
    {

    }

    protected void  showOnline()
    {

    }

	protected void	showLoginScreen()
	{
		
	}
	
	protected void	showLibrary()
	{
		
	}

	protected void	hideLoginScreen()
	{
		
	}
	
	protected void designModeChanged()
	{
		
	}

    public void setUpAbout()
    {
        if (BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU == true)
        {
            LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtn);
            if (l != null)
            {
                    l.setVisibility(View.VISIBLE);
            }
    
            Button aboutButton = (Button)findViewById (R.id.aboutbtn);
            if (aboutButton != null)
            {
                    aboutButton.setOnClickListener(new View.OnClickListener()
                    {
                         
                        @Override
                        public void onClick (View view)
                        {
                            showAbout();
                        }
                     
                    });
            }
    	}
    }
    
    public void showAbout()
    {
    	// A new dialog is created only if none exists or the last one is no longer showing, so
    	// repeated taps do not stack dialogs.
    	if (supportdialog == null || supportdialog.isShowing() == false)
    	{
   			supportdialog = new SupportDialog(this);
			supportdialog.setCancelable(true);
			supportdialog.show();
    	}
    }

    public void     hideSplash()
    {
        // Splash still up: removal is scheduled 3000 ms later. Splash already removed
        // (SPLASH_SHOWN): the post-splash setup runs now. If neither holds, nothing happens.
        if (splashScreenShowing == true)
        {
            // The Handler binds to the calling thread's looper, so hideSplash must be called on a
            // thread with a looper, normally the main thread.
            Handler splashHandler = new Handler();
            splashHandler.postDelayed(mHideSplashRunnable, 3000);
        }
        else if (SPLASH_SHOWN == true)
        {
        	onSpashClosed();
        }
    }

    private Runnable mHideSplashRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The delayed run can arrive after the activity has finished or been destroyed;
            // returning then keeps it from touching views or showing dialogs on that activity.
            if (isFinishing() || isDestroyed()) return;
            removeSplashScreen();
            onSpashClosed();
        }
    };

    protected void removeSplashScreen()
    {
        // Both flags change before the views are looked up, so they are set even when the layout
        // has no splash views.
        splashScreenShowing = false;
        SPLASH_SHOWN = true;
        RelativeLayout splashContainer = (RelativeLayout)findViewById(R.id.splashContainer);
        ImageView splashImage = (ImageView)findViewById(R.id.splashScreen);
        if (splashContainer != null)
        {
            if (splashImage != null)
            {
                splashContainer.removeView(splashImage);
            }
            // Removing the container from its parent, cast to RelativeLayout, drops the whole
            // splash from the view tree.
            RelativeLayout parent = (RelativeLayout)splashContainer.getParent();
            if (parent != null)
            {
                parent.removeView(splashContainer);
            }
        }
    }

	public void	onSpashClosed()
	{
		// Runs the about button, then the rate-me prompt, then the search button; setUpAbout and
		// setupSearchDialog each check their own feature flag.
		setUpAbout();
        showRateMe();
        setupSearchDialog();
	}
	
    public void showRateMe()
    {
        // A fresh AppRate replaces the previous one in apprate on each call.
        apprate = new AppRate(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        apprate.view = inflater.inflate(R.layout.rateme, null);
        builder.setView(apprate.view);

          //this is weired, but we need to get view from apprate class
          Button rateme = (Button) apprate.view.findViewById(R.id.ratethisapp); 
              
          rateme.setOnClickListener(new View.OnClickListener()
          {

              @Override
              public void onClick(View v)
              {
                  apprate.PositiveResponse();

              }
          });
          Button remindme = (Button) apprate.view.findViewById(R.id.remindme);
          
          remindme.setOnClickListener(new View.OnClickListener()
          {

              @Override
              public void onClick(View v)
              {
                  apprate.NeutralResponse();

              }
          });
          Button nothanks = (Button) apprate.view.findViewById(R.id.nothanks);
          
          nothanks.setOnClickListener(new View.OnClickListener()
          {

              @Override
              public void onClick(View v)
              {
                  apprate.NegativeResponse();

              }
          });

      	// The dialog and both thresholds are set before init, which is called last.
      	apprate.setCustomDialog(builder);
      	apprate.setMinDaysUntilPrompt(BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT);
    	apprate.setMinLaunchesUntilPrompt(BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT);
    	
      	apprate.init();
    }

	// =========================================================== listen notifications 
	protected void ListenForCyvaRenEvents() 
	{
		mReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// A missing extra yields -1, which matches no case and is ignored, like any code
				// other than these eight.
				int msg_type = intent.getIntExtra("msg_type", -1);
				switch (msg_type) 
				{
					case MessageTypes.MSG_RETURNING_TO_STORE:
						returningToStore();
						break;
					case MessageTypes.MSG_SHOW_SCRAPBOOK_TAB:
						showScrapbook();
						break;
					case MessageTypes.MSG_SHOW_SETTINGS_TAB:
						showSettings();
						break;
					case MessageTypes.MSG_SHOW_INTERNET_TAB:
						showOnline();
						break;
					case MessageTypes.MSG_SHOW_LIBRARY_TAB:
						showLibrary();
						break;
					case MessageTypes.MSG_SHOW_LOGIN_SCREEN:
						showLoginScreen();
						break;
					case MessageTypes.MSG_HIDE_LOGIN_SCREEN:
						hideLoginScreen();
						break;
					case MessageTypes.MSG_DESIGN_MODE_CHANGED:
						designModeChanged();
						break;
				}
			}
		};
		
		// Senders must use the action MSG_TYPE and put the int under "msg_type"; only this app's own broadcasts arrive.
		IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
		registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	// ============================================== PURCHASING METHODS *************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase module gets the first chance at every result; super runs only when there is
		// no module or the module returns false.
		if (BaseGPApplication.purchaseModule == null || BaseGPApplication.purchaseModule.handleActivityResult(requestCode, resultCode, data) == false) 
		{
			// not handled by the purchase module
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void initBilling()
	{
		// to override
	}

	@Override
	public void onTabChanged(String tabId) {
		showSearchButtonIfStore(tabId);
	}

	protected void showSearchButtonIfStore(String tabId) {
		// Exact, case-sensitive match: only a tab id of "Store" shows the search button, and every
		// other tab hides it.
		if (tabId.equals("Store")) {
			showSearchButton();
		}
		else {
			hideSearchButton();
		}
	}
}
