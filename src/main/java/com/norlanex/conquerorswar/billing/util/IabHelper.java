/*
 * Binds to Google Play's billing service and turns its version-3 calls into listener callbacks.
 * startSetup must run first, and its connection callback must arrive before any purchase,
 * inventory or consume call. Those calls go through mService, which is null until then and again
 * after a disconnect or dispose. With it null they end in an error result, or in consumeAsync in
 * response 8 for every purchase. A purchase spans two calls: launchPurchaseFlow stores the request
 * code and listener, and handleActivityResult, fed from the activity's result, gives the store's
 * answer to that listener once.
 */
package com.norlanex.conquerorswar.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3. Listeners are called on the caller's
 * thread (the main thread for Billing). No signature check is made: Unity gets the signatures.
 */
public class IabHelper {
	static final String INAPP = "inapp";
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Google Play's not-owned code; consumeAsync also gives it, without asking the store, to a
	 * purchase whose SKU the refreshed list lacks.
	 */
	private static final int ITEM_NOT_OWNED = 8;
	/**
	 * The helper's own codes are negative, so they can't be mistaken for Play's response codes,
	 * which start at 0; -1005 marks a purchase screen that ended without RESULT_OK.
	 */
	private static final int IABHELPER_ERROR = -1001;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Binding and unbinding both use this one context, as unbindService must be called on the
	 * context that bound.
	 */
	private final Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Stays 0 until a purchase launches; handleActivityResult also needs a pending listener, so a
	 * stray request code 0 is refused.
	 */
	private int mRequestCode;
	/**
	 * Set only after a buy intent answers 0, and cleared when its result is handled.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Built once and given both when binding fails and when the support check throws.
		final IabResult unavailable = new IabResult(IABHELPER_ERROR, "Billing service unavailable on device.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// mServiceConn is kept, so dispose still unbinds; later calls fail as they do
				// before setup.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Asks about version 3 with item type inapp; Play's code is passed on as is,
					// so anything but 0 makes the result a failure.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked."));
				} catch (Exception e) {
					listener.onIabSetupFinished(unavailable);
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, which bindService needs from Android 5.0
		// on.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// bindService gave false, so nothing is bound; clearing the connection keeps dispose
			// from unbinding it.
			mServiceConn = null;
			listener.onIabSetupFinished(unavailable);
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// A nonzero code, such as 7 when the SKU is already owned, goes straight to the
			// listener and leaves no purchase pending.
			Bundle buyIntent = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, "");
			int response = buyIntent.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			// Stored before the screen starts, so handleActivityResult can match the result the
			// activity gets for requestCode; the caller must forward that result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to start purchase: " + e), null);
		}
	}

	/** Gives the purchase screen's result to the listener; false when it is not the purchase's request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A mismatch leaves the pending purchase alone: with 1001 pending, a result for 1002 gives
		// false and a later 1001 still reaches the listener.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated result for the same code gives false and each
		// launch reaches its listener at most once.
		mPurchaseListener = null;
		// RESULT_CANCELED or any other non-OK code gives -1005 with no purchase, and data is not
		// read.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
			return true;
		}
		try {
			// A missing RESPONSE_CODE extra counts as 0; only then is the purchase parsed, and a
			// parse failure or null data ends in the catch as -1001.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			Purchase purchase = response != BILLING_RESPONSE_RESULT_OK ? null : Purchase.fromJson(
					data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished."), purchase);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data: " + e), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		listener.onQueryInventoryFinished(queryPurchases(inventory), inventory);
	}

	private IabResult queryPurchases(Inventory inventory) {
		try {
			// One request with a null continuation token, so only the first page the service
			// returns is read.
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are parallel by index; with no data list the inventory
			// stays empty, and a missing signature list throws and gives -1001.
			for (int i = 0; data != null && i < data.size(); i++) {
				inventory.addPurchase(Purchase.fromJson(data.get(i), signatures.get(i)));
			}
			return new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refreshed.");
		} catch (Exception e) {
			return new IabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
		}
	}

	/** Consumes each purchase's owned item at the store by its token: one result per purchase, in order. */
	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		Inventory inventory = new Inventory();
		// The refresh result is dropped: if it fails the inventory is empty and every purchase
		// gets 8 without a store call.
		queryPurchases(inventory);
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			// Looked up by SKU, so the token sent is the owned purchase's and a Purchase built
			// from a SKU alone can still be consumed; the inventory isn't refreshed inside the
			// loop, so a SKU listed twice is sent with the same token twice.
			Purchase owned = inventory.getPurchase(purchase.getSku());
			int response = ITEM_NOT_OWNED;
			try {
				if (owned != null) {
					response = mService.consumePurchase(3, mContext.getPackageName(), owned.getToken());
				}
			} catch (Exception e) {
				response = IABHELPER_ERROR;
			}
			// One result per purchase in list order; for owned gold and unowned silver they read 0
			// then 8.
			results.add(new IabResult(response, "Consume of sku " + purchase.getSku()));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}
}
