/*
 * Stand-in for Tapjoy's SDK (not served), an ad and offer service: see TapjoyConnect.
 */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
