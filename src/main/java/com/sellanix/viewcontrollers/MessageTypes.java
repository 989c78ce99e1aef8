/*
 * A central table of int message codes and string extra keys, shared by the senders and receivers
 * of the app's broadcast intents. A sender puts one int code under the extra named by MSG_TYPE,
 * and BaseMainMenu's receiver switches on that value, handling codes 100 through 107. The string
 * constants name further extras that carry data with a message. No two int codes here share a
 * value, which a receiver's switch relies on to tell them apart. The numbers are not in
 * declaration order, so choose a new code only after checking the whole list.
 */
package com.sellanix.viewcontrollers;

public class MessageTypes 
{
	
	/**
	 * Same text as the literal key BaseMainMenu passes to getIntExtra. This is the extra key,
	 * whereas BaseMainMenu.MSG_TYPE is the intent action.
	 */
	public static final String MSG_TYPE								= "msg_type";
	/**
	 * Codes 2 through 36 below form one unbroken run.
	 */
	public static final int MSG_YOU_TUBE 							= 2;
	public static final int MSG_STORE_REFRESH 						= 3;
	public static final int MSG_COVER_REFRESH 						= 4;
	public static final int MSG_PROCESS_SCRAPBOOK_REFRESH			= 5;
	public static final int MSG_STORE_PURCHASE_UPDATED				= 6;
	public static final int MSG_STORE_PURCHASE_MADE					= 7;
	public static final int MSG_STORE_PURCHASE_REVOKED				= 8;
	public static final int MSG_STORE_PURCHASES_RESTORED			= 9;
	public static final int MSG_STORE_PRICES_UPDATED 				= 10;
	public static final int MSG_STORE_DOWNLOAD_INITIALISING			= 11;
	public static final int MSG_STORE_DOWNLOAD_STARTED				= 12;
	public static final int MSG_STORE_DOWNLOAD_PROGRESS			= 13;
	public static final int MSG_STORE_DOWNLOAD_FINISHED				= 14;
	public static final int MSG_TICKETEXPIRED						= 15;
	public static final int MSG_LOGGED_OUT							= 16;
	public static final int MSG_LOGIN_CLICKED						= 17;
	public static final int MSG_LOGOUT_CLICKED						= 18;
	public static final int MSG_SUBSCRIBE_BUTTON_CLICKED 			= 19;
	public static final int MSG_HIDE_BOOKMARK_DLG					= 20;
	public static final int SHOW_CATEGORY_CHOICE_DLG				= 21;
	public static final int HIDE_PAGE_MENU_BAR  					= 22;
	public static final int SHOW_PAGE_MENU_BAR 						= 23;
	public static final int MSG_LOGGED_IN							= 24;
	public static final int MSG_MAX_USERS_EXCEEDED  				= 25;
	public static final int MSG_RESTORE_PURCHASES 					= 26;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_BOTH_ARROW	= 27;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_NO_ARROW		= 28;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_LEFT_ARROW	= 29;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_RIGHT_ARROW	= 30;
	public static final int MSG_FEATURE_DOWNLOAD_INITIALISING		= 31;
	public static final int MSG_FEATURE_DOWNLOAD_STARTED			= 32;
	public static final int MSG_FEATURE_DOWNLOAD_PROGRESS			= 33;
	public static final int MSG_FEATURE_DOWNLOAD_FINISHED			= 34;
	public static final int MSG_SHOW_REMOVE_FROM_FAVORITES_DIALOG	= 35;
	public static final int MSG_SHOW_ADD_FROM_FAVORITES_DIALOG		= 36;
	/**
	 * 200 and 201 sit apart from every other range; the next declaration drops back to 72.
	 */
	public static final int MSG_ISSUE_DOWNLOADED					= 200;
	public static final int MSG_ISSUE_DELETED						= 201;
	public static final int MSG_JUMP_TO_ISSUE_ID					= 72;

