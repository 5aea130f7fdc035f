/*
 * Stand-in for Amazon's In-App Purchasing SDK 1.0 (not served), a billing service. It answers
 * unpaid: each purchase request comes back FAILED to the registered observer, unless a test's own
 * call to setPaying(true) has set it to pay.
 */
package com.amazon.inapp.purchasing;

import android.util.Log;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static boolean paying = false;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static void initiateGetUserIdRequest() {
		Log.i("PurchasingManager", "user id requested");
	}

	public static void initiatePurchaseRequest(String sku) {
		if (paying) {
			observer.onPurchaseResponse(new PurchaseResponse(
					PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku)));
		} else {
			observer.onPurchaseResponse(new PurchaseResponse(
					PurchaseResponse.PurchaseRequestStatus.FAILED, null));
		}
	}

	public static void setPaying(boolean pay) {
		paying = pay;
	}
}
