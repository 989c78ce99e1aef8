package Helpers;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

public class MessageHelper
{
	public static void sendMaxUsersExceededMessage(String text)
	{
		Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE);
		i.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_MAX_USERS_EXCEEDED);
		i.putExtra(MessageTypes.ERROR_MESSAGE, text);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
}
