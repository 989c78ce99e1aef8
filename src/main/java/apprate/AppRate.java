package apprate;

import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Counts launches and, once enough launches and days have passed, shows the rate-me dialog.
 */
public class AppRate
{
	public static String TAG = "apprate.AppRate";
	private static final String PREFS_NAME = "apprate_prefs";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
	private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public View view;
	private Activity activity;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private long minDaysUntilPrompt = 0;
	private long minLaunchesUntilPrompt = 0;

	public AppRate(Activity activity)
	{
		this.activity = activity;
	}

	public void setCustomDialog(AlertDialog.Builder builder)
	{
		this.builder = builder;
	}

	public void setMinDaysUntilPrompt(long days)
	{
		minDaysUntilPrompt = days;
	}

	public void setMinLaunchesUntilPrompt(long launches)
	{
		minLaunchesUntilPrompt = launches;
	}

	public void init()
	{
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PREF_LAUNCH_COUNT, launchCount);
		long firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
		if (firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		Helper.oppLog(Log.DEBUG, TAG, "launch " + launchCount);
		if (launchCount >= minLaunchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * DAY_MS && builder != null)
		{
			dialog = builder.create();
			dialog.show();
		}
	}

	public void PositiveResponse()
	{
		neverAskAgain();
		closeDialog();
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}
		catch (ActivityNotFoundException e)
		{
			Helper.oppLog(Log.ERROR, TAG, "no market app: " + e.getMessage());
		}
	}

	public void NeutralResponse()
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
		editor.putLong(PREF_LAUNCH_COUNT, 0);
		editor.putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
		editor.commit();
		closeDialog();
	}

	public void NegativeResponse()
	{
		neverAskAgain();
		closeDialog();
	}

	private void neverAskAgain()
	{
		activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
	}

	private void closeDialog()
	{
		if (dialog != null)
			dialog.dismiss();
	}
}
