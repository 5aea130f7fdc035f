/*
 * Robolectric tests of the 2048 activity's lifecycle and volume keys, plus the log helpers that
 * other test classes import. Calls into the game are checked as log messages under the tag
 * helloworld, read back through ShadowLog.
 */
package com.dorlalio.v2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.dorlalio.android.SetAlarmService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest {

	/** What reached the game: the messages that the native stand-in logged. */
	public static List<String> logged(String tag) {
		// Messages come back in logging order, so tests can check positions and take the last
		// entry.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the UI thread's tasks until tag logs message, as work on other threads ends. */
	public static void awaitLogged(String tag, String message) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper, so
		// callbacks posted from worker threads get to run.
		for (int i = 0; i < 500 && !logged(tag).contains(message); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The full message list is the failure text, to show what arrived instead.
		assertTrue(logged(tag).toString(), logged(tag).contains(message));
	}

	@Test
	public void startsTheGame() {
		ActivityController<TwoActivity> controller = Robolectric.buildActivity(TwoActivity.class)
				.create().start().resume();

		List<String> game = logged("helloworld");
		assertTrue(game.toString(), game.contains("nativeSetIMEI()"));
		// The MAC call is expected as the second message logged.
		assertTrue(game.toString(), game.get(1).startsWith("nativeSetMAC("));
		assertTrue(game.contains("nativeSetVersionCode(1)"));
		assertTrue(game.contains("nativeSetPackageName(com.dorlalio.v2048)"));
		assertTrue(game.contains("nativeSetActivityName(com.dorlalio.v2048.TwoActivity)"));
		assertTrue(game.contains("nativeSetLanguage(en)"));
		assertTrue(game.contains("nativeSetLocal(us)"));
		// Robolectric offers no billing service, so setup fails at once and logs that. This relies
		// on the activity turning on debug logging.
		assertTrue(logged("IabHelper").get(0).contains("Billing service unavailable"));
		assertEquals("session started with key YOUR_FLURRY_API_KEY", logged("FlurryAgent").get(0));
		// Creation starts SetAlarmService.
		assertEquals(SetAlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is held while the activity is resumed and released on pause.
		assertTrue(wakeLock.isHeld());

		controller.pause();
		assertFalse(wakeLock.isHeld());
		controller.stop();
		// Stopping ends the Flurry session and asks the game to save.
		assertEquals("session ended with key YOUR_FLURRY_API_KEY", logged("FlurryAgent").get(1));
		assertTrue(logged("helloworld").contains("nativeSave()"));
	}

	@Test
	public void volumeKeysSetTheMusicVolume() {
		TwoActivity activity = Robolectric.buildActivity(TwoActivity.class).create().start().resume().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// From volume 5, one volume-up gives 6 and two volume-downs give 4: each key moves the
		// music stream by one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Other keys are not handled and return false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}
}
