/*
 * Passes the sku of each successful Amazon purchase to a listener, which is given at construction
 * and kept for the observer's lifetime.
 */
package com.dorlalio.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * Observes Amazon purchases and hands the sku of each successful one to the listener.
 */
public class AmazonPurchaseObserver extends BasePurchasingObserver {

	public interface OnAmazonPurchaseInterface {
		void onAmazonSuccess(String productId);
	}

	private final OnAmazonPurchaseInterface listener;

	public AmazonPurchaseObserver(Context context, OnAmazonPurchaseInterface listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		// Only a SUCCESSFUL status leads to reading the receipt. Any other status ends here with
		// no callback, so the listener hears of successes alone.
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			listener.onAmazonSuccess(purchaseResponse.getReceipt().getSku());
		}
	}
}
