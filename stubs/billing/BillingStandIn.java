/*
 * Stands in for the app-store billing service in tests: it answers as an unpaid user, records
 * what the app asks for and completes no purchase unless a test calls markPurchased.
 */
package billing;

import android.app.Activity;
import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.IPurchaseModule;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

import java.util.ArrayList;
import java.util.Date;

/**
 * markPurchased and restorePreviousPurchases broadcast store messages through the application
 * context, so receivers see them as billing events; both isItemPurchased overloads check only the
 * purchased list, and getItemPrice always gives null.
 */
public class BillingStandIn implements IPurchaseModule
{
	public ArrayList<String> purchased = new ArrayList<String>();
	public ArrayList<String> purchaseRequests = new ArrayList<String>();
	public ArrayList<String> priceRequests = new ArrayList<String>();
	public int subsUIShown = 0;
	public int restoreRequests = 0;

	public void markPurchased(String sku)
	{
		purchased.add(sku);
		send(new Intent(NewBaseStoreViewController.MSG_TYPE)
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_PURCHASE_MADE)
				.putExtra(MessageTypes.MSG_SKU, sku));
	}

	private void send(Intent intent)
	{
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void restorePreviousPurchases()
	{
		restoreRequests++;
		send(new Intent(NewBaseStoreViewController.MSG_TYPE)
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_PURCHASES_RESTORED));
	}

	@Override
	public boolean isAllContentFree()
	{
		return false;
	}

	@Override
	public String getItemPrice(String sku)
	{
		return null;
	}

	@Override
	public void requestPrices(ArrayList<String> skus)
	{
		priceRequests.addAll(skus);
	}

	@Override
	public void displaySubsUI(Activity activity)
	{
		subsUIShown++;
	}

	@Override
	public boolean canMakePurchases()
	{
		return true;
	}

	@Override
	public void purchaseItem(String sku)
	{
		purchaseRequests.add(sku);
	}

	@Override
	public boolean isItemPurchased(String sku, Date date)
	{
		return purchased.contains(sku);
	}

	@Override
	public boolean isItemPurchased(GPEdition issue)
	{
		return purchased.contains(issue.getProductID());
	}

	@Override
	public boolean supportsExternalSubscriptions()
	{
		return false;
	}

	@Override
	public void refreshExternalSubscription()
	{
	}
}
