/*
 * Stand-in for Flurry's analytics SDK (the builds served lack onStartSession(Context, String)):
 * keeps the session open between the two calls and logs both.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static String sessionApiKey;

	public static void onStartSession(Context context, String apiKey) {
		sessionApiKey = apiKey;
		Log.i("FlurryAgent", "session started with key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session ended with key " + sessionApiKey);
		sessionApiKey = null;
	}
}
