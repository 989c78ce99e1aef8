/*
 * Drives the store screen of a publication reader. It lists the issues of the library's first
 * publication, splits them into regular and special issues, and shows the selected issue's cover,
 * title, description and action buttons, along with an optional banner. Most work is reached
 * through a broadcast receiver that is registered in onResume, removed in onPause, and dispatches
 * on the "msg_type" extra; button clicks and finished tasks call Build13MessageHelper rather than
 * acting directly. A refresh runs LoadIssuesFromServerTask, then BuildIssueListTask, which
 * rebuilds the static lists, renders the store and starts a one-at-a-time cover download chain.
 * The static lists, selectedIssue, selectedlist and tab_selected are shared across these methods
 * and outlive any one instance, so rebuilds save the selected issue ID and tab first and restore
 * them afterwards.
 */
package com.velsanor;

import Helpers.AlertHelper;
import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.banner.BannerHelper;
import com.sellanix.banner.BannerView;
import com.sellanix.banner.Bannerdata;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPAttachment;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.network.Connectivity;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.GeneralHelper;
import com.preferences.PrefsHelper;

import download.Downloader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBaseStoreViewController extends Activity {
	/**
	 * Set to this activity in onCreate, as is self; nothing in this class clears either handle.
	 */
	public static Context storeContext = null;
	public static GPEdition selectedIssue;
	/**
	 * Set in onStart, onResume and refreshAfterPublicationChange, and cleared in onStop and
	 * onPause; being static, it reflects the last store instance to change it.
	 */
	public static boolean BaseStoreControllerShowing = false;
	/**
	 * Set in onPause and cleared only when the page viewer returns RESULT_OK to onActivityResult.
	 */
	public static boolean didPause = false;
	/**
	 * Guard for buildIssueListDrawStore: it is set before BuildIssueListTask starts and cleared in
	 * its onPostExecute, so a second request made while a build is pending is logged and dropped,
	 * not queued.
	 */
	public static Boolean DrawWindowThreadExecuting = false;
	/**
	 * Guard for loadIssuesFromServer, set in LoadIssuesFromServerTask.onPreExecute and cleared in
	 * its onPostExecute; onCreate also resets it.
	 */
	public static boolean loadingFromServer = false;
	public static String TAG = "com.velsanor.NewBaseStoreViewController";
	public static String MSG_TYPE = "android.intent.action.MAIN";
	public static NewBaseStoreViewController self = null;

	
	/**
	 * Issue list of the first publication, reassigned by each BuildFrontCoverList; setPurchased,
	 * updatePurchased and updatePrices walk it, including editions that CanShowIssue filtered out
	 * of the display lists.
	 */
	protected static ArrayList<GPEdition> publicationList = new ArrayList<GPEdition>();
	/**
	 * Displayable non-special issues in library order; the regular tab and renderStore's default
	 * selection come from here, and ShowPageTask empties it before opening an issue.
	 */
	protected static ArrayList<GPEdition> frontCoverList = new ArrayList<GPEdition>();
	/**
	 * Issues whose metadata marks them special; a non-empty list is what makes drawTabs show the
	 * tab bar.
	 */
	protected static ArrayList<GPEdition> specials = new ArrayList<GPEdition>();
	/**
	 * Every displayable issue, regular and special, in library order; the cover chain walks it
	 * with downloadingCoversIndex.
	 */
	protected static ArrayList<GPEdition> downloadCoverList = new ArrayList<GPEdition>();
	/**
	 * Refers to frontCoverList or specials itself, so clearing it empties that list; it stays null
	 * until renderIssueScrollView or a tab sets it.
	 */
	protected static ArrayList<GPEdition> selectedlist = null;
	/**
	 * 0 while the regular tab is shown and 1 for specials; refreshAfterConfigChange and
	 * jumpToIssue read it to restore the tab after a re-render.
	 */
	protected static int tab_selected = 0;
	
	/**
	 * processStoreMessages replaces this with a new receiver on each onResume, and onPause
	 * unregisters it, so store messages arrive only while the activity is resumed.
	 */
	protected BroadcastReceiver mReceiver;	

	/**
	 * Issue scroller; renderIssueScrollView rebinds it and leaves it null when the layout's view
	 * is not the viewer type expected for the orientation.
	 */
	protected IIssueViewer scrubber;
	/**
	 * InitialiseBannerAttachments sets these flags when at least one banner entry for that
	 * orientation has a non-empty url; they decide whether a banner shows in that orientation.
	 */
	public boolean showportbanner = false;
	public boolean showlandbanner = false;
	private ArrayList<Bannerdata> portBannerData = new ArrayList<Bannerdata>();
	private ArrayList<Bannerdata> landBannerData = new ArrayList<Bannerdata>();	
	public String typeAnimation;
	public double duration;
	/**
	 * True from ShowPageTask.onPreExecute until onActivityResult; while it is set,
	 * refreshAfterConfigChange does nothing.
	 */
	public Boolean openingPage = false;	
	public Handler loadIssuesFromServerHandler = null;
	/**
	 * True after showLeftButtonPanel and false after showRightButtonPanel; the Show* button
	 * helpers use it to hide the right-hand copy of a button while the left panel is in use.
	 */
	public boolean leftShowing = true;
	
	protected ImageButton downloadButton = null;
	protected ImageButton downloadButtonLeft = null;
	protected ImageButton pauseButton = null;
	protected ImageButton pauseButtonLeft = null;
	protected ImageButton viewButton = null;
	protected ImageButton viewButtonLeft = null;
	protected ImageButton buyButton = null;
	protected ImageButton buyButtonLeft = null;
	
	protected TextView buyButtonText = null;
	protected TextView buyButtonLeftText = null;
	protected ImageButton deleteButton = null;
	protected ImageButton deleteButtonLeft = null;
	protected ImageButton subscribeButton = null;	
	protected ImageButton loginButton = null;	
	protected ProgressBar progressBar = null;
	protected ProgressBar progressBarLeft = null;
	protected TextView progressTextLeft = null;
	protected TextView progressText = null;
	protected ViewGroup progBack = null;
	protected ViewGroup progBackLeft = null;
	protected LinearLayout tabs = null;
	protected ArrayList<View> tablist = new ArrayList<View>();
	
	/**
	 * Position in downloadCoverList of the cover being fetched; it is reset to 0 when the chain
	 * starts and ends, and DownloadCoverTask.onPostExecute advances it.
	 */
	private int downloadingCoversIndex = 0;
	/**
	 * Only the MSG_LOGGED_IN and MSG_LOGGED_OUT handlers change this; it picks the login button
	 * image and whether a click sends login or logout.
	 */
	private boolean loggedIn  = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Helper.oppLog(Log.DEBUG,"LIFECYCLE","onCreate Called");
		
		// The static handles are set and both flags reset, so a new instance starts its cover
		// chain at the beginning and is free to load from the server.
		storeContext = this;
		self = this;	
		downloadingCoversIndex = 0;
		loadingFromServer = false;
		// Only inflates the layout; view lookups and click wiring happen in InitializeUI, which
		// onResume calls.
		setContentView(R.layout.build13_store_layout);
    }
    

    /**
     * Writes the static selection only; callers render the issue separately, for example through
     * preRenderIssue.
     */
    public void setSelectedIssue(GPEdition issue)
    {
    	selectedIssue = issue;
    }

    /** The issues of the tab shown, those jumpToIssue can select; null before the store renders. */
    public static ArrayList<GPEdition> getSelectedList()
    {
    	return selectedlist;
    }
    
	// ------------------------------------------------------------------
	// onStart
	// ------------------------------------------------------------------
	@Override
	protected void onStart()
	{
		super.onStart();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE","onStart Called");
		BaseStoreControllerShowing = true;				
	}
	
	// ------------------------------------------------------------------
    // onConfigurationChanged
    // ------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    	Helper.oppLog(Log.DEBUG,"LIFECYCLE","onConfigurationChanged Called");
        // The layout is re-inflated for the new configuration, so every view field and click
        // listener must be rebuilt by InitializeUI; the banner animation stops because its old
        // view is discarded.
        setContentView(R.layout.build13_store_layout);
        BannerView.stopAnimating();
        InitializeUI();
        
        // The store refresh runs 500 ms later rather than straight away.
        configHandler.postDelayed(afterConfigTask, 500);
    }
    
	Handler configHandler = new Handler();	
	private Runnable afterConfigTask = new Runnable() {
		@Override
		public void run() 
		{
			// Removing pending copies of this runnable means two rotations within 500 ms produce
			// only one refresh: the first run cancels the second post.
			configHandler.removeCallbacks(this);
		    Helper.oppLog(Log.DEBUG,"LIFECYCLE","sendRefreshAfterConfigChange Called");
			Build13MessageHelper.sendRefreshAfterConfigChange();
			specialUICodeAfterConfig();
		}
	};     
	
	/**
	 * Subclass hook that runs after the delayed post-rotation refresh has been requested; empty
	 * here.
	 */
	protected void specialUICodeAfterConfig()
	{		
	}


	private void refreshAfterPublicationChange()
	{
		// Rebuilds the views for the new publication and requests a fresh server load, which
		// rebuilds the issue lists.
		InitializeUI();
		BaseStoreControllerShowing = true;
		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
	}	
	
	private void refreshAfterConfigChange()
	{		
	    Helper.oppLog(Log.DEBUG,"LIFECYCLE","refreshAfterConfigChange function Called");
	    // Skipped while an issue is opening, because ShowPageTask has emptied frontCoverList and
	    // the page viewer is about to start.
	    if(openingPage == false)
	    {		   
			int lastSelectedIssueID = selectedIssue == null ? -1 : selectedIssue.issueID;
			// The tab is saved first because preRenderStore redraws the tabs, and drawTabs calls
			// showAllIssues, which resets tab_selected to 0 and selects the first regular issue.
			int preConfig_tab_selected = tab_selected;		
			
			preRenderStore();
			Build13MessageHelper.sendRenderIssueScroller();
			
	        if(preConfig_tab_selected == 1)
	        {
	        	selectSpecialsTab();
	        	showSpecialIssues();
	        }
			
			// Restores the issue that was selected before the rebuild; if its ID is no longer in
			// selectedlist, or was -1, setSelectedIssueByID picks the first issue in the list.
			setSelectedIssueByID(lastSelectedIssueID);
			
        	// The scroller is null when renderIssueScrollView's cast failed, so moving it is
        	// skipped.
        	if(selectedIssue != null && scrubber != null)
        		scrubber.moveScrubberToIssue(selectedIssue);
		}
	}
	

	// ------------------------------------------------------------------
	// onStop
	// ------------------------------------------------------------------
	@Override  
	protected void onStop()
	{
		super.onStop();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE","onStop Called");
		BannerView.stopAnimating();
		BaseStoreControllerShowing = false;
	}
	
	// ------------------------------------------------------------------
	// onPause
	// ------------------------------------------------------------------
	@Override  
	protected void onPause()
	{
		super.onPause();
		Helper.oppLog(Log.INFO,"LIFECYCLE","onPause called");
		// Pairs with the registerReceiver call in onResume; mReceiver is the instance created
		// there.
		unregisterReceiver(mReceiver);
		BaseStoreControllerShowing = false;
		didPause = true;
	}
	
	// ------------------------------------------------------------------
	// onResume
	// ------------------------------------------------------------------
	@Override  protected void onResume()
	{
		super.onResume();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE","onResume Called");

		// processStoreMessages creates a fresh receiver and returns a filter for MSG_TYPE;
		// RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching it.
		IntentFilter intentFilter=processStoreMessages();
			    
		registerReceiver(mReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);

		loadIssuesFromServerHandler = new Handler();
		
        // Orientation is first handed back to the sensor and then fixed again by lockRotation,
        // both inside InitializeUI and below, when STORE_LOCK_ROTATION asks for a fixed
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);		
		
		InitializeUI();
		
		BaseStoreControllerShowing = true;
		refreshExternalSubscriptions();
		// Requests a server reload; the receiver's MSG_REFRESH_ISSUES_FROM_SERVER case handles
		// that message by calling loadIssuesFromServer.
		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
		lockRotation();
	}
	
	protected IntentFilter processStoreMessages()
	{
		IntentFilter intentFilter=new IntentFilter(MSG_TYPE);		
		mReceiver=new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				// A missing msg_type extra reads as -1; a value that matches no case is ignored.
				int msg_type=intent.getIntExtra("msg_type", -1);
					
				switch(msg_type)
				{
					case MessageTypes.MSG_STORE_REFRESH: 
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_REFRESH");
						refreshAfterConfigChange();						
						break;
					case MessageTypes.MSG_STORE_PURCHASE_UPDATED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_PURCHASE_UPDATED");
						buildIssueListDrawStore();
						break;
					case MessageTypes.MSG_STORE_PURCHASE_MADE:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_PURCHASE_MADE");
						onMessagePurchaseMade(intent);
						break;
					case MessageTypes.MSG_STORE_PURCHASE_REVOKED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_PURCHASE_REVOKED");
						onMessagePurchaseRevoked(intent);
						break;
					case MessageTypes.MSG_STORE_PURCHASES_RESTORED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_PURCHASES_RESTORED");
						updatePurchased();
						break;
					case MessageTypes.MSG_STORE_PRICES_UPDATED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_PRICES_UPDATED");
						updatePrices();
						break;
					case MessageTypes.MSG_STORE_DOWNLOAD_INITIALISING:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_DOWNLOAD_INITIALISING");
						onMessageDownloadInitialising(intent);
						break;
					case MessageTypes.MSG_STORE_DOWNLOAD_STARTED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_DOWNLOAD_STARTED");
						onMessageDownloadStarted(intent);
						break;
					case MessageTypes.MSG_STORE_DOWNLOAD_PROGRESS:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_DOWNLOAD_PROGRESS");
						onMessageDownloadProgress(intent);
						break;
					case MessageTypes.MSG_STORE_DOWNLOAD_FINISHED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_STORE_DOWNLOAD_FINISHED");
						onMessageStoreDownloadFinished(intent);
						break;
					case MessageTypes.MSG_TICKETEXPIRED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_TICKETEXPIRED");
						ticketExpired();
						break;
					case MessageTypes.MSG_LOGGED_OUT:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_LOGGED_OUT");
						loggedOut();
						break;
					case MessageTypes.MSG_SUBSCRIBE_BUTTON_CLICKED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_SUBSCRIBE_BUTTON_CLICKED");
						onSubscribeClicked();
						break;
					case MessageTypes.MSG_LOGGED_IN:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_LOGGED_IN");
						loggedIn();
						break;
					case MessageTypes.MSG_MAX_USERS_EXCEEDED:
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_MAX_USERS_EXCEEDED");
						maxUsersExceeded();
						break;
					case MessageTypes.MSG_RESTORE_PURCHASES:	
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_RESTORE_PURCHASES");
						BaseGPApplication.purchaseModule.restorePreviousPurchases();
						break;
						
					case MessageTypes.MSG_ISSUE_DOWNLOADED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_ISSUE_DOWNLOADED");
					}
					break;
					case MessageTypes.MSG_PROCESS_NEXT_COVER:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_PROCESS_NEXT_COVER");
						processNextDownloadingCovers();
						break;
					}
					case MessageTypes.MSG_REFRESH_AFTER_CONFIG_CHANGES:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_REFRESH_AFTER_CONFIG_CHANGES");
						refreshAfterConfigChange();	
					}
					break;
					case MessageTypes.MSG_REFRESH_AFTER_PUBLICATION_CHANGES:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_REFRESH_AFTER_PUBLICATION_CHANGES");
						refreshAfterPublicationChange();	
					}
					break;
					case MessageTypes.MSG_BUTTON_VIEW_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_VIEW_CLICKED");
						// Button messages carry the issue ID in "id"; each target method acts only
						// if that ID still equals the selected issue's ID, so a click for an issue
						// that is no longer selected does nothing.
						int issueid = intent.getIntExtra("id", -1);	
						viewIssue(issueid);
					}
					break;
					case MessageTypes.MSG_BUTTON_DELETE_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_DELETE_CLICKED");
						int issueid = intent.getIntExtra("id", -1);
						deleteIssue(issueid);
					}
					break;
					case MessageTypes.MSG_BUTTON_LOGIN_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_LOGIN_CLICKED");
						processLogin();
					}
					break;
					case MessageTypes.MSG_BUTTON_LOGOUT_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_LOGOUT_CLICKED");
						processLogout();
					}
					break;
					case MessageTypes.MSG_BUTTON_SUBSCRIBE_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_SUBSCRIBE_CLICKED");
						int issueid = intent.getIntExtra("id", -1);
						subscribeIssue(issueid);
					}
					break;
					case MessageTypes.MSG_BUTTON_DOWNLOAD_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_DOWNLOAD_CLICKED");
						int issueid = intent.getIntExtra("id", -1);
						downloadIssue(issueid);
					}
					break;
					case MessageTypes.MSG_BUTTON_PAUSE_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_PAUSE_CLICKED");
						int issueid = intent.getIntExtra("id", -1);
						pauseIssue(issueid);
					}
					break;
					case MessageTypes.MSG_BUTTON_BUY_CLICKED:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_BUTTON_BUY_CLICKED");
						int issueid = intent.getIntExtra("id", -1);
						buyIssue(issueid);
					}
					break;					
					case MessageTypes.MSG_RENDER_ISSUE_SCROLL_VIEWER:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_RENDER_ISSUE_SCROLL_VIEWER");
						renderIssueScrollView();
					}
					break;
					case MessageTypes.MSG_RENDER_BANNER:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_RENDER_BANNER");
						renderBanner();
					}
					break;
					case MessageTypes.MSG_JUMP_TO_ISSUE_ID:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_JUMP_TO_ISSUE_ID");
						int issueid = intent.getIntExtra("id", -1);
						setSelectedIssueByID(issueid);
					}
					break;
					case MessageTypes.MSG_CLEAR_SELECTED_ISSUE:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_CLEAR_SELECTED_ISSUE");
						setSelectedIssue(null);
					}
					break;		
					case MessageTypes.MSG_CLEAR_TEXT:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_CLEAR_TEXT");
						clearText();
					}
					break;		
					case MessageTypes.MSG_REFRESH_DESIGNERS_APP_BANNER:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG REFRESH DESIGNERS APP BANNER");
						refreshDesignersAppBanner();
					}
					break;
					case MessageTypes.MSG_REFRESH_ISSUES_FROM_SERVER:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_REFRESH_ISSUES_FROM_SERVER");
						loadIssuesFromServer();
					}
					break;
					case MessageTypes.MSG_JUMP_TO_FROM_SEARCH:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_JUMP_TO_FROM_SEARCH");
						// Search jumps use the "issue_id" extra rather than "id".
						int issueid = intent.getIntExtra("issue_id", -1);
						jumpToIssue(issueid);
					}
					break;	
					case MessageTypes.CLEAR_ISSUE_LISTS:
					{
						Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "CLEAR_ISSUE_LISTS");
						clearIssueLists();
					}
					break;	
				case MessageTypes.MSG_ISSUE_DELETED:
					Helper.oppLog(Log.DEBUG,"MSG RECEIVED", "MSG_ISSUE_DELETED RECEIVED");
					// After a delete, the whole list is reloaded from the server path rather than
					// patched in place.
					Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
					break;
				}
			}
		};
		
		return intentFilter;	
	}
	
	private void clearIssueLists()
	{
		Helper.oppLog(Log.DEBUG,"selectedlist","clearIssueLists - begin");
		// The shared lists are emptied in place; clearing selectedlist empties whichever of
		// frontCoverList or specials it points at, not a separate copy.
		downloadCoverList.clear();
		frontCoverList.clear();
		if(selectedlist != null)
			selectedlist.clear();
		specials.clear();
		setSelectedIssue(null);		
		Helper.oppLog(Log.DEBUG,"selectedlist","clearIssueLists - end");
	}

	
	private void jumpToIssue(int issueid)
	{
		// Searches only the current tab's list, so an ID missing from it does nothing. On a match,
		// the store is re-rendered the way refreshAfterConfigChange does it, restoring the tab and
		// then this issue.
		if(selectedlist !=null )
		{
			for(GPEdition ed:selectedlist)
			{
				if(ed.issueID == issueid)
				{
					setSelectedIssue(ed);						
					int preConfig_tab_selected = tab_selected;		
					
					preRenderStore();
					Build13MessageHelper.sendRenderIssueScroller();
					
		        	if(preConfig_tab_selected == 1)
		        	{
		        		selectSpecialsTab();
		        		showSpecialIssues();
		        	}	
		        	
					setSelectedIssueByID(ed.issueID);
					
		        	scrubber.moveScrubberToIssue(selectedIssue);
				}
			}
		}
	}
   

	protected void clearText()
	{
    	setIssueTitle("");
    	setIssueDescription("");
	}
    
    public void InitializeUI()
    {
    	// Inflation must come first: every findViewById below, and the view fields
    	// registerLayoutItems fills in, refer to this new layout.
    	setContentView(R.layout.build13_store_layout);
    	
    	lockRotation();
    	
    	hideButtonPanels();
    	setIssueDescription("");
    	setIssueTitle("");

    	hideUpdateBadge();
    	hideSpinner();
    	hideCoverProgress();
    	
    	// Views are looked up before wireButtons, which dereferences each button field; a subclass
    	// adds its own views in registerExtraUI.
    	registerExtraUI();
    	registerLayoutItems();
    	
    	wireButtons();
    	
    	// Uses the banner flags from the last banner load, so a banner reappears after rotation
    	// without the settings being parsed again.
    	ShowBannerInCorrectOrientation();
    }

    protected void registerExtraUI()
    {
    }
    
    protected void registerLayoutItems()
    {
    	// Most buttons exist twice, a plain one and a Left variant; each Hide and Show helper
    	// below updates both copies.
    	downloadButton = (ImageButton)findViewById(R.id.downloadbuttonB13);
    	downloadButtonLeft = (ImageButton)findViewById(R.id.downloadbuttonLeftB13);
    	pauseButton = (ImageButton)findViewById(R.id.pausebuttonB13);
    	pauseButtonLeft = (ImageButton)findViewById(R.id.pausebuttonLeftB13);
    	viewButton = (ImageButton)findViewById(R.id.viewbuttonB13);
    	viewButtonLeft = (ImageButton)findViewById(R.id.viewbuttonLeftB13);
    	buyButton = (ImageButton)findViewById(R.id.buybuttonB13);
    	buyButtonLeft = (ImageButton)findViewById(R.id.buybuttonLeftB13);
    	buyButtonText = (TextView)findViewById(R.id.buybuttonTextB13);
    	buyButtonLeftText = (TextView)findViewById(R.id.buybuttonLeftTextB13);
    	deleteButton = (ImageButton)findViewById(R.id.deletebuttonB13);
    	deleteButtonLeft = (ImageButton)findViewById(R.id.deletebuttonLeftB13);
    	
    	subscribeButton = (ImageButton)findViewById(R.id.subscribebuttonB13);
    	loginButton = (ImageButton)findViewById(R.id.loginbuttonB13);
    	progressBar  = (ProgressBar)findViewById(R.id.progressBar);
    	progressBarLeft  = (ProgressBar)findViewById(R.id.progressBarLeft);
    	progressTextLeft = (TextView)findViewById(R.id.progressTextLeft);
    	progressText = (TextView)findViewById(R.id.progressText);
    	progBack = (ViewGroup)findViewById(R.id.progBack);
    	progBackLeft = (ViewGroup)findViewById(R.id.progBackLeft); 
    	tabs = (LinearLayout)findViewById(R.id.tabs);
    	// Bound here only as IIssueViewer; renderIssueScrollView rebinds it as the
    	// orientation-specific viewer.
    	scrubber = (IIssueViewer)findViewById(R.id.newindexscroller); 
    }
    
    protected void wireButtons()
    {
    	// Both copies of each button call the same on*Clicked method, which only sends a message
    	// carrying the selected issue's ID.
    	downloadButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onDownloadClicked();
			}
		});
    	
	   	downloadButtonLeft.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				onDownloadClicked();
			}
		});

    	pauseButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onPauseClicked();
			}
		});
    	
    	pauseButtonLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onPauseClicked();
			}
		});
    	
    	viewButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onViewClicked();
			}
		});	

    	viewButtonLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onViewClicked();
			}
		});
    	
    	deleteButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onDeleteClicked();
			}
		});
    	
    	deleteButtonLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onDeleteClicked();
			}
		});
    	
    	subscribeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSubscribeClicked();
			}
		});    
    	
    	loginButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// One button serves both actions, chosen by the loggedIn state; renderLoginButton
				// keeps its image in step.
				if (loggedIn)
				{
					onLogoutClicked();
				}
				else
				{
					onLoginClicked();
				}
			}
		});  
    	
    	buyButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBuyClicked();
			}
		});
    	
    	buyButtonLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBuyClicked();
			}
		});
    }
    
    protected void buildIssueListDrawStore()
    {    	
	   	// Only one build runs at a time; the flag is set here, before the task exists, so any
	   	// later call is refused until onPostExecute clears it.
	   	if(DrawWindowThreadExecuting == false)
	   	{
	   		DrawWindowThreadExecuting = true;
	        
	   		// From Honeycomb on, plain execute() runs tasks one after another on a shared serial
	   		// executor, so the thread pool keeps this build from waiting behind other tasks.
	   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	   		{
	   			BuildIssueListTask buildTask = new BuildIssueListTask();      
	   			buildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
	   		}
	   		else
	   		{
	   			BuildIssueListTask buildTask = new BuildIssueListTask();      
	   			buildTask.execute((Void[])null);
	   		}    	
	    }
	   	else
	   	{
	   		Helper.oppLog(Log.ERROR,"buildIssueListStore","DrawWindowThreadExecuting==true so task not run");
	   	}
   }
   

   /**
    * Subclass hook run on the UI thread in BuildIssueListTask.onPreExecute, before the lists are
    * rebuilt; empty here.
    */
   protected void preBuildIssueList()
   {
	   
   }
   
   
   protected void postBuildIssueList()
   {
	   // The cover chain is started before the store renders; it advances by messages, so
	   // rendering does not wait for the downloads.
	   startDownloadingCovers();
	   preRenderStore();   
   }
   
   protected void BuildFrontCoverList()
   {
	   Helper.oppLog(Log.DEBUG,"selectedlist","BuildFrontCoverList - begin");
	   
	   // The selection is kept as an ID because the lists are rebuilt from the library's editions;
	   // the loop below re-selects the edition with the same ID.
	   int lastSelectedIssueID = selectedIssue == null ? -1 : selectedIssue.issueID;
	   
	   downloadCoverList.clear();
	   frontCoverList.clear();
	   specials.clear();
	   
	   selectedIssue= null;
	   
	    // Prices are wanted only when a purchase module exists and not all content is free; SKUs
	    // with no cached price are collected and requested in one batch at the end.
	    boolean wantPrices = false;
		
		if(BaseGPApplication.purchaseModule != null)
	    {
			if(BaseGPApplication.purchaseModule.isAllContentFree()== false)
				wantPrices = true;
			else
				wantPrices = false;
	    }
		
		ArrayList<String> skus = null;
		
		if(wantPrices)
			skus = new ArrayList<String>();
	   
		if(BaseGPApplication.library!=null)
	    {			
			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();	    
			// With no publications, or no issue list, the method returns with every list empty and
			// selectedIssue null, and no prices are requested.
			if(mypubs == null || mypubs.size() == 0)
				return;
			
	    	// Only the first publication's issues are shown.
	    	publicationList =  mypubs.get(0).getIssueList();    						
			if(publicationList==null) return;
			
			for(GPEdition ed:publicationList)
			{
				if(ed == null || CanShowIssue(ed)== false)
					continue;
				
				// Ownership can only set purchased to true here; an existing true flag is never
				// cleared by this loop.
				boolean owned = ownItem(ed);
				
				if(owned)
				{
					ed.purchased = owned;
				}
				
				//if item is not free and we need prices then get price					
				if(wantPrices && ed.productID!=null && ed.productID.length()>0 && ed.productID.equalsIgnoreCase("free") == false)
				{
					String currentPrice = BaseGPApplication.purchaseModule.getItemPrice(ed.productID);
					if(currentPrice == null || currentPrice.length() == 0)
						skus.add(ed.productID);				
				}						
				
				// Example: with last selected ID 9, issue 7 with productID "free" goes to
				// frontCoverList, while issue 9 with metadata {"special":"true"} and an unpriced
				// SKU goes to specials. Both go to downloadCoverList, issue 9 becomes
				// selectedIssue again, and its SKU is requested.
				if( isSpecial(ed) )
          		{
					specials.add(ed);
          		}
			    else
			    {
			    	frontCoverList.add(ed);
			    }
				
				if(lastSelectedIssueID ==  ed.issueID)
					selectedIssue = ed;
				
				downloadCoverList.add(ed);
			}				
		}
	    
	    if(wantPrices)
	    {
	    	if(skus != null && skus.size() >0)
	    		BaseGPApplication.purchaseModule.requestPrices(skus);
	    }
	    
	   Helper.oppLog(Log.DEBUG,"selectedlist","BuildFrontCoverList - end");
   }
       
   /**
    * True only when the metadata parses as a JSON object whose "special" value equals the string
    * "true". A JSON boolean true is read as a Boolean, which never equals that String; a missing
    * key or invalid JSON also gives false.
    */
   public  boolean isSpecial(GPEdition ed)
   {
	   Object special = null;
	   boolean result = false;
	   if (ed==null ||  ed.metadata == null || ed.metadata.length() == 0 || ed.metadata.equalsIgnoreCase("{}"))
	   {
		   return result;
	   }
	   
	   String meta = ed.metadata;
	   
	   try {
		   JSONObject obj = new JSONObject(meta);
		   special = obj.get("special");
		   if( special != null && special.equals("true"))
	    	   result = true;
		   
	   } catch (JSONException e) {
	    }   	   
	   return result;
   }
   
   /**
    * Returns the "description" entry of the metadata JSON, or "" for a null issue, invalid
    * metadata or a missing key.
    */
   public String getTextFromMetadata(GPEdition issue)
   {
	   String description = null;
	   if(issue == null)
		   return "";
	   
	   String meta = issue.metadata;
	   try {
		   JSONObject obj = new JSONObject(meta);
		   description = (String)obj.get("description");
		   
		   if(description == null) description = "";
		   
	   } catch (JSONException e) {
		   description = "";
	   }
	   return description;
   }
   
   protected void loadIssuesFromServer()
   {
	   // The guard is set in onPreExecute, which AsyncTask runs synchronously inside execute on
	   // this thread, so a call straight after this one is already skipped.
	   if(loadingFromServer == false)
	   {
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	{
	    		LoadIssuesFromServerTask loadIssuesTask = new LoadIssuesFromServerTask();      
	    		loadIssuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
	    	}
	    	else
	    	{
	    		LoadIssuesFromServerTask loadIssuesTask = new LoadIssuesFromServerTask();      
	    		loadIssuesTask.execute((Void[])null);
	    	}    	
	   }
   }
   
   protected void pauseIssue(int issueid)
   {
	   if(selectedIssue!=null && selectedIssue.issueID == issueid)
	   {
		   // Sets download state 5 on the edition and redraws the buttons, and setButtonState
		   // shows the download button for state 5.
		   selectedIssue.setDownloadState(5);
		   refreshDownloadState();
	   }
   }
   
   protected void viewIssue(int issueid)
   {
	   if(selectedIssue!=null && selectedIssue.issueID == issueid)
	   {
		   selectedIssue.setHasBeenRead();
		   if(selectedIssue!=null)
		   {
			   // An edition marked hasChanged first asks whether to fetch the update; otherwise it
			   // opens at once through the background ShowPageTask.
			   if(selectedIssue!=null && selectedIssue.hasChanged == true)
			   {
				   showUpdateIssueDialog(selectedIssue);
			   }
			   else
			   {
				   showPage(selectedIssue);
			   }
		   }			   
	   }
   }
   
   
   protected void downloadIssue(int issueid)
   {
	   if(selectedIssue!=null && selectedIssue.issueID == issueid)
	   {
		   // Downloads only when the app's reader can display the issue's supportedReaderVersion;
		   // this path skips the mobile-data prompt in checkConnectivityBeforeDownloadingIssue.
		   if(BaseGPApplication.checkIssueDataCanBeDisplayedByReader(selectedIssue.supportedReaderVersion))
		   {
			   startIssueDownload(selectedIssue,false);   
		   }
	   }
   }
   
   protected void subscribeIssue(int issueid)
   {
	   if(selectedIssue!=null && selectedIssue.issueID == issueid && BaseGPApplication.purchaseModule!=null)
	   {
		   BaseGPApplication.purchaseModule.displaySubsUI(this);
	   }
   }
   
   protected void buyIssue(int issueid)
   {
	   // Buying also requires the purchase module to report that purchases are possible; the SKU
	   // sent is the edition's productID.
	   if(selectedIssue!=null && selectedIssue.issueID == issueid && BaseGPApplication.purchaseModule!=null && BaseGPApplication.purchaseModule.canMakePurchases())
	   {
		   BaseGPApplication.purchaseModule.purchaseItem(selectedIssue.productID);    	
	   }
   }
   
   protected void deleteIssue(int issueid)
   {
	   if(selectedIssue!=null && selectedIssue.issueID == issueid)
	   {
		   // The issue is marked read before the confirmation dialog; the actual delete happens
		   // only on "Yes".
		   selectedIssue.setHasBeenRead();
		   showDeleteDialog(selectedIssue);
	   }
   }
   
   /**
    * Login and logout hooks for subclasses; both are empty here.
    */
   protected void processLogin()
   {
   }
   
   protected void processLogout()
   {
   }
   
   protected void refreshDownloadState()
   {
	   // Redraws the buttons from the selected issue's current download state; without a selection
	   // nothing changes.
	   if(selectedIssue!=null)      		
		   setButtonState(selectedIssue.getDownloadState());
   }
   
   
  protected void setButtonState(int downloadstate)
  {
		// Every button is hidden first, then the update badge, the optional subscribe and login
		// buttons and the buttons for this state are shown, so buttons from the previous state do
		// not linger.
		HideAll();
		
		showUpdateBadge();
		
		if(BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY)
	   		ShowButtonSubscribe();
		
		if(BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE)
			ShowButtonLogin();
		
		// States: 1 shows progress and pause, 5 shows download, and 3 shows view and delete. State
		// 0 shows download if the selected issue is owned, otherwise buy, and hides the cover
		// spinner; any other value shows the cover spinner.
		if(downloadstate == 1)
		{
			ShowProgress();
			ShowButtonPause();
		}
		else if(downloadstate == 5)
		{
			ShowButtonDownload();
		}
		else if(downloadstate == 3)
		{
			ShowButtonView();
			ShowButtonDelete();
		}
		else if(downloadstate == 0 || downloadstate == 5) 
		{
			if(ownItem(selectedIssue))
				ShowButtonDownload();
			else
				ShowButtonBuy();
			
			hideCoverProgress();
		}
		else
		{
			showCoverProgress();
		}
	}
	
	
    public void HideAll()
    {
	    // HideProgress already hides the background, bar and text; the three direct calls after
	    // the button calls repeat that.
	    HideProgress();
	    HideButtonDownload();
	    HideButtonBuy();
	    HideButtonView();
	    HideButtonDelete();
	    HideButtonPause();
	    HideProgressBack();
	    HideProgressBar();
	    HideProgressText();
	    HideButtonSubscribe();    
	    HideButtonLogin();
    }

    private void HideProgress()
    {
    	HideProgressBack();
    	HideProgressBar();
    	HideProgressText();
    }
    
    private void HideButtonDownload()
    {
    	downloadButton.setVisibility(View.INVISIBLE);
    	downloadButtonLeft.setVisibility(View.INVISIBLE);	
    }

    /**
     * Hides with INVISIBLE, which keeps the layout space; hideBuy uses GONE, which removes it.
     */
    private void HideButtonBuy()
    {
    	buyButton.setVisibility(View.INVISIBLE);
    	buyButtonText.setVisibility(View.INVISIBLE);	
    	buyButtonLeft.setVisibility(View.INVISIBLE);
    	buyButtonLeftText.setVisibility(View.INVISIBLE);	
    	buyButtonLeft.setVisibility(View.INVISIBLE);

    }

    private void HideButtonView()
    {
    	viewButton.setVisibility(View.INVISIBLE);
    	viewButtonLeft.setVisibility(View.INVISIBLE);
    }
    
    private void HideButtonDelete()
    {
    	deleteButton.setVisibility(View.INVISIBLE);
    	deleteButtonLeft.setVisibility(View.INVISIBLE);
    }
    
    private void HideButtonPause()
    {
    	pauseButton.setVisibility(View.INVISIBLE);
    	pauseButtonLeft.setVisibility(View.INVISIBLE);
    }

    private void HideButtonSubscribe()
    {
    	subscribeButton.setVisibility(View.INVISIBLE);
    }
    private void HideButtonLogin()
    {
    	loginButton.setVisibility(View.INVISIBLE);
    }
    
    private void HideProgressBack()
    {
    	progBack.setVisibility(View.INVISIBLE);
    	progBackLeft.setVisibility(View.INVISIBLE);	
    }
    
    private void HideProgressBar()
    {
    	progressBar.setVisibility(View.INVISIBLE);	
    	progressBarLeft.setVisibility(View.INVISIBLE);	
    }
    
    private void HideProgressText()
    {
    	progressText.setVisibility(View.INVISIBLE);
    	progressTextLeft.setVisibility(View.INVISIBLE);
    }
    
    private void ShowButtonBuy()
    {
    	showTheCorrectBuyButton();    	
   	
    }
    
    private void ShowButtonView()
    {
    	viewButton.setVisibility(View.VISIBLE);
    	viewButtonLeft.setVisibility(View.VISIBLE);	
    	// Both copies are made visible, then the right-hand copy is hidden again while the left
    	// panel is in use; when the right panel is in use, showRightButtonPanel has set the left
    	// panel to GONE.
    	if(leftShowing == true)
        	viewButton.setVisibility(View.INVISIBLE);
    }
    
    private void ShowButtonDownload()
    {
    	downloadButton.setVisibility(View.VISIBLE);
    	downloadButtonLeft.setVisibility(View.VISIBLE);
    	if(leftShowing == true)
        	downloadButton.setVisibility(View.INVISIBLE);

    }
    
    private void ShowButtonDelete()
    {
    	deleteButton.setVisibility(View.VISIBLE);
    	deleteButtonLeft.setVisibility(View.VISIBLE);
    	if(leftShowing == true)
        	deleteButton.setVisibility(View.INVISIBLE);
    }
    
    private void ShowButtonPause()
    {
    	pauseButton.setVisibility(View.VISIBLE);
    	pauseButtonLeft.setVisibility(View.VISIBLE);
    	if(leftShowing == true)
        	pauseButton.setVisibility(View.INVISIBLE);
    }
    
    private void ShowButtonSubscribe()
    {
    	subscribeButton.setVisibility(View.VISIBLE);
    }
    
    private void ShowButtonLogin()
    {
    	// The image is chosen before the button appears, so it never shows the wrong login state.
    	renderLoginButton();
    	loginButton.setVisibility(View.VISIBLE);
    }
    
    protected void renderLoginButton()
    {
    	if (loggedIn)
    	{
    		loginButton.setImageResource(R.drawable.store_buttons_logoff_selector);
    	}
    	else
    	{
    		loginButton.setImageResource(R.drawable.store_buttons_login_selector);
    	}
    	

    }
    
    private void ShowProgressBack()
    {
        
    	// Only one progress background is shown, on the side of the panel in use.
    	if(leftShowing == true)
    		progBackLeft.setVisibility(View.VISIBLE);
    	else
    		progBack.setVisibility(View.VISIBLE);
    }
    
    private void ShowProgressBar()
    {
		// The progress bars stay hidden while the "localtesting" preference is on; the progress
		// text still shows.
		Boolean designModeOn = PrefsHelper.getBooleanPref("localtesting", false);
		if(!designModeOn)
		{
			progressBar.setVisibility(View.VISIBLE);	
			progressBarLeft.setVisibility(View.VISIBLE);	
		}
    }
    
    private void ShowProgressText()
    {
    	progressText.setVisibility(View.VISIBLE);
    	progressTextLeft.setVisibility(View.VISIBLE);	

    }
    
    private void ShowProgress()
    {
    	ShowProgressBack();
	    ShowProgressBar();
	    ShowProgressText();
    }
    
    protected void showUpdateBadge()
    {
    	// The badge is reset to hidden and shown again only for a selected issue with hasChanged
    	// set, and only when online unless ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE is false.
    	ImageView updatebadge = (ImageView)findViewById(R.id.updatebadge);
    	if(updatebadge != null)
    		updatebadge.setVisibility(View.INVISIBLE);
    	
    	//if online or ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE is false
    	if(BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE == false || ConnectivityHelper.isConnected() == true)
    	{
    		if(updatebadge != null && selectedIssue != null && selectedIssue.hasChanged == true)
    		{
    			updatebadge.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    public void lockRotation()
    {       
       // -1 leaves rotation free, 1 locks portrait and 0 locks landscape; any other value leaves
       // the current request unchanged. From API 18 the user-aware constants are used, and older
       // releases get the fixed ones.
       if(BaseGPApplication.STORE_LOCK_ROTATION == -1)
    	   return;
       
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
 	       if(BaseGPApplication.STORE_LOCK_ROTATION == 1)
 	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
 	        else if(BaseGPApplication.STORE_LOCK_ROTATION == 0)
 	    	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
		else
		{
 	       if(BaseGPApplication.STORE_LOCK_ROTATION == 1)
 	    	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 	        else if(BaseGPApplication.STORE_LOCK_ROTATION == 0)
 	    	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}			
    }

    protected void setIssuePurchasedState(GPEdition issue)
    {
    	// After a purchase, the buy buttons are removed and the download starts straight away,
    	// without the mobile-data prompt.
    	hideBuy();
    	startIssueDownload(issue,false);
    }
    
    /**
     * Subclass hook for showing an edition's price; empty here.
     */
    protected void setPriceText(GPEdition issue)
    {
    }
    
    protected void setTextBuyButton(String text)
    {
		buyButtonLeftText.setText(text);
		buyButtonText.setText(text);
		buyButtonText.setTextColor(Color.WHITE);
		buyButtonLeftText.setTextColor(Color.WHITE);
    }
    
	public void setPurchased(String productid,boolean purchased)
	{
		if(publicationList != null)
		{		    
			Helper.oppLog(Log.INFO,"oppInAppNotify","setPurchased: sku = " + productid +  (purchased ? " purchased = YES" : " purchased = NO"));
			
			for (GPEdition ed : publicationList) 
			{
				if(ed != null)
				{
					// SKUs match without regard to case, and only the first matching edition is
					// updated because of the break.
					if((ed.getProductID().toLowerCase(Locale.UK)).equals(productid.toLowerCase()))
					{
						Helper.oppLog(Log.INFO,"oppInAppNotify","setPurchased: matched = " + ed.getProductID() + ", Issue = " + ed.getName() );
						ed.purchased = purchased;				 
						break;				 
					}	
				}
			}
			
			if(selectedIssue!=null)
			{
				// The selected issue is checked separately so its buttons react at once: a
				// purchase starts its download, and a revocation brings back the buy button.
				if((selectedIssue.productID.toLowerCase(Locale.UK)).equals(productid.toLowerCase()))
				{
					Helper.oppLog(Log.INFO,"oppInAppNotify","setPurchased: gallery = " + selectedIssue.productID );
					if(purchased)
					{						
						setIssuePurchasedState(selectedIssue);
					}
					else
					{
						 showBuy();
					}
				}
			}
		}
	}
	
	public void updatePurchased()
	{
		if(publicationList != null)
		{
			 for (GPEdition ed : publicationList) 
			 {
				 if(ed != null)
				 {
					 ed.purchased = ownItem(ed);				
					 // With no selected issue, the method returns here after updating only this
					 // first non-null edition.
					 if(selectedIssue == null)
					 {
						 showBuy();
						 return;
					 }	
					 
					 if(selectedIssue.issueID == ed.issueID)
					 {
						 if(ed.purchased)
						 {
							 hideBuy();
						 }
						 else
						 {
							 showBuy();
						 }
					 }					 
				 }
			 }
		}
	}
	
	public void updatePrices()
	{
		// Runs when prices arrive. It recomputes ownership for every edition and, for an unowned
		// paid selected issue, shows the buy button and calls the setPriceText hook.
		if(BaseGPApplication.purchaseModule != null && publicationList != null)
		{
			for (GPEdition ed : publicationList)
			{
				if(ed != null)
				{
					ed.purchased = ownItem(ed);
					
					if(selectedIssue!=null &&  selectedIssue.issueID == ed.issueID && BaseGPApplication.purchaseModule != null)
					{
						if(ed.purchased == false)
						{
							if( ed.productID != null && ed.productID.length() != 0 && ed.productID.equalsIgnoreCase("free") == false)
							{
								showBuy();
								setPriceText(selectedIssue);
							}	
						}						
					}
				}
			}
		}			
	}

	public boolean ownItem(GPEdition ed)
	{
		// Checks run in order: null edition gives false; then an empty or "FREE" productID (any
		// case), no purchase module, all content free, a purchase by SKU and date, and a purchase
		// by edition. The first check that holds returns true.
		if(ed==null )
			return false;
		
		if( ed.productID == null || ed.productID.length() == 0 || ed.productID.equalsIgnoreCase("FREE"))
			return true;
		
		if(BaseGPApplication.purchaseModule == null)
			return true; //no purchase module, so everything is treated as owned
		
		if(BaseGPApplication.purchaseModule.isAllContentFree() == true)
			return true;
		
		if(BaseGPApplication.purchaseModule.isItemPurchased(ed.productID,ed.date) == true)
			return true;
		
		if(BaseGPApplication.purchaseModule.isItemPurchased(ed) == true)
			return true;

    	return false;
	}
	
    // ------------------------------------------------------------------
    // hideUpdateBadge
    // ------------------------------------------------------------------
    protected void hideUpdateBadge()
    {
    	ImageView updatebadge = (ImageView)findViewById(R.id.updatebadge);
    	if(updatebadge != null)
    	{
    		updatebadge.setVisibility(View.INVISIBLE);
    	}
    }
    protected void hideCoverProgress()
    {
    	ProgressBar busySpinner = (ProgressBar)findViewById(R.id.coverProgress);
    	if(busySpinner != null)
    	{
    		busySpinner.setVisibility(View.INVISIBLE);
    	}
    }
    
    protected void showCoverProgress()
    {
    	ProgressBar busySpinner = (ProgressBar)findViewById(R.id.coverProgress);
    	if(busySpinner != null)
    	{
    		busySpinner.setVisibility(View.VISIBLE);
    	}
    }
    
    protected void hideBuy()
    {
		// GONE removes the buy buttons from the layout entirely, unlike the INVISIBLE used by
		// HideButtonBuy.
		buyButtonLeft.setVisibility(View.GONE);
    	
		buyButton.setVisibility(View.GONE);
    	
		buyButtonLeftText.setVisibility(View.GONE);
    	
		buyButtonText.setVisibility(View.GONE);
    }
    
    protected boolean isLeftShowing()
    {
    	
    	// Reads the panel's actual visibility, whereas the leftShowing field records the panel
    	// chosen last.
    	int vis = findViewById(R.id.left_button_placeholder).getVisibility();
    	return vis ==View.VISIBLE;    	
    }
    
    
    protected void showBuy()
    {
    	if (selectedIssue == null) 
    		return;
    	
	    // No buy button for an issue in state 3, which setButtonState shows with view and delete
	    // instead.
	    if(selectedIssue != null && selectedIssue.getDownloadState() != 3)
	    {
	    	showTheCorrectBuyButton();
	    }
    }
    
    protected void showTheCorrectBuyButton()
    {
    	// Exactly one buy button and its text are visible: the left copy while the left panel is
    	// in use, otherwise the right one.
    	if(leftShowing == true)
    	{
    		buyButtonLeft.setVisibility(View.VISIBLE);
        	buyButton.setVisibility(View.INVISIBLE);
        	buyButtonText.setVisibility(View.INVISIBLE);	
        	buyButtonLeftText.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		buyButton.setVisibility(View.VISIBLE);
    		buyButtonLeft.setVisibility(View.INVISIBLE);
        	buyButtonText.setVisibility(View.VISIBLE);	
        	buyButtonLeftText.setVisibility(View.INVISIBLE);
    	}
    	
    }
    
    public void showSpinner()
    {
    	ProgressBar busySpinner = (ProgressBar)findViewById(R.id.myspinner);
    	if(busySpinner != null)
    	{
    		busySpinner.setVisibility(View.VISIBLE);
    	}
    }

    protected void hideSpinner()
    {
    	ProgressBar busySpinner = (ProgressBar)findViewById(R.id.myspinner);
    	if(busySpinner != null)
    	{
    		busySpinner.setVisibility(View.INVISIBLE);
    	}
    }
  
    protected void refreshDesignersAppBanner()
	  {
		  // Chooses one of four top-bar images from the "localtesting" preference and the real
		  // orientation; a layout without topBar only logs.
		  ImageView topBar = (ImageView)findViewById(R.id.topBar);
		
		  if(topBar == null) Helper.oppLog(Log.DEBUG,"refreshDesignersAppBanner","top bar not found in layout");
		
		  else
		  {
			  topBar.setVisibility(View.VISIBLE);
				
				Boolean designModeOn = PrefsHelper.getBooleanPref("localtesting", false);
				if(designModeOn)
				{
					if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
					{
						topBar.setImageDrawable(getResources().getDrawable(R.drawable.designerl));
					}
					else
					{
						topBar.setImageDrawable(getResources().getDrawable(R.drawable.designerp));
					}
				}
				else
				{
					if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
					{
						topBar.setImageDrawable(getResources().getDrawable(R.drawable.productionl));
					}
					else
					{
						topBar.setImageDrawable(getResources().getDrawable(R.drawable.productionp));
					}
				}	
			}
	   }
    
    /**
     * Show or hide the top bar
     * @param show true to show the top bar, false to hide it
     */
    public void ShowHideTopBar(boolean show)
    {
    	ImageView topbar = (ImageView)findViewById(R.id.topBar);
    	if(topbar!=null)
    	{
    		// GONE rather than INVISIBLE, so a hidden top bar gives its space to the banner.
    		int show_hide = show ? View.VISIBLE : View.GONE;
    		topbar.setVisibility(show_hide);
    	}
    }
    

    protected void showDeleteDialog(final GPEdition issue)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		builder.setMessage("Delete Issue. Are you sure you want to delete " + GeneralHelper.cleanName(issue.getName()) +"?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   // The subclass hook runs before DeleteTask starts, while the issue's files
		        	   // still exist.
		        	   onBeforeIssueDelete(issue);
		        	   deleteIssue(issue);
		        	   dialog.cancel();
		           }	        	   
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
		   
    }
    
    protected void onBeforeIssueDelete( final GPEdition issue )
    {
    	//Override to carry out work before the issue is deleted.
    }
    
	@Override
	public void onBackPressed() 
	{

		// Back does not leave at once: a translucent confirmation dialog appears, and only its yes
		// button finishes the activity.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setContentView(R.layout.are_you_sure);
		
		Button yesbtn = (Button)dialog.findViewById(R.id.orangeyes);
	
		
		yesbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();				
				// The main menu's splash flag is cleared before the store finishes.
				BaseMainMenu.SPLASH_SHOWN = false;
				finish();
			}
		});
		
		
		Button nobtn = (Button)dialog.findViewById(R.id.orangeno);
		
		nobtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				dialog.cancel();
			}
		});
		
		dialog.show();	  				  	
	}
   
    /// --------------------------------------------------------
    /// If only on mobile data, ask before downloading
    /// If disconnected, show no connectivity
    /// Otherwise, just download
	/// --------------------------------------------------------
	protected void checkConnectivityBeforeDownloadingIssue(final GPEdition issue,final boolean isUpdate) 
	{		
		
		// Called from the update dialog; isUpdate is passed unchanged to startIssueDownload.
		if(ConnectivityHelper.checkCanDownload())
		{
			if(ConnectivityHelper.ifJustOn3g())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    
				builder.setMessage("No Wi-Fi network detected, Would you like to use your mobile carrier data to download this issue?")
				       .setCancelable(true)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				    		   startIssueDownload(issue,isUpdate);
				    		   dialog.cancel();
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				
				AlertDialog alert = builder.create();
				alert.show();				    
			}
			else
			{   			  
				startIssueDownload(issue,isUpdate); 
			}
		}
		else
		{
			AlertHelper.showAlert(this,"You need to connect to a network to download content");
		}         
	}
	
	
	/// --------------------------------------------------------
    /// going to download issue
	/// --------------------------------------------------------
	protected void startIssueDownload(GPEdition issue,boolean isUpdate)
	{
		int dstate = issue.getDownloadState();
					           
		// A new Downloader starts only from states 0, 5 or 3; any other state, such as 1, is
		// ignored so a repeated tap does not start a second download.
		if(dstate == 0 || dstate == 5 || dstate == 3)
		{
			Downloader down = new Downloader();
			down.startIssueDownload(issue, isUpdate);
			showQeueing();
		}	  		
	}
	
	
	/// --------------------------------------------------------
    /// show queuing progress text
	/// --------------------------------------------------------
	protected void showQeueing()
	{
		// Only the bars and text are shown, not their background; later progress messages for the
		// selected issue replace the queuing text.
		ShowProgressBar();					
		ShowProgressText();
		setProgressText("Queuing.....");
	}
	
	// ------------------------------------------------------------------
	// StartPageView
	// ------------------------------------------------------------------
	protected void StartPageView()
	{
		Intent pageView = new Intent(this, BasePageViewController.class);
		pageView.putExtra("caller", "store");
		// Started for a result so onActivityResult can clear openingPage and rebuild the store
		// when the viewer returns.
		startActivityForResult(pageView,0);
	}
	
	protected void showPage(GPEdition issue)
	{
	    ShowPageTask task = new ShowPageTask();
	    task.issue = issue;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {    	
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
        }
        else
        {
            task.execute((Void[])null);
        }    
	}
	
	public class ShowPageTask extends AsyncTask<Void, Void, Void>
	{
		public GPEdition issue = null;
		@Override
		protected void onPreExecute()
		{
			// Marks an opening in progress so configuration refreshes are skipped, and empties
			// frontCoverList; onActivityResult rebuilds the lists when the viewer returns
			// RESULT_OK.
			openingPage = true;
			frontCoverList.clear();
			BannerView.stopAnimating();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... unused) 
		{
	 		// The issue is loaded into the reader manager off the UI thread before the viewer
	 		// activity starts.
	 		BaseGPApplication.getReaderManager().loadIssue(issue);
			return(null);
		}
		
	    @Override
	    protected void onPostExecute(Void result) 
	    {
			StartPageView();
			// Orientation goes back to sensor control once the viewer has been launched.
			unlockOrientation();
			super.onPostExecute(result);
	    }
	}
	
	public void unlockOrientation()
	{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
    
	public void showUpdateIssueDialog(final GPEdition issue)
    {
    	// The issue becomes the selection before the dialog, so download messages for it update
    	// the store's buttons.
    	setSelectedIssue(issue);
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		builder.setMessage("Some changes are available for this edition, would you like to update?").setTitle("New issue updates")
		.setCancelable(true)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) 
			   {
				   // "Yes" downloads the update through the connectivity check, and "No" opens the
				   // copy already on the device.
				   checkConnectivityBeforeDownloadingIssue(issue,true);
				   dialog.cancel();
			   }
		   })
		   .setNegativeButton("No", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
					showPage(issue);
					dialog.cancel();
			   }
		   });
		
		AlertDialog alert = builder.create();
		alert.show();
    
    }
	
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		// Any result ends the opening state; only RESULT_OK rebuilds the lists that ShowPageTask
		// emptied, and clears didPause.
		openingPage = false;
		
       if(resultCode == Activity.RESULT_OK)
       {
       		buildIssueListDrawStore();		
       		didPause = false;
       }
	}
	
	protected boolean CanShowIssue(GPEdition issue)	
	{
		// Filter applied to each edition in BuildFrontCoverList; it returns Constants.YES here,
		// and a subclass can hide editions by overriding it.
		return Constants.YES;
	}
	
	protected void onMessagePurchaseMade(Intent intent)
	{
	  	Helper.oppLog(Log.DEBUG,"onMessagePurchaseMade:basestore","Called");
		// Purchase and revoke messages carry the SKU in "msg_sku"; a message without it is
		// ignored.
		String extraSKU = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO,"oppInAppNotify","onMessagePurchaseMade: sku = " + extraSKU);
		
		if( extraSKU != null)
		{
		    setPurchased(extraSKU, true);
		}
  	}
	
	protected void onMessagePurchaseRevoked(Intent intent)
	{
	  	Helper.oppLog(Log.DEBUG,"onMessagePurchaseRevoked:basestore","Called");
		String extraSKU = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO,"oppInAppNotify","onMessagePurchaseRevoked: sku = " + extraSKU);
		
		if( extraSKU != null)
		{
		    setPurchased(extraSKU, false);
		}
	}
	
	protected void onMessageDownloadInitialising(Intent intent)
	{
	  	Helper.oppLog(Log.DEBUG,"onMessageDownloadInit:basestore","Called");
		
		// Download messages carry the edition ID in "msg_edition"; only messages for the selected
		// issue touch the buttons or progress views.
		int editionID = intent.getIntExtra("msg_edition", -1);
		
		if(selectedIssue!=null && selectedIssue.issueID == editionID)
		{
			refreshDownloadState();
		}
	}
	
	protected void onMessageDownloadStarted(Intent intent)
	{
		Helper.oppLog(Log.DEBUG,"onMessageDownloadStarted:basestore","Called");
		
		int editionID = intent.getIntExtra("msg_edition", -1);
		
		if(selectedIssue!=null && selectedIssue.issueID == editionID)
		{
			ShowProgressBar();			
			refreshDownloadState();			
		}
	}
	
	protected void onMessageDownloadProgress(Intent intent)
	{
		int editionID = intent.getIntExtra("msg_edition", -1);
		
		if(selectedIssue!=null && selectedIssue.issueID == editionID)
		{
			// A missing progress value reads as 0, and both bars and both texts are updated
			// together.
			int currentprogress = intent.getIntExtra("msg_progress_value", 0);
			String progressmsg = intent.getStringExtra("msg_progress_text");
			
			setProgressBar(currentprogress);
			setProgressText(progressmsg);	
		}		
	}
	
	private void setProgressBar(int currentProgress) {
		this.progressBar.setProgress(currentProgress);
		this.progressBarLeft.setProgress(currentProgress);
	}

	private void setProgressText(String progressMessage) {
		this.progressText.setText(progressMessage);
		this.progressTextLeft.setText(progressMessage);
	}
	
	protected void onMessageStoreDownloadFinished(Intent intent)
	{
	  	int editionID = intent.getIntExtra("msg_edition", -1);
	  	if(selectedIssue!=null && selectedIssue.issueID == editionID)
	  	{
	  		// The buttons are redrawn first, then the issueDownloaded hook runs; it only logs
	  		// here.
	  		refreshDownloadState();
	  		issueDownloaded(editionID);
	  	}
	}
	
	protected void issueDownloaded(int issueid)
	{
		Helper.oppLog(Log.DEBUG,"issueDownloaded","issue Download stub called");
	}
	
	protected void refreshExternalSubscriptions()
	{
		// Only purchase modules that report external subscription support are asked to refresh
		// them.
		if(BaseGPApplication.purchaseModule!=null)
		{
			if(BaseGPApplication.purchaseModule.supportsExternalSubscriptions())
			{
				BaseGPApplication.purchaseModule.refreshExternalSubscription();
			}
		}
	}
	
	
	/////////////////////////////////////
	///button clicks
	///////////////////////////////////
	
	protected void onBuyClicked()
	{
		// Each click sends a message with the selected issue's ID instead of acting directly, and
		// the receiver's matching case checks that ID against the selection again.
		Build13MessageHelper.sendButtonBuyClicked(selectedIssue.issueID);
	}
	
	protected void onDownloadClicked()
	{	
		Build13MessageHelper.sendButtonDownloadClicked(selectedIssue.issueID);
	}
	
	protected void onPauseClicked()
	{
		Build13MessageHelper.sendButtonPauseClicked(selectedIssue.issueID);
	}
	
	protected void onViewClicked()
	{
		Build13MessageHelper.sendButtonViewClicked(selectedIssue.issueID);
	}
	
	protected void onDeleteClicked()
	{
		Build13MessageHelper.sendButtonDeleteClicked(selectedIssue.issueID);
	}
	
	protected void onSubscribeClicked()
	{
		Build13MessageHelper.sendButtonSubscribeClicked(selectedIssue.issueID);
	}
	
	protected void onLoginClicked()
	{
		Build13MessageHelper.sendButtonLoginClicked(selectedIssue.issueID);
	}
	
	protected void onLogoutClicked()
	{
		Build13MessageHelper.sendButtonLogoutClicked(selectedIssue.issueID);
	}
	
	protected void loggedOut()
	{	
		// The flag changes before the image is redrawn, so renderLoginButton picks the image for
		// the new state.
		loggedIn = false;
		renderLoginButton();
	}

	protected void maxUsersExceeded()
	{
		
	}
	
	protected void loggedIn()
	{
		loggedIn = true;
		renderLoginButton();
	}
	
	protected void ticketExpired()
	{
		
	}
	
	
	/////////////////
	//Banner code
	////////////////
	
	protected void renderBanner()
	{
		BannerView banner = (BannerView)findViewById(R.id.overbanner);
		if(banner != null)
		{
			// The banner settings are parsed again and the attachments mapped. The banner becomes
			// visible whenever the settings load, but it is initialised and the top bar hidden
			// only when the current orientation has a banner entry with a file.
			boolean result = processBannerJSON();
			if(result)
			{
				banner.setVisibility(View.VISIBLE);
				InitialiseBannerAttachments();
				
				if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner)
				{
					ShowHideTopBar(false);
					banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
				}
				else if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner)
				{
					ShowHideTopBar(false);
					banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
				}
			}
		}
	}
	
	public void hideBanner()
	{
		BannerView banner = (BannerView)findViewById(R.id.overbanner);
		if(banner != null)
		{
			banner.setVisibility(View.GONE);
		}
		// The top bar comes back whether or not a banner view exists.
		ShowHideTopBar(true);
	}
	
	public void showBanner()
	{
		BannerView banner = (BannerView)findViewById(R.id.overbanner);
		if(banner != null)
		{
			banner.setVisibility(View.VISIBLE);
			banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
			ShowHideTopBar(false);
		}
	}
	
	public boolean processBannerJSON()
	{
		// False when banners are disabled or no settings are stored; otherwise it reads the
		// animation type and duration and fills both entry lists through BannerHelper.
		if(BaseGPApplication.ALLOW_BANNERS == false)
			return false;
		
		String json = BannerHelper.LoadBannerSettings();
		if(json == null || json.length() == 0)
			return false;
		
		JSONObject jsonObj = JSONUtils.getJSONObject(json);
		typeAnimation = JSONUtils.getJSONString(jsonObj, "typeAnimation");
		duration = JSONUtils.getJSONDouble(jsonObj, "duration");
		BannerHelper.buildbannerArrays(jsonObj, portBannerData, "portraitBanners");
		BannerHelper.buildbannerArrays(jsonObj, landBannerData, "landscapeBanners");
		return true;
	}
	
	public void InitialiseBannerAttachments()
	{
		// Uses the first publication's attachments to set each banner entry's file, then derives
		// the show flags from whether any entry now has one.
		if(BaseGPApplication.library.getPubList() != null && BaseGPApplication.library.getPubList().size() > 0)
		{
			initialiseAttachements(BaseGPApplication.library.getPubList().get(0).attachmentsList);
			showportbanner = ContainsAttachments(portBannerData);
			showlandbanner = ContainsAttachments(landBannerData);
		}
	}
	
	public void ShowBannerInCorrectOrientation()
	{
		BannerView banner = (BannerView)findViewById(R.id.overbanner);
		// A missing banner view is only logged; showBanner itself does nothing without the view.
		if(banner == null)
		{
			Helper.oppLog(Log.DEBUG,"banner","Please check the banner has been added to the xml for the gallery layout view");
		}
		
		if((BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner)
				|| (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner))
		{
			showBanner();
		}
	}
	
	public void InitBanner()
	{
		boolean result = processBannerJSON();
		if(result)
		{
			InitialiseBannerAttachments();
			ShowBannerInCorrectOrientation();
		}
	}
	
	public boolean ContainsAttachments(ArrayList<Bannerdata> data)
	{
		// True when any entry has a non-empty url; an empty or null list gives false.
		if(data == null || data.size() == 0)
			return false;
		
		for(Bannerdata d : data)
		{
			if(d.url != null && d.url.length() > 0)
				return true;
		}
		return false;
	}
	
	public void initialiseAttachements(ArrayList<GPAttachment> attachmentsList)
	{
		boolean changed = false;
		for(GPAttachment newAtt : attachmentsList)
		{
			//attachments not yet expirable are marked so, and the library is saved afterwards
			if(!newAtt.expirable)
			{
				newAtt.expirable = true;
				changed = true;
			}
			
			// Example: "banner_L1.png" with ID 12 contains "banner", "png" and "_L", so the
			// landscape entry whose attachement_id is 12 gets that file name. A name without "_L"
			// goes to the portrait list, and an ID with no entry is ignored.
			if(newAtt.filename.contains("banner") && (newAtt.filename.contains("jpg") || newAtt.filename.contains("png")))
			{
				if(isLandscape(newAtt.filename))
					AddToLList(newAtt.filename, newAtt.attachmentID);
				else
					AddToPList(newAtt.filename, newAtt.attachmentID);
			}
		}
		
		if(changed)
		{
			// The library is saved off the UI thread, and only when at least one attachment was
			// newly marked expirable.
			new SaveLibraryTask().execute((Void[])null);
		}
	}
	
	public void AddToPList(String path, int attachmentid)
	{
		for(int i = 0; i < portBannerData.size(); i++)
		{
			if(portBannerData.get(i).attachement_id == attachmentid)
			{
				portBannerData.get(i).url = path;
				break;
			}
		}
	}
	
	public void AddToLList(String path, int attachmentid)
	{
		for(int i = 0; i < landBannerData.size(); i++)
		{
			if(landBannerData.get(i).attachement_id == attachmentid)
			{
				landBannerData.get(i).url = path;
				break;
			}
		}
	}
	
	public boolean isLandscape(String name)
	{
		return name.contains("_L");
	}
	
	public void deleteIssue(GPEdition ed)
	{
		// The delete runs in DeleteTask; the confirmation dialog has already been shown by
		// showDeleteDialog.
		DeleteTask deltask = new DeleteTask(ed);
		deltask.execute((Void[])null);
	}
	
	
	/////////////////
	//Render code for covers
	////////////////

	public class DownloadCoverTask extends AsyncTask<Void, Void, Void> 
	{ 
		public GPEdition ed;
		public String fileName;
		public String coverUrl = "";
		public  Boolean coverDownloaded = false;
		/**
		 * True for cover-chain tasks, whose onPostExecute then advances the chain; false fetches a
		 * single cover.
		 */
		public Boolean processNext = false;  
			          
		@Override 
		protected void onPreExecute() 
		{ 
			super.onPreExecute();  
		} 
			      
		@Override 
		protected Void doInBackground(Void... args) 
		{	
			//see if we have the downloaded file
			if(FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fileName,true) == false)
			{
				//else download if not found
				coverUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fileName,ed.getPath(), ed.getPubID(), ed.getIssueID());
				Helper.oppLog(Log.DEBUG,"DownloadCoverTask","Downloading... " + coverUrl);
				FileUtilities.FileToStorage(coverUrl, ed._getIssueFolder(), fileName, null, false);
				
				// A failed fetch still ends normally, so onPostExecute advances the chain either
				// way.
				if( FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(),fileName,true) == true)
				{
					coverDownloaded = true;
				}
			}
			else
			{
				coverDownloaded = true;
				Helper.oppLog(Log.DEBUG,"DownloadCoverTask","File Exists" + ed._getIssueFolder() + fileName);
			}	
			
			return(null);	    
		} 
		        
		@Override 
		protected void onPostExecute(Void unused) 
		{
			// Only the selected issue's cover is redrawn; other covers render when they are
			// selected.
			refreshCover(ed);	
			
			if(processNext == true)
			{
				// The next cover is requested by message only after this one finishes, so covers
				// download one at a time in downloadCoverList order.
				downloadingCoversIndex++;
				Build13MessageHelper.sendProcessNextCoverMessage();
			}
		} 		
	}
	
	protected void startDownloadingCovers()
	{
		Helper.oppLog(Log.DEBUG,"startDownloadingCovers","Function Called");
		downloadingCoversIndex = 0;
		Build13MessageHelper.sendProcessNextCoverMessage();
	}
	
	protected void processNextDownloadingCovers()
	{

		// Past the end of the list, including for an empty list, the chain ends and asks for the
		// scroller and banner to render.
		if(downloadingCoversIndex>= downloadCoverList.size())
		{
			endDownloadingCovers(); 
			return;
		}

		GPEdition ed = downloadCoverList.get(downloadingCoversIndex);
		
		processCover(ed,true);
		
	}
	
	protected void processCover(GPEdition ed,boolean processAll)
	{
		DownloadCoverTask coverTask = new DownloadCoverTask();
		coverTask.ed = ed;
		coverTask.processNext = processAll;
		// The cover's file name depends on the orientation, through Build13Helper.
		coverTask.fileName = Build13Helper.getFileNameFromOrientation(ed);
		coverTask.execute((Void[])null); 
	}
	
	protected void endDownloadingCovers()
	{
		// The index returns to 0 so a later chain starts from the first cover.
		downloadingCoversIndex = 0;
		Helper.oppLog(Log.DEBUG,"endDownloadingCovers","Function Called");
		
		Build13MessageHelper.sendRenderIssueScroller();
		Build13MessageHelper.sendRenderBanner();
	}
    
    protected void refreshCover(GPEdition issue)
    {
    	if(selectedIssue!=null && issue!=null && selectedIssue.issueID == issue.issueID)
    	{
         	renderLatestImage(issue);
    	}
    }
	
	private void setSelectedIssueByID(int issueid)
	{		
		GPEdition ed = getIssueByID(issueid);
		
		// An unknown ID, including -1, falls back to the first issue of the current tab; with an
		// empty or null list, the selection is left unchanged.
		if(ed == null && selectedlist != null && selectedlist.size() > 0)
		{
			ed = selectedlist.get(0);
		}
		
		if(ed != null)
		{
			setSelectedIssue(ed);	
			preRenderIssue(ed);
		}
	}
	
	
	protected GPEdition getIssueByID(int issueid)
	{
		// Searches only the current tab's list, not every issue.
		if(selectedlist!=null)
			for(GPEdition edition:selectedlist)
			{
				if (edition.issueID == issueid) 
				{
					return edition;
				}
			}
		
		return null;
	}
	
	protected void preRenderStore()
	{
		// Tabs are drawn first because drawTabs switches to the regular tab and selects its first
		// issue; renderStore then works from that selection.
		renderTabBar();
	    renderStore();
	}
	
	protected void renderStore()
	{	
		// Without a selection, the first regular issue is chosen; with no regular issues, the
		// no-editions text is shown instead.
		if( selectedIssue == null && frontCoverList.size() > 0)
		{
			setSelectedIssue(frontCoverList.get(0));
			preRenderIssue(selectedIssue);
		}
		else if (selectedIssue == null)
		{
			showNoEditionsText();
		}
		
		preRenderIssue(selectedIssue);
		
	    postRenderStore();
	}
	
	protected void preRenderIssue(final GPEdition edition)
	{
		showButtonPanel(edition);		
		
		final ViewGroup l_panel = (ViewGroup)findViewById(R.id.left_button_placeholder);
		
		// The issue renders once the left panel has been laid out after showButtonPanel changed
		// the panel visibility. The listener removes itself so it fires only once, and
		// requestLayout ensures a layout pass happens.
		l_panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
            public void onGlobalLayout() 
			{
                //only needed for the first layout pass
            	Build13Helper.removeOnGlobalLayoutListener(l_panel, this);
            	renderIssue(edition);
            }

        });		
		
        l_panel.requestLayout();
	}

	protected void renderIssue(GPEdition edition)
	{
		// A null edition renders nothing. The buttons use the edition's own downloadState field,
		// and the setCustomFonts hook runs last, after the font resources are applied.
		if (edition != null)
		{
		    renderIssueDescription(edition);
		    renderIssueTitle(edition);
	
		    customiseFonts();
		    renderLatestImage(edition);
		    setButtonState(edition.downloadState);
			setPriceText(edition);
	
			setCustomFonts();
		}
	}
	
    protected void setCustomFonts()
    {
    }
    
	protected void renderIssueDescription(GPEdition edition)
	{
	    String desc = getTextFromMetadata(edition);
	    setIssueDescription(desc);
	}
	
	protected void setIssueDescription(String desc)
	{
	    TextView latestText = (TextView) findViewById(R.id.latesttext);
	    // The description and title setters assume the layout has these text views; clearText
	    // passes "" to both.
	    latestText.setText(desc);
	}
	
	protected void renderIssueTitle(GPEdition edition)
	{
	    if (edition != null)
	    {
			setIssueTitle(edition.name);
		}
	}
	
	protected void setIssueTitle(String title)
	{
		TextView titleView = (TextView)findViewById(R.id.latesttitle);
		titleView.setText(title);
	}
	
	protected void hideButtonPanels()
	{
		ViewGroup l_panel = (ViewGroup)findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup)findViewById(R.id.right_button_placeholder);  
		
		// GONE removes both panels from the layout until showButtonPanel picks one for an issue.
		l_panel.setVisibility(View.GONE);
		r_panel.setVisibility(View.GONE);
		
		l_panel.requestLayout();
		r_panel.requestLayout();
	}
	
	protected void showLeftButtonPanel()
	{
		leftShowing = true;
		ViewGroup l_panel = (ViewGroup)findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup)findViewById(R.id.right_button_placeholder);
		
		// Both panels are shown, and the right-hand copies of individual buttons are hidden by the
		// Show* helpers through leftShowing.
		l_panel.setVisibility(View.VISIBLE);
		r_panel.setVisibility(View.VISIBLE);
	}
	
	protected void showRightButtonPanel()
	{
		leftShowing = false;
		ViewGroup l_panel = (ViewGroup)findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup)findViewById(R.id.right_button_placeholder);
		
		r_panel.setVisibility(View.VISIBLE);		
		l_panel.setVisibility(View.GONE);
	}
	
	
	protected void renderTabBar()
	{
		drawTabs();
	}
	
	private String[] getTabList()
	{
		// Tab names come from TAB_NAMES split on "|"; an empty setting gives null, so drawTabs
		// uses its two default names. Example: "Latest|Extras" gives two tabs.
		if(BaseGPApplication.TAB_NAMES.equalsIgnoreCase(""))
			return null;
		
		return BaseGPApplication.TAB_NAMES.split("\\|");		
	}
	
	protected void drawTabs()
	{
		LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tabs);
		
		tabContainer.removeAllViews();
		
		double containerWidth = tabContainer.getWidth();

		double numberOfTabs;
		
		if(Build13Helper.isLandscape())
		{
			numberOfTabs = getResources().getInteger(R.integer.tabs_number_of_tabs_by_screen_width_landscape);
		}
		else
		{
			numberOfTabs = getResources().getInteger(R.integer.tabs_number_of_tabs_by_screen_width_portrait);
		}
		
		// Example: a container 1080 px wide with 3 tabs per screen gives tabs 360 px wide; the
		// width is then truncated to int.
		double tabWidth =   containerWidth / numberOfTabs;
		
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams((int)tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		// The tab bar appears only when special issues exist; otherwise it is removed from the
		// layout.
		if(specials.size() > 0)
		{
			tabContainer.setVisibility(View.VISIBLE);
			
			String[] tabnames = getTabList();
			
			if(tabnames == null)
			{
				tabnames = new String[]{"REGULAR ISSUES","SPECIAL ISSUES"};
			}
	
			tablist = new ArrayList<View>();
			for(int i=0; i<tabnames.length;i++)
			{	
				TextView tab = new TextView(this);	
				
				tab.setLayoutParams(tabParams);
				tab.setMaxLines(getResources().getInteger(R.integer.tabs_max_number_of_lines_tab_text));
				tab.setText(tabnames[i]);
				tab.setGravity(getResources().getInteger(R.integer.tab_gravity));  
				tab.setTextSize(getResources().getInteger(R.integer.tabs_tab_text_size));
				tab.setTextColor(getResources().getColor(R.color.tab_text_color));
				setTabBackgroundDrawable(i, tab);
				tablist.add(tab);
				tabContainer.addView(tab);
				
				int pad = getResources().getInteger(R.integer.tab_padding);					
				tab.setPadding(pad,pad,pad,pad);
			}	
			
			// Drawing the tabs also switches to the regular tab and its first issue, which is why
			// callers save tab_selected beforehand.
			showAllIssues();
			listenForTabClicks();
		}
		else
		{
			tabContainer.setVisibility(View.GONE);
		}			
		
	}
	

	protected void showButtonPanel(GPEdition issue)
	{
		// The left panel is used when the orientation-specific cover file name contains "frontL",
		// and the right panel otherwise.
		if( Build13Helper.getFileNameFromOrientation(issue).contains("frontL"))
		{
			showLeftButtonPanel();
		}
		else
		{
			showRightButtonPanel();
		}
	}
	
	protected void customiseFonts()
	{		
		// Font asset paths come from string resources; an empty string keeps the layout's font.
		String titleFont = getResources().getString(R.string.issue_title_font);
		String descriptionFont = getResources().getString(R.string.issue_description_font);

		TextView title = (TextView) findViewById(R.id.latesttitle);
		
		if(titleFont.length()>0 && title != null)
		{
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), titleFont);
			if(tf !=  null)
				title.setTypeface(tf);
		}
		
		TextView latestText = (TextView) findViewById(R.id.latesttext);
		if(descriptionFont.length()>0 && latestText != null)
		{
			Typeface t = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), descriptionFont);
			if(t !=  null)
				latestText.setTypeface(t);
		}
	}
	
    protected void postRenderStore()
    {
    	// InitBanner shows the banner itself when settings load; the second call also covers the
    	// case where settings are missing but the flags from an earlier load are still set.
    	InitBanner();
    	ShowBannerInCorrectOrientation();
    }
    
	protected void renderLatestImage(final GPEdition issue)
	{
		IssueCoverView coverView = (IssueCoverView)findViewById(R.id.coverimage);
		coverView.setVisibility(View.VISIBLE);
		coverView.renderLatestImage(issue);	
		
        ViewGroup viewClicker = (ViewGroup)findViewById(R.id.viewclicker);

        // The listener is replaced on each render and captures this issue; tapping the cover opens
        // it only in state 3, and then through viewIssue's selection check.
        viewClicker.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(issue.getDownloadState() == 3 )
				{
					viewIssue(issue.issueID);
				}
			}
		});
        
	}
	
	protected void setTabBackgroundDrawable(int i, TextView tab)
	{
		// The first tab starts highlighted, matching showAllIssues, which drawTabs calls.
		if(i==0)
			tab.setBackgroundResource(R.drawable.tab_buttons_on);			
		else
			tab.setBackgroundResource(R.drawable.tab_buttons_off);			
	}
	
	 protected void selectSpecialsTab()
     {
     	// Uses index 1, so it relies on drawTabs having built at least two tabs.
     	highlightSelectedTab(tablist.get(1));
     	showSpecialIssues();
     }
	
	public void listenForTabClicks()
	{
		if(tablist.size()>0)
		{
			// Only the first two tabs get handlers: index 0 shows regular issues and index 1 shows
			// specials.
			tablist.get(0).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					highlightSelectedTab(v);
					showAllIssues();
				}
			});
	
			tablist.get(1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					highlightSelectedTab(v);
					showSpecialIssues();
				}
			});
		}
	}
	
	public void highlightSelectedTab(View selectedtab)
	{
		for(View tab:tablist)
		{
			// Every other tab is switched off and the chosen one on, so exactly one tab appears
			// selected.
			if(tab != selectedtab)
			{
				tab.setBackgroundResource(R.drawable.tab_buttons_off);			
			}
		}	
		
		selectedtab.setBackgroundResource(R.drawable.tab_buttons_on);	
	}
	
	
	protected void renderIssueScrollView()
	{
		scrubber = null;
		
		try 
		{
			// Landscape expects a vertical viewer and portrait a horizontal one; if the layout
			// holds the other kind, the cast fails and the method returns with scrubber null.
			if (Build13Helper.isLandscape())
				scrubber = (VerticalIssueViewer)findViewById(R.id.newindexscroller);			
			else
				scrubber = (HorizontalIssueViewer)findViewById(R.id.newindexscroller);		
		}
		catch (ClassCastException e) 
		{		 
			return;
		}	
		
		// The regular list is the default when no tab has chosen a list yet.
		if(selectedlist == null)
			selectedlist = frontCoverList;
		
		scrubber.initNewContentScrubber(selectedlist);
	}
	
	protected void showAllIssues()
	{			
		// Selecting a tab points selectedlist at that tab's list, selects its first issue (or
		// clears the selection when empty), rebuilds the scroller and records the tab.
		selectedlist = frontCoverList;	
		
		if(selectedlist.size() > 0)
		{
			setSelectedIssue(selectedlist.get(0));
			preRenderIssue(selectedIssue);
		}
		else
		{
			selectedIssue = null;
		}
		
		renderIssueScrollView();	
		tab_selected = 0;
	}
	
	protected void showSpecialIssues()
	{		
		selectedlist = specials;	
		
		if(selectedlist.size() > 0)
		{
			setSelectedIssue(selectedlist.get(0));
			preRenderIssue(selectedIssue);
		}
		else
		{
			selectedIssue = null;
		}
		
		renderIssueScrollView();	
		tab_selected = 1;
	}

	
	protected void showNoEditionsText()
	{
		// Text size comes from a dimension resource in pixels, passed to setTextSize.
		TextView txt = (TextView)findViewById(R.id.noeditiontext);
		txt.setText("There are no editions to display");
		txt.setTextSize(getResources().getDimension(R.dimen.no_editions_text_size));
		txt.setTextColor(getResources().getColor(R.color.no_editions_text_color));	
	}
	
		
	protected class BuildIssueListTask extends AsyncTask<Void, Void, Void>
	{    	
		@Override
        protected void onPreExecute() 
        {
			super.onPreExecute();
			// Set again here for code that starts the task without going through
			// buildIssueListDrawStore.
			DrawWindowThreadExecuting = true;
			showSpinner();
			
			preBuildIssueList();
        }
		
		@Override
		protected Void doInBackground(Void... unused)
		{
			return(null);		
		}
		
	    @Override
	    protected void onPostExecute(Void unused)
	    {
			// Built on the UI thread, which reads these lists.
			if(BaseGPApplication.getLibrary() != null)
			{
				BuildFrontCoverList();
			}
	    	// The flag clears before postBuildIssueList, so a build requested during rendering can
	    	// start.
	    	DrawWindowThreadExecuting = false;
	    	hideSpinner();
	    	
			postBuildIssueList();  	
	    }
	}
	 
	private class LoadIssuesFromServerTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			showSpinner();
			loadingFromServer = true;
			preLoadIssuesFRomServer();		
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			if(BaseGPApplication.getLibrary() == null)
    		{           		
				// Loads the application data first when the library has not been created yet.
				BaseGPApplication.getInstance().loadApplicationData();
    		}
			 
			if(Connectivity.isConnected(BaseGPApplication.getAppContext()))	 
			{ 	
				GPLibrary library = BaseGPApplication.getLibrary();
				// Offline, or with a pubID of 0 or less, nothing is fetched, but onPostExecute
				// still rebuilds the store from the existing library.
				if(library != null && BaseGPApplication.pubID>0 ) 
				{
					// Holds the library's lock while loadPubs runs, so other code that
					// synchronizes on the library waits for it.
					synchronized(library)
					{							
						library.loadPubs(BaseGPApplication.pubID);
					}
				}
			} 
			return null;
		}
		
		protected void onPostExecute(Void unused) 
		{
			hideSpinner();
			
			GPLibrary library = BaseGPApplication.getLibrary();
			if(library != null) 
			{   
			    buildIssueListDrawStore();
			    
			}
			
			// Cleared after buildIssueListDrawStore has been started, not after the build has
			// finished.
			loadingFromServer = false;
			
			postLoadIssuesFromServer();
			 
		}
	}
	
	/**
	 * Subclass hooks run before and after a server load; both are empty here.
	 */
	protected void postLoadIssuesFromServer()
	{
	}
	
	protected void preLoadIssuesFRomServer()
	{
	}
	
    private class DeleteTask extends AsyncTask<Void, Void, Void> 
    {    	
		GPEdition ed = null;
		
		public DeleteTask(GPEdition issue)
		{
			ed = issue;
		}
		
    	@Override 
    	protected void onPreExecute() 
    	{ 	
	    	// State 0 is set on the UI thread first, so the buttons change before the files are
	    	// removed.
	    	ed.setDownloadState(0);
			refreshDownloadState();
	    	super.onPreExecute(); 
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) 
    	{
    		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
    		if(ed != null && formatter != null)
    		{
				// Removes the issue, clears its cache and reports the new state to the URL
				// formatter; this part is skipped without a formatter, but the library is saved
				// under "GPData" in either case.
				BaseGPApplication.getLibrary().deleteIssue(ed.getPubID(), ed.getIssueID(),true);
				BaseGPApplication.getLibrary().clearCacheForIssue(ed);
				ed.setDownloadState(0);
				formatter.notifyDownloadState(ed.pubID,ed.issueID,true);
    			
    		}	    	
    		
    		BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
			
    		return null;
    	}
    	
		@Override 
		protected void onPostExecute(Void unused) 
		{ 
			// Reports the deletion by ID; the receiver handles MSG_ISSUE_DELETED by requesting a
			// fresh server load.
			Build13MessageHelper.sendMessageIssueDeleted(ed.issueID);
		} 
	}

    class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> 
    { 
    	@Override 
    	protected void onPreExecute() 
    	{ 
    		super.onPreExecute(); 
    	}
    	
    	@Override 
    	protected Boolean doInBackground(Void... params) 
    	{
    		// Saves the library under "GPData" off the UI thread; nothing reads the returned
    		// result.
    		return BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
    	}
    }
    
}
