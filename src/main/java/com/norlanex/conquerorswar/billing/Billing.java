/*
 * Bridges in-app billing between IabHelper and a Unity game object named CommonObject.
 * setupBilling creates the helper that every other method uses, and handleActivityResult passes
 * the host activity's results on to it. Fresh purchases, and owned purchases found by an inventory
 * query, are packed as JSON of original data and signatures and sent to Unity. Unity sends back a
 * JSON array of SKUs to consume. Inventory queries and consumption are started on the UI thread.
 */
package com.norlanex.conquerorswar.billing;

import android.content.Intent;
import android.util.Log;

import com.norlanex.conquerorswar.billing.util.IabHelper;
import com.norlanex.conquerorswar.billing.util.IabResult;
import com.norlanex.conquerorswar.billing.util.Inventory;
import com.norlanex.conquerorswar.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
	private static final String TAG = "Billing";
	/**
	 * The request code the purchase flow is launched with.
	 */
	private static final int REQUEST_CODE = 1001;
	private static final String NOTIFY_GAMEOBJECT_NAME = "CommonObject";
	
	/**
	 * Null until setupBilling runs and again after dispose. Every method except dispose uses it
	 * without a null check.
	 */
	private IabHelper billingHelper = null;
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void setupBilling() {
		billingHelper = new IabHelper(UnityPlayer.currentActivity, null);
		
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup Finished.");
				
				// A setup failure is only logged; the helper is kept and Unity is not told.
				if (result.isFailure()) {
					Log.d(TAG, "Setup Failed!");
					return;
				} else {
					Log.d(TAG, "Setup Successful.");
				}
			}
		});
	}
	
	public void dispose() {
		if (billingHelper != null) {
			billingHelper.dispose();
			// Cleared so that a repeated dispose does nothing.
			billingHelper = null;
		}
	}

	public void requestBilling(String productKey) {
	    billingHelper.launchPurchaseFlow(UnityPlayer.currentActivity, productKey, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
	    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    		Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	    		
	    		if (result.getResponse() == 7) { // response code 7 -> item already owned. not an error.
	    			UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "AndroidItemAlreadyOwned", "");
	    			return;
	    		} else if (result.isFailure()) {
	    			return;
	    		}

	    		// Purchase successful. Tell Unity about receipt data.
	    		Log.d(TAG, "Purchase successful.");
	    		// Wrapped in a one-item list so that a single purchase and inventory results share
	    		// finishPurchase's JSON format.
	    		finishPurchase(Arrays.asList(purchase));
	    	}
	    });
	}
	
	public void consumePurchase(String purchasesJson) {
		List<Purchase> purchaseList = new ArrayList<Purchase>();
		
		try {
			// Expects a JSON array of SKU strings; ["a","b"] yields two Purchase objects, one per
			// string. A parse error is logged and nothing is consumed, not even the entries
			// already read.
			JSONArray purchases = new JSONArray(purchasesJson);
			
			// For every product listed, iterate through and add it to the purchase list.
			for (int i = 0; i < purchases.length(); i++) {
				// Create empty purchase object with appropriate SKU.
				Purchase purchase = new Purchase("inapp", purchases.getString(i),null);
						
				// Add item to list of purchases for bulk processing.
				purchaseList.add(purchase);
			}
			
			// An empty array still reaches here and calls consume with an empty list.
			consume(purchaseList);
		} catch (JSONException e) {
			Log.d(TAG, "Error parsing JSON response.");
		}
	}
	
	public void checkUnconsumedPurchases() {
		Runnable runnable = new Runnable() {
			public void run() {
				// On success, every owned purchase goes through finishPurchase, so Unity receives
				// it in the same shape as a fresh purchase.
				IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
				    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.d(TAG, "Query inventory finished: " + result);
				        
						if (result.isFailure()) {
							return;
						}
						
				        Log.d(TAG, "Query inventory was successful.");
				        		        
				        // With no owned purchases, Unity receives empty data and signatures
				        // arrays.
				        List<Purchase> purchases = inventory.getAllPurchases();
				        finishPurchase(purchases);
				    }
				};
				
				billingHelper.queryInventoryAsync(gotInventoryListener);
			}
		};
		UnityPlayer.currentActivity.runOnUiThread(runnable);
	}
	
	private void finishPurchase(List<Purchase> purchases) {
		// Both lists are filled in the same loop, so index i in each belongs to the same purchase;
		// two purchases give {"data":[j0,j1],"signatures":[s0,s1]}.
		List<String> data = new ArrayList<String>();
		List<String> signatures = new ArrayList<String>();
		
		// For every product listed, iterate through and add it to the purchase list.
		for (Purchase purchase : purchases) {
			data.add(purchase.getOriginalJson());
			signatures.add(purchase.getSignature());
		}
		
		// Bundle up purchase data and signatures into JSON object so we only send one object to Unity.
		JSONObject finishedPurchase = new JSONObject();
		try {
			finishedPurchase.put("data", new JSONArray(data));
			finishedPurchase.put("signatures", new JSONArray(signatures));
		} catch (JSONException e) {
			// On a JSON error, the message to Unity is skipped entirely.
			Log.d(TAG, "Error building JSON string for finishing purchase.");
			return;
		}
		UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "AndroidPurchaseSignData", finishedPurchase.toString());
	}
	
	private void consume(final List<Purchase> purchases) {
		Runnable runnable = new Runnable() {
			public void run() {
				billingHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
						// Results and purchases are paired by index. A failed consume is only
						// logged, and Unity gets no per-item reply.
						for (int i = 0; i < results.size(); i++) {
							IabResult result = results.get(i);
							Purchase purchase = purchases.get(i);
							
					    	Log.d(TAG, "Consume finished: " + result + ", purchase: " + purchase);
					    				    	
					    	if (result.isSuccess()) {
					    		Log.d(TAG, "Consume successful.");
					    	}
						}
					}
				});
			}
		};
		UnityPlayer.currentActivity.runOnUiThread(runnable);
	}
}
