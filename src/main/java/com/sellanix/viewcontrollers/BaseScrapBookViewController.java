/*
 * Shows the scrapbook folder's file names in a ListView built in code, and reloads them whenever a
 * broadcast with this class's action carries the refresh message type. onCreate fills the list
 * once and then registers a receiver, which onDestroy unregisters, so those two calls must stay
 * paired.
 */
package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellanix.bookmark.ScrapbookData;

import java.io.File;
import java.util.Arrays;

/**
 * "Scrapbook": lists the files in the scrapbook folder.
 */
public class BaseScrapBookViewController extends Activity
{
	public static String MSG_TYPE = "android.intent.action.BaseScrapBookViewController";
	public static String TAG = "com.sellanix.viewcontrollers.BaseScrapBookViewController";
	private BroadcastReceiver mReceiver;
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		setContentView(listView);
		refresh();

		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getIntExtra("msg_type", -1) == MessageTypes.MSG_PROCESS_SCRAPBOOK_REFRESH)
					refresh();
			}
		};
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		registerReceiver(mReceiver, new IntentFilter(MSG_TYPE), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void refresh()
	{
		adapter.clear();
		String[] names = null;
		if (ScrapbookData.scrapBookFolderPath != null)
			names = new File(ScrapbookData.scrapBookFolderPath).list();
		if (names != null)
		{
			// Plain string order, so clip10.png sorts before clip2.png.
			Arrays.sort(names);
			adapter.addAll(names);
		}
		Helper.oppLog(Log.DEBUG, TAG, "scrapbook files: " + (names == null ? 0 : names.length));
		adapter.notifyDataSetChanged();
	}
}
