/*
 * Stand-in for Amazon's In-App Purchasing SDK 1.0 (not served), a billing service: the receipt
 * of a successful purchase.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
