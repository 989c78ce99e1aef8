package com.sellanix.dialogs;

import Helpers.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sellanix.R;

/**
 * The About dialog: app name, version and the support line.
 */
public class SupportDialog extends AlertDialog
{
	public static String TAG = "com.sellanix.dialogs.SupportDialog";

	public SupportDialog(Context context)
	{
		super(context);
		String version = "";
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Helper.oppLog(Log.ERROR, TAG, "no package info: " + e.getMessage());
		}
		setTitle(context.getString(R.string.app_name));
		setMessage("Version " + version + "\n\n" + context.getString(R.string.support_text));
		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}
}
