/*
 * Stand-in for Tapjoy's SDK (not served), an ad and offer service: see TapjoyConnect.
 */
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
