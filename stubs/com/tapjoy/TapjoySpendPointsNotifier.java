/*
 * Stand-in for Tapjoy's SDK (not served), an ad and offer service: see TapjoyConnect.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
