package Helpers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain message box with an OK button.
 */
public class AlertHelper
{
	public static void showAlert(Context context, String text)
	{
		new AlertDialog.Builder(context).setMessage(text).setPositiveButton("OK", null).show();
	}
}
