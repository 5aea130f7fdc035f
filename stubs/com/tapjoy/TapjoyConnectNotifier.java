/*
 * Stand-in for Tapjoy's SDK (not served), an ad and offer service: see TapjoyConnect.
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
