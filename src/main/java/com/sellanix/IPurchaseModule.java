package com.sellanix;

import android.app.Activity;
import android.content.Intent;

import com.sellanix.gp.GPEdition;

import java.util.ArrayList;
import java.util.Date;

/**
 * In-app billing, as the store and the main menu use it.
 */
public interface IPurchaseModule
{
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void restorePreviousPurchases();

	boolean isAllContentFree();

	String getItemPrice(String sku);

	void requestPrices(ArrayList<String> skus);

	void displaySubsUI(Activity activity);

	boolean canMakePurchases();

	void purchaseItem(String sku);

	boolean isItemPurchased(String sku, Date date);

	boolean isItemPurchased(GPEdition issue);

	boolean supportsExternalSubscriptions();

	void refreshExternalSubscription();
}
