/*
 * Holds one purchase. fromJson reads the SKU and token from the store's JSON and keeps that JSON
 * and the signature as given for the game to check. The public constructor sets only SKU and
 * signature, leaving token and JSON null.
 */
package com.norlanex.conquerorswar.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase: the store's data (JSON) and signature, or only a SKU when the game names one. */
public class Purchase {
	private final String mSku;
	private final String mSignature;
	private String mOriginalJson;
	private String mToken;

	public Purchase(String itemType, String sku, String signature) {
		mSku = sku;
		mSignature = signature;
	}

	/**
	 * Throws JSONException when productId or purchaseToken is missing or the text isn't a JSON
	 * object.
	 */
	static Purchase fromJson(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		Purchase purchase = new Purchase(IabHelper.INAPP, o.getString("productId"), signature);
		purchase.mOriginalJson = json;
		purchase.mToken = o.getString("purchaseToken");
		return purchase;
	}

	String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
