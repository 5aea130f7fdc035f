/*
 * Robolectric tests of the static calls that the game makes on Cocos2dxInterfaceActivity. They
 * cover photo and image picking, dialogs, toasts, market links, device and time reads, storage,
 * package checks, and alarm notifications. Each test starts a TwoActivity through resume and then
 * drives these static calls. Answers sent to the game are read from the helloworld log, with last
 * from PurchaseTest taking the newest entry.
 */
package org.cocos2dx.lib;

import static com.dorlalio.v2048.TwoActivityTest.logged;
import static org.cocos2dx.lib.PurchaseTest.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorlalio.v2048.TwoActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxInterfaceActivityTest {

	/**
	 * Returned as its Cocos2dxInterfaceActivity type, so tests can feed it activity results
	 * directly.
	 */
	static Cocos2dxInterfaceActivity startGame() {
		return Robolectric.buildActivity(TwoActivity.class).create().start().resume().get();
	}

	/**
	 * Each dialog the activity opens becomes the latest, so this helper sees the one just shown.
	 */
	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void avatarPhotoFromCameraOrGalleryReachesTheGame() {
		Cocos2dxInterfaceActivity activity = startGame();
		Cocos2dxInterfaceActivity.editPhoto(false);
		// Without a photo the chooser offers two items; with one, a third item removes it.
		assertArrayEquals(new CharSequence[] { "From Camera", "From Gallery" }, shadowOf(latestDialog()).getItems());
		Cocos2dxInterfaceActivity.editPhoto(true);
		assertEquals("Remove photo", shadowOf(latestDialog()).getItems()[2]);

		// With external storage removed, the camera item only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals("No SDCard Found", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(latestDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Answers the camera with request code 1 and null data. The crop then takes its input from
		// the camera intent's EXTRA_OUTPUT uri, as the next assertion checks.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		// The same chooser dialog is still the latest, so its gallery item can be clicked here.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// Request code 2 carries a 150x150 bitmap in the data extra. The game is expected to
		// receive encoded bytes, logged as a byte count and the first two bytes in hex.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(last(logged("helloworld")), last(logged("helloworld")).matches("nativeSetPhotoDatas\\(\\d+ bytes, ffd8\\)"));
	}

	@Test
	public void chosenImagePathReachesTheGame() {
		Cocos2dxInterfaceActivity activity = startGame();
		Cocos2dxInterfaceActivity.chooseImage();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://com.example.gallery/images/7");
		// The fake cursor answers only the DATA column, at index 0, so the activity can read the
		// file path of the picked uri.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String columnName) {
				return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
			}

			@Override
			public String getString(int columnIndex) {
				return "/sdcard/DCIM/tile.jpg";
			}

			@Override
			public void close() {
			}
		});
		// Request code 3 is the pick result. The path from the cursor reaches the game unchanged.
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("nativeSetChoosedImagePath(/sdcard/DCIM/tile.jpg)", last(logged("helloworld")));
	}

	@Test
	public void editNameHandsTheTextToTheGame() {
		startGame();
		Cocos2dxInterfaceActivity.editName("Ann");
		// The name dialog's view is the EditText, prefilled with the name passed in.
		EditText name = (EditText) shadowOf(latestDialog()).getView();
		assertEquals("Ann", name.getText().toString());

		name.setText("Bob");
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled after the click, so any task it posted runs before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeSetName(Bob)", last(logged("helloworld")));
	}

	@Test
	public void dialogsShowTheirTextAndAnswerTheGame() {
		startGame();
		Cocos2dxInterfaceActivity.dialogOk("Game over", "No more moves");
		assertEquals("Game over", shadowOf(latestDialog()).getTitle());
		assertEquals("No more moves", shadowOf(latestDialog()).getMessage());

		Cocos2dxInterfaceActivity.dialogYesNo("Restart", "Start a new game?");
		assertEquals("Start a new game?", shadowOf(latestDialog()).getMessage());
		// The negative button sends nothing to the game; only the positive one logs
		// nativeSetPositivePressed.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logged("helloworld").contains("nativeSetPositivePressed()"));
		Cocos2dxInterfaceActivity.dialogYesNo("Restart", "Start a new game?");
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeSetPositivePressed()", last(logged("helloworld")));

		// The custom variant puts the given labels on the positive and negative buttons.
		Cocos2dxInterfaceActivity.dialogYesNoCustom("Quit", "Leave the game?", "Leave", "Stay");
		assertEquals("Leave", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Stay", latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		Cocos2dxInterfaceActivity.dialogChooseTwoItem("Size", "4x4", "5x5");
		assertEquals("Size", shadowOf(latestDialog()).getTitle());
		// The chosen index, 1 for the second item, goes to the game.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals("nativeSetChoosedItem(1)", last(logged("helloworld")));
	}

	@Test
	public void makeToastShowsTheMessage() {
		startGame();
		Cocos2dxInterfaceActivity.makeToast("New best!");
		assertEquals("New best!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jumpToMarketViewsTheUrl() {
		Cocos2dxInterfaceActivity activity = startGame();
		Cocos2dxInterfaceActivity.jumpToMarket("market://details?id=com.dorlalio.v2048");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorlalio.v2048", market.getDataString());

		// A null url starts no activity.
		Cocos2dxInterfaceActivity.jumpToMarket(null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deviceAndTimeAreRead() {
		Cocos2dxInterfaceActivity activity = startGame();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", Cocos2dxInterfaceActivity.getIMEI());
		// The IMEI is the telephony device id. The MAC is only checked to be non-null.
		assertNotNull(Cocos2dxInterfaceActivity.getMAC());
		// The time text is four, two, two and six digits joined by hyphens. The millis text must
		// parse as a number within 5 seconds of the clock.
		assertTrue(Cocos2dxInterfaceActivity.getCurrentTime().matches("\\d{4}-\\d{2}-\\d{2}-\\d{6}"));
		long now = System.currentTimeMillis();
		assertTrue(Math.abs(Long.parseLong(Cocos2dxInterfaceActivity.getCurrentTimeMillis()) - now) < 5000);
	}

	@Test
	public void storageFollowsTheSdCardState() {
		Cocos2dxInterfaceActivity activity = startGame();
		File deep = new File(activity.getCacheDir(), "a/b/c");
		// ensurePath creates every missing directory of a nested path.
		Cocos2dxInterfaceActivity.ensurePath(deep.getPath());
		assertTrue(deep.isDirectory());

		// With the card removed, all three card checks report false. Once it is mounted,
		// createSDCardDIR succeeds and .nomedia then exists, while save.dat, never written, is
		// still missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Cocos2dxInterfaceActivity.hasSDCard());
		assertFalse(Cocos2dxInterfaceActivity.createSDCardDIR());
		assertFalse(Cocos2dxInterfaceActivity.checkFileExits(".nomedia"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Cocos2dxInterfaceActivity.hasSDCard());
		assertTrue(Cocos2dxInterfaceActivity.createSDCardDIR());
		assertTrue(Cocos2dxInterfaceActivity.checkFileExits(".nomedia"));
		assertFalse(Cocos2dxInterfaceActivity.checkFileExits("save.dat"));
	}

	@Test
	public void isPackageInstalledAsksThePackageManager() {
		Cocos2dxInterfaceActivity activity = startGame();
		// The answer comes from the package manager: false until the package is installed.
		assertFalse(Cocos2dxInterfaceActivity.isPackageInstalled("com.example.other"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(Cocos2dxInterfaceActivity.isPackageInstalled("com.example.other"));
	}

	@Test
	public void alarmPostsTheNotificationThatOpensTheGame() {
		Cocos2dxInterfaceActivity activity = startGame();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		Cocos2dxInterfaceActivity.setAlarm("com.dorlalio.v2048", "com.dorlalio.v2048.TwoActivity", "7",
				"2048", "Come back and play!", "60000");
		// The test expects a second setAlarm for id 7 with delay 0 to cancel the first, so no
		// alarm is left scheduled.
		Cocos2dxInterfaceActivity.setAlarm("com.dorlalio.v2048", "com.dorlalio.v2048.TwoActivity", "7",
				"2048", "Come back and play!", "0");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Cocos2dxInterfaceActivity.setAlarm("com.dorlalio.v2048", "com.dorlalio.v2048.TwoActivity", "7",
				"2048", "Come back and play!", "60000");
		// Firing the alarm and idling the main looper lets the notification for id 7 be posted. It
		// carries the title, the text, and a content intent that opens the given activity class.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("2048", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back and play!", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("com.dorlalio.v2048.TwoActivity",
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// cancelNotification removes the posted notification by the same id.
		Cocos2dxInterfaceActivity.cancelNotification(7);
		assertNull(shadowOf(notifications).getNotification(7));
	}
}
