/*
 * Sends the store's messages as broadcasts whose action is NewBaseStoreViewController.MSG_TYPE,
 * each carrying a message type and an issue id. Every public method calls send with one fixed
 * type. Those that concern no particular issue pass -1, so a receiver reading id gets -1 for them.
 */
package com.velsanor;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.MessageTypes;

/**
 * Broadcasts the store's messages to NewBaseStoreViewController.
 */
public class Build13MessageHelper
{
	/**
	 * Goes through the application context, so it works from any thread or view without an
	 * Activity. The type is stored under MessageTypes.MSG_TYPE and the issue under the plain key
	 * id.
	 */
	private static void send(int type, int id)
	{
		Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE);
		i.putExtra(MessageTypes.MSG_TYPE, type);
		i.putExtra("id", id);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendProcessNextCoverMessage()
	{
		send(MessageTypes.MSG_PROCESS_NEXT_COVER, -1);
	}

	public static void sendRefreshAfterConfigChange()
	{
		send(MessageTypes.MSG_REFRESH_AFTER_CONFIG_CHANGES, -1);
	}

	public static void sendRenderIssueScroller()
	{
		send(MessageTypes.MSG_RENDER_ISSUE_SCROLL_VIEWER, -1);
	}

	public static void sendRenderBanner()
	{
		send(MessageTypes.MSG_RENDER_BANNER, -1);
	}

	public static void sendMessageToRefreshIssuesFromServer()
	{
		send(MessageTypes.MSG_REFRESH_ISSUES_FROM_SERVER, -1);
	}

	public static void sendMessageIssueDeleted(int id)
	{
		send(MessageTypes.MSG_ISSUE_DELETED, id);
	}

	public static void sendJumpToIssue(int id)
	{
		// Tiles built by IIssueViewer.fillStrip call this when tapped, passing the tile's issue
		// ID.
		send(MessageTypes.MSG_JUMP_TO_ISSUE_ID, id);
	}

	public static void sendButtonViewClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_VIEW_CLICKED, id);
	}

	public static void sendButtonDeleteClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_DELETE_CLICKED, id);
	}

	public static void sendButtonLoginClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_LOGIN_CLICKED, id);
	}

	public static void sendButtonSubscribeClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_SUBSCRIBE_CLICKED, id);
	}

	public static void sendButtonDownloadClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_DOWNLOAD_CLICKED, id);
	}

	public static void sendButtonPauseClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_PAUSE_CLICKED, id);
	}

	public static void sendButtonBuyClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_BUY_CLICKED, id);
	}

	public static void sendButtonLogoutClicked(int id)
	{
		send(MessageTypes.MSG_BUTTON_LOGOUT_CLICKED, id);
	}
}
