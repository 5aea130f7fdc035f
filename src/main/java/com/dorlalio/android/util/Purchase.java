/*
 * Parses signed purchase JSON into its sku and purchase token, and keeps the raw string for
 * toString.
 */
package com.dorlalio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data that Google Play signed.
 */
public class Purchase {
	String mOriginalJson;
	String mSku;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string rather than throwing when a key is missing; only text
		// that is not JSON throws.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
