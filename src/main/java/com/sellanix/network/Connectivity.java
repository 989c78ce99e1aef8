package com.sellanix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network.
 */
public class Connectivity
{
	public static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}
}
