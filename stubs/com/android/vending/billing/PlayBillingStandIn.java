// Stand-in for Google Play's in-app billing service (a billing service, not rebuilt). It keeps the
// owned purchases per SKU and answers unpaid: only a test's own call to pay makes a SKU owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, Intent> owned = new LinkedHashMap<String, Intent>(); // sku -> purchase result
	private KeyPair keys;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 0);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Intent purchase : owned.values()) {
			data.add(purchase.getStringExtra("INAPP_PURCHASE_DATA"));
			signatures.add(purchase.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, Intent> entry : owned.entrySet()) {
			if (entry.getValue().getStringExtra("token").equals(purchaseToken)) {
				owned.remove(entry.getKey());
				return 0;
			}
		}
		return 8;
	}

	/** For tests only: pays for the SKU and returns what the purchase screen gives back. */
	public Intent pay(String sku) throws Exception {
		if (keys == null) {
			// Signs with a key pair made here, unlike Google Play, which signs with the app's own
			// key.
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		long time = System.currentTimeMillis();
		String token = "token." + time + sku;
		String data = new JSONObject().put("orderId", "order." + time + sku)
				.put("packageName", context.getPackageName()).put("productId", sku)
				.put("purchaseTime", time).put("purchaseState", 0).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
		owned.put(sku, new Intent(result).putExtra("token", token));
		return result;
	}
}
