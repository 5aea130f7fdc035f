/*
 * Robolectric tests of the static calls that the game makes through DorlaLioActivity. They cover
 * Tapjoy points and offers, Umeng analytics, saved player settings, share intents, click reports
 * to the feature-game server, and the network check. Each test first builds a TwoActivity or a
 * subclass of it, and the static calls then act through that activity. Two subclasses switch
 * Tapjoy or Umeng on before creation.
 */
package com.dorlalio.android;

import static com.dorlalio.v2048.TwoActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.dorlalio.featuregame.FeatureGameServer;
import com.dorlalio.featuregame.FetchManager;
import com.dorlalio.v2048.TwoActivity;
import com.tapjoy.TapjoyConnect;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DorlaLioActivityTest {

	public static class TapjoyActivity extends TwoActivity {
		int freeChips = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The flag is set before super.onCreate, so creation already runs with Tapjoy on.
			setEnableTapjoy(true);
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onFreeChipsSucced(int pointTotal) {
			freeChips = pointTotal;
		}
	}

	public static class UmengActivity extends TwoActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			setEnableUmeng(true);
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void tapjoyPointsBecomeFreeCoinsOnce() {
		// 30 points wait before any activity exists. The first creation turns them into 30 free
		// chips and a toast; the second sees 0 and shows no toast, so the points pay out once.
		TapjoyConnect.addTapPoints(30);
		TapjoyActivity first = Robolectric.buildActivity(TapjoyActivity.class).create().get();
		assertEquals(30, first.freeChips);
		assertEquals("Got 30 free coins!", ShadowToast.getTextOfLatestToast());

		// Clears the first toast, so the null check below can only see a toast from the second
		// activity.
		ShadowToast.reset();
		TapjoyActivity second = Robolectric.buildActivity(TapjoyActivity.class).create().get();
		assertEquals(0, second.freeChips);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void callTapJoyShowsOffersOnlyWithTapjoyOn() {
		// A plain TwoActivity leaves Tapjoy off, so callTapJoy shows no toast. After a
		// TapjoyActivity resumes, the same call shows the reminder toast and logs the offers call.
		Robolectric.buildActivity(TwoActivity.class).create().start().resume();
		DorlaLioActivity.callTapJoy();
		assertNull(ShadowToast.getLatestToast());

		Robolectric.buildActivity(TapjoyActivity.class).create().start().resume();
		DorlaLioActivity.callTapJoy();
		assertEquals("Please re-enter the game to get your reward after finish the offer.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("[offers shown]", logged("TapjoyConnect").toString());
	}

	@Test
	public void umengGetsEventsAndSessionsOnlyWhenOn() {
		// The static mock lives only inside try-with-resources, so MobclickAgent is real again for
		// other tests.
		try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
			Robolectric.buildActivity(TwoActivity.class).create().start().resume();
			DorlaLioActivity.umengEvent("off");
			// This also covers the plain activity's create, start and resume: with Umeng off, no
			// session calls are made either.
			umeng.verifyNoInteractions();

			ActivityController<UmengActivity> controller = Robolectric.buildActivity(UmengActivity.class)
					.create().start().resume();
			final UmengActivity activity = controller.get();
			// Resuming the Umeng activity starts a session with that activity.
			umeng.verify(() -> MobclickAgent.onResume(activity));
			DorlaLioActivity.umengEvent("win");
			// Key-value pairs after the event name become a map. With zero pairs the two-argument
			// onEvent is called; one to three pairs use the map form, checked below with maps of
			// 1, 2 and 3 entries.
			DorlaLioActivity.umengEvent("win", "k1", "v1");
			DorlaLioActivity.umengEvent("win", "k1", "v1", "k2", "v2");
			DorlaLioActivity.umengEvent("win", "k1", "v1", "k2", "v2", "k3", "v3");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "win"));
			final Map<String, String> params = new HashMap<String, String>();
			params.put("k1", "v1");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "win", new HashMap<String, String>(params)));
			params.put("k2", "v2");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "win", new HashMap<String, String>(params)));
			params.put("k3", "v3");
			umeng.verify(() -> MobclickAgent.onEvent(activity, "win", params));
			controller.pause();
			// Pausing ends the session.
			umeng.verify(() -> MobclickAgent.onPause(activity));
		}
	}

	@Test
	public void playerDataIsKeptInGameSettings() {
		TwoActivity activity = Robolectric.buildActivity(TwoActivity.class).create().get();
		// The key is absent at first, because each Robolectric test starts with empty preferences.
		assertFalse(DorlaLioActivity.cotainsUserKey("best"));

		DorlaLioActivity.setUserLong("best", 2048L);
		// The setters differ in argument order: setUserLong and setUserString take the key first,
		// while the boolean, integer and double setters take the value first. Each getter follows
		// its setter's order.
		DorlaLioActivity.setUserBoolean(true, "sound");
		DorlaLioActivity.setUserInteger(7, "level");
		DorlaLioActivity.setUserString("name", "Ann");
		DorlaLioActivity.setUserDouble(0.1, "speed");

		assertTrue(DorlaLioActivity.cotainsUserKey("best"));
		assertEquals(Long.valueOf(2048L), DorlaLioActivity.getUserLong("best", 0L));
		assertTrue(DorlaLioActivity.getUserBoolean(false, "sound"));
		assertEquals(7, DorlaLioActivity.getUserInteger(0, "level"));
		assertEquals("Ann", DorlaLioActivity.getUserString("name", ""));
		assertEquals(0.1, DorlaLioActivity.getUserDouble(0, "speed"), 0);
		assertEquals(0.1, GameSharedPrefence.getDouble(activity, "speed"), 0);
		// The values land in the private preferences file hm_game_settings. The double is stored
		// as the float 0.1f, yet getUserDouble still answers exactly 0.1.
		SharedPreferences settings = activity.getSharedPreferences("hm_game_settings", Context.MODE_PRIVATE);
		assertEquals(2048L, settings.getLong("best", 0L));
		assertEquals("Ann", settings.getString("name", ""));
		assertEquals(0.1f, settings.getFloat("speed", 0f), 0);
	}

	@Test
	public void shareStartsTheMatchingIntent() {
		TwoActivity activity = Robolectric.buildActivity(TwoActivity.class).create().get();

		DorlaLioActivity.shareText("I got 2048!");
		// getNextStartedActivity removes each intent as it reads it, so each check sees the intent
		// of the share just made.
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("I got 2048!", text.getStringExtra(Intent.EXTRA_TEXT));

		DorlaLioActivity.shareSMS("I got 2048!");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// SMS shares use the MMS-SMS type with the text in sms_body. E-mail shares use
		// message/rfc822.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("I got 2048!", sms.getStringExtra("sms_body"));

		DorlaLioActivity.shareEmail("2048", "I got 2048!");
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals("message/rfc822", email.getType());
		assertEquals("2048", email.getStringExtra(Intent.EXTRA_SUBJECT));

		DorlaLioActivity.shareEmailWithRecv("ann@example.com", "2048", "I got 2048!");
		Intent emailTo = shadowOf(activity).getNextStartedActivity();
		// The recipient arrives as the first entry of the EXTRA_EMAIL array.
		assertEquals("ann@example.com", emailTo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("I got 2048!", emailTo.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clickReachesFeatureGameServer() throws Exception {
		FeatureGameServer server = new FeatureGameServer();
		String defaultUrl = FetchManager.serverUrl;
		// Points FetchManager at a local server for this test. The finally block restores the
		// default address even when an assertion fails.
		FetchManager.serverUrl = server.url();
		try {
			Robolectric.buildActivity(TwoActivity.class).create().start().resume();
			DorlaLioActivity.sendClickResponse("more_games");
			// The click arrives asynchronously, so the test polls up to 500 times every 10 ms,
			// about 5 seconds.
			for (int i = 0; i < 500 && server.clicks.isEmpty(); i++) {
				Thread.sleep(10);
			}
			// The request carries the app's package name and the click name.
			assertEquals("com.dorlalio.v2048", server.clicks.get(0).getPackagename());
			assertEquals("more_games", server.clicks.get(0).getClickname());

			server.stop();
			// setClick is private, so it is called by reflection. With the server stopped, it
			// returns false.
			Method setClick = DorlaLioActivity.class.getDeclaredMethod("setClick", String.class);
			setClick.setAccessible(true);
			assertEquals(false, setClick.invoke(null, "more_games"));
		} finally {
			server.stop();
			FetchManager.serverUrl = defaultUrl;
		}
	}

	@Test
	public void hasNetworkFollowsTheActiveNetwork() {
		TwoActivity activity = Robolectric.buildActivity(TwoActivity.class).create().get();
		// Robolectric starts with an active network. Clearing it makes hasNetwork report false.
		assertTrue(DorlaLioActivity.hasNetwork());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(DorlaLioActivity.hasNetwork());
	}
}
