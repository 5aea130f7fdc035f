/*
 * Stand-in for Tapjoy's SDK (not served), an ad and offer service: connecting always succeeds,
 * and the points balance starts at 0; only a test's own call to addTapPoints adds points, as
 * completed offers would.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String CURRENCY_NAME = "coins";
	private static TapjoyConnect instance;
	private static int tapPoints = 0;

	public static void requestTapjoyConnect(Context context, String appID, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public static void addTapPoints(int points) {
		tapPoints += points;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, tapPoints);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > tapPoints) {
			notifier.getSpendPointsResponseFailed("Balance too low");
			return;
		}
		tapPoints -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, tapPoints);
	}

	public void showOffers(TapjoyOffersNotifier notifier) {
		Log.i("TapjoyConnect", "offers shown");
		notifier.getOffersResponse();
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
