package Helpers;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellanix.BaseGPApplication;
import com.sellanix.network.Connectivity;

/**
 * Whether the app can download now, and over which kind of network.
 */
public class ConnectivityHelper
{
	public static boolean isConnected()
	{
		return Connectivity.isConnected(BaseGPApplication.getAppContext());
	}

	public static boolean checkCanDownload()
	{
		return isConnected();
	}

	public static boolean ifJustOn3g()
	{
		NetworkInfo info = Connectivity.getNetworkInfo(BaseGPApplication.getAppContext());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