	/**
	 * An extra key, not a code, declared among the int codes.
	 */
	public static final String BUNDLE 								= "bundle";	
	public static final int MSG_PAGE_VIEW_REFRESH_STARTED			= 73;
	public static final int MSG_PAGE_VIEW_REFRESH_COMPLETE			= 74;
	public static final int MSG_PAGE_VIEW_REFRESH_CANCELLED			= 75;
	public static final int MSG_CLEAR_SELECTED_ISSUE				= 76; 
	public static final int MSG_CLEAR_TEXT							= 77;
	/**
	 * 83 is declared between 77 and 78, so the codes in this block are not in source order.
	 */
	public static final int MSG_PAGE_VIEW_REFRESH_ABORTED			= 83;
	public static final int MSG_REFRESH_DESIGNERS_APP_BANNER		= 78;
	public static final int MSG_REFRESH_ISSUES_FROM_SERVER			= 79;
	public static final int MSG_JUMP_TO_FROM_SEARCH					= 80;
	public static final String PAGER_ID								= "pager_id";
	public static final int CLEAR_ISSUE_LISTS						= 81;
	public static final int MSG_REFRESH_AFTER_PUBLICATION_CHANGES	= 82;
	/**
	 * 61 and 60 sit ahead of 62 through 71 below; with those, codes 60 through 83 form a run with
	 * no gaps.
	 */
	public static final int MSG_REFRESH_AFTER_CONFIG_CHANGES		= 61;
	public static final int MSG_PROCESS_NEXT_COVER					= 60;
	public static final int MSG_BUTTON_VIEW_CLICKED					= 62;
	public static final int MSG_BUTTON_DELETE_CLICKED				= 63;
	public static final int MSG_BUTTON_LOGIN_CLICKED				= 64;
	public static final int MSG_BUTTON_SUBSCRIBE_CLICKED			= 65;
	public static final int MSG_BUTTON_DOWNLOAD_CLICKED				= 66;
	public static final int MSG_BUTTON_PAUSE_CLICKED				= 67;
	public static final int MSG_BUTTON_BUY_CLICKED					= 68;
	public static final int MSG_BUTTON_LOGOUT_CLICKED				= 69;
	public static final int MSG_RENDER_ISSUE_SCROLL_VIEWER			= 70;
	public static final int MSG_RENDER_BANNER						= 71;
	/**
	 * 107 belongs with the tab codes 100 to 106 below. BaseMainMenu's receiver handles it
	 * alongside them by calling designModeChanged.
	 */
	public static final int MSG_DESIGN_MODE_CHANGED					= 107;
	/**
	 * 300 is the highest code in the table.
	 */
	public static final int MSG_JUMP_TO_TOP_OF_TALL_PAGE			= 300;
	
	/**
	 * Keys for extras that travel with a message, not codes; BaseMainMenu's receiver reads none of
	 * them.
	 */
	public static final String MSG_FEATURE		= "msg_feature";   
	public static final String MSG_EDITION		= "msg_edition";
	public static final String MSG_SKU			= "msg_sku";
	public static final String MSG_PROGRESS_VALUE  = "msg_progress_value"; // value of progress
	public static final String MSG_PROGRESS_TEXT  = "msg_progress_text";   // message
	public static final String ERROR_MESSAGE		= "errormessage";
	


	// ===================================== ui messages *****************************************
	// activity tab intents
	public static final int MSG_RETURNING_TO_STORE	 					= 100;
	/**
	 * Together with MSG_RETURNING_TO_STORE (100) and MSG_DESIGN_MODE_CHANGED (107), codes 101 to
	 * 106 are the eight that BaseMainMenu's receiver maps to its hooks; it ignores any other code.
	 */
	public static final int MSG_SHOW_SCRAPBOOK_TAB						= 101;
	public static final int MSG_SHOW_SETTINGS_TAB 						= 102;
	public static final int MSG_SHOW_INTERNET_TAB 						= 103;
	public static final int MSG_SHOW_LIBRARY_TAB 						= 104;
	public static final int MSG_SHOW_LOGIN_SCREEN 						= 105;
	public static final int MSG_HIDE_LOGIN_SCREEN 						= 106;

}
