/*
 * Bridges a cocos2d-x game to Android services. At creation it pushes device, package and locale
 * details into native code, then exposes static helpers that show dialogs, capture or pick a
 * photo, start purchases, check storage and schedule alarms. The helpers reach the activity
 * through the static sActivity set in onCreate, and UI work is posted with runOnUiThread. Photo,
 * image and purchase results all return through onActivityResult, which offers each result to the
 * Google billing helper first and decodes its own request codes only if the helper declines.
 * Outcomes go back to native code through the nativeSet calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.dorlalio.amazon.AmazonPurchaseObserver;
import com.dorlalio.android.AlarmReceiver;
import com.dorlalio.android.util.IabHelper;
import com.dorlalio.android.util.IabResult;
import com.dorlalio.android.util.Inventory;
import com.dorlalio.android.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Cocos2dxInterfaceActivity extends Cocos2dxActivity implements AmazonPurchaseObserver.OnAmazonPurchaseInterface {

	// ====================================================
	// Static Variables
	// ====================================================
	private final static int CAMERA_WITH_DATA = 1;
	/**
	 * Request code for any result whose intent carries a cropped bitmap in the "data" extra; both
	 * the crop step and choosePhotoFromGallary land here.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 2;
	/**
	 * Request code for chooseImage, whose result carries a media store URI that is resolved to a
	 * file path.
	 */
	private final static int RESULT_LOAD_IMAGE = 3;
	/**
	 * Edge length in pixels of the square crop requested by both photo paths.
	 */
	private static final int ICON_SIZE = 150;
	/**
	 * Single live instance, assigned in onCreate; every static helper dereferences it, so calling
	 * one before onCreate throws a NullPointerException.
	 */
	static Cocos2dxInterfaceActivity sActivity;
	/**
	 * Store selectors returned by getPurchaseType and compared in onResume and purchaseProduct.
	 */
	public static int IN_APP_PURCHASE_NONE = 0;
	public static int IN_APP_PURCHASE_AMAZON = 1;
	public static int IN_APP_PURCHASE_GOOGLE = 2;

	/**
	 * Public pictures folder that camera captures are written to; choosePhotoFromCamera creates it
	 * on demand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)
					+ "/ExampleStudio/Camera");
	/**
	 * Hidden app folder on external storage; onCreate replaces this default with the real storage
	 * root plus /.hm/. It ends with a slash, so file names are appended directly.
	 */
	private static String SDCARD_DIR = "/mnt/sdcard/.hm/";
	private static String NOMEID_FILE = SDCARD_DIR + ".nomedia";

	/**
	 * Target of the pending camera capture, set by choosePhotoFromCamera and read when
	 * CAMERA_WITH_DATA returns, because that result intent carries no data.
	 */
	private File mCurrentPhotoFile;
	private AudioManager audio;

	// ====================================================
	// Override Methods
	// ====================================================
	//
	protected int getPurchaseType() {
		// Returning NONE makes purchaseProduct drop requests and skips the Amazon user id request
		// in onResume; overriding this selects a store.
		return Cocos2dxInterfaceActivity.IN_APP_PURCHASE_NONE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before getIMEI and getMAC below, which reach the system services through
		// sActivity.
		Cocos2dxInterfaceActivity.sActivity = this;

		try {
			// A null or empty identifier, or any exception, is sent to native code as an empty
			// string, so native code is always given a value.
			String imei = getIMEI();
			if (!TextUtils.isEmpty(imei))
				nativeSetIMEI(imei);
			else
				nativeSetIMEI("");
		} catch (Exception e) {
			e.printStackTrace();
			nativeSetIMEI("");
		}

		try {
			String mac = getMAC();
			if (!TextUtils.isEmpty(mac))
				nativeSetMAC(mac);
			else
				nativeSetMAC("");
		} catch (Exception e) {
			e.printStackTrace();
			nativeSetMAC("");
		}

		// One try block covers all these values: if the package lookup fails, the package name,
		// activity name and locale are not sent either.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int versioncode = pinfo.versionCode;
			nativeSetVersionCode(versioncode);

			String pname = getPackageName();
			nativeSetPackageName(pname);

			String aname = getClass().getName();
			nativeSetActivityName(aname);

			Locale local = Locale.getDefault();
			// Both parts are lowercased, so a default locale of en_US sends language "en" and
			// country "us".
			nativeSetLanguage(local.getLanguage().toLowerCase());
			nativeSetLocal(local.getCountry().toLowerCase());

		} catch (Exception e) {
			e.printStackTrace();
		}

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Startup aborts with a RuntimeException while the key still holds the marker text, before
		// the billing helper is created.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// A failed setup returns without querying inventory.
			public void onIabSetupFinished(IabResult result) {
				try {
					if (!result.isSuccess()) {
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Replaces the static default with the device's actual external storage root; static
		// helpers that use SDCARD_DIR or NOMEID_FILE see the default path until this runs.
		SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.hm/";
		NOMEID_FILE = SDCARD_DIR + ".nomedia";
		Log.d("COCOX@DX",
				"..........................................................................sdcard "
						+ SDCARD_DIR);
	}

	@Override
	public void onResume() {
		super.onResume();
		// init Amazon Purchase
		if (this.getPurchaseType() == Cocos2dxInterfaceActivity.IN_APP_PURCHASE_AMAZON) {
			// Only the Amazon store asks for the user id, and it does so on every resume.
			PurchasingManager.initiateGetUserIdRequest();
		}
	}

	@Override
	protected void onStart() {
		// The Amazon observer is registered on every start, whatever getPurchaseType returns;
		// successes come back through onAmazonSuccess.
		super.onStart();

		// observer
		PurchasingManager.registerObserver(new AmazonPurchaseObserver(this,
				this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Asks native code to save its state each time the activity stops.
		nativeSave();
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		boolean keyDownEffect = true;

		// Volume keys are consumed here and move the music stream with the system slider and a
		// click. Every other key goes to the base class, and its return value is passed on.
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			keyDownEffect = super.onKeyDown(pKeyCode, pKeyEvent);
			break;
		}

		return keyDownEffect;
	}

	@Override
	protected void onActivityResult(final int pResquestCode,
			final int pResultCode, final Intent pIntent) {
		// Any exception in result handling is printed and swallowed, so a bad result never crashes
		// the activity.
		try {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(pResquestCode, pResultCode,
					pIntent)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				Log.d("onActivityResult", "mHelper return false");
				super.onActivityResult(pResquestCode, pResultCode, pIntent);

				switch (pResquestCode) {
				// Camera step: the photo was written to mCurrentPhotoFile, so it is sent to the
				// system crop activity, whose square bitmap comes back as PHOTO_PICKED_WITH_DATA.
				case CAMERA_WITH_DATA: {
					if (pResultCode == Activity.RESULT_OK) {
						Uri photofileUri = null;
						if (mCurrentPhotoFile != null) {
							try {
								photofileUri = Uri.fromFile(mCurrentPhotoFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (photofileUri != null) {
								// 调用图片剪辑程序
								Intent intent = new Intent(
										"com.android.camera.action.CROP");
								intent.setDataAndType(photofileUri, "image/*");
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", ICON_SIZE);
								intent.putExtra("outputY", ICON_SIZE);
								// return-data asks the crop activity to put the bitmap in the
								// result's "data" extra, which the PHOTO_PICKED_WITH_DATA case
								// reads.
								intent.putExtra("return-data", true);
								startActivityForResult(intent,
										PHOTO_PICKED_WITH_DATA);
							}
						}
					}
					break;
				}
				case PHOTO_PICKED_WITH_DATA: {
					if (pResultCode == Activity.RESULT_OK && pIntent != null) {
						// 返回的Intent中解析Bitmap
						Bitmap photo = pIntent.getParcelableExtra("data");
						if (photo != null) {
							// Initial buffer capacity of four bytes per pixel. A 150 by 150 crop
							// gives 90,000 bytes; the stream grows if JPEG output needs more.
							int size = photo.getWidth() * photo.getHeight() * 4;
							ByteArrayOutputStream out = new ByteArrayOutputStream(
									size);
							// 将bitmap按jpeg格式压缩写进out输出流
							try {
								// JPEG at quality 80; if compress returns false, nothing is sent
								// to native code.
								if (photo.compress(Bitmap.CompressFormat.JPEG,
										80, out)) {
									out.flush();
									byte[] photoBytes = out.toByteArray();
									if (photoBytes != null)
										nativeSetPhotoDatas(photoBytes);

									out.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				// Path-based pick: the returned content URI is queried for the media store DATA
				// column to get a file path.
				case RESULT_LOAD_IMAGE: {
					if (pResultCode == Activity.RESULT_OK && pIntent != null) {
						// Get the Image from data
						Uri selectedImage = pIntent.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// Get the cursor
						Cursor cursor = null;
						try {
							// A null cursor makes moveToFirst throw; the catch prints it, and no
							// path is sent.
							cursor = sActivity.getContentResolver().query(
									selectedImage, filePathColumn, null, null,
									null);
							// Move to first row
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								// An index of -1 means the provider has no DATA column, and the
								// result is dropped.
								if (columnIndex != -1) { 
									String picturePath = cursor
											.getString(columnIndex); 
									System.out.println("picturePath is:"
											+ picturePath);
									// An empty or null path is not forwarded.
									if (!TextUtils.isEmpty(picturePath))
										nativeSetChoosedImagePath(picturePath);
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					break;
				}
				default:
					break;
				}
			}else{
				// Billing results are still passed to the base class after the helper has handled
				// them.
				Log.d("onActivityResult", "mHelper retur true");
				super.onActivityResult(pResquestCode, pResultCode, pIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		 
	}

	// ====================================================
	// Native Methods
	// ====================================================
	//
	static native void nativeSetName(String name);

	/**
	 * Receives the JPEG bytes of the cropped avatar from onActivityResult.
	 */
	private static native void nativeSetPhotoDatas(byte[] photoDatas);
	/**
	 * Receives the file path resolved for a chooseImage pick.
	 */
	private static native void nativeSetChoosedImagePath(String imagePath);

	private static native void nativeSetFacebookCombineDatas(byte[] datas);

	static native void nativeSetPositivePressed();

	static native void nativeSetChoosedItem(int item);

	/**
	 * Reports a completed purchase: the consumed Google SKU or the Amazon product id.
	 */
	private static native void nativeSetSuccessProductId(String productId);

	// ======================in_app purchase google==========================
	IabHelper mHelper;
	/**
	 * Public key handed to IabHelper in onCreate to verify purchase signatures.
	 */
	public String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				return;
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Order of calls: launchPurchaseFlow, then this callback, then consumeAsync, then
		// mConsumeFinishedListener. Native code hears of a Google purchase only after consumption
		// succeeds.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Cocos2dxactivity", "Purchase finished: " + result
					+ ", purchase: " + purchase);

			try {
				// A failed result shows a toast and never reaches native code.
				if (result.isFailure()) {
					Toast.makeText(sActivity, "Purchase failed",
							Toast.LENGTH_SHORT).show();
					return;
				}

				/***** 发起消耗一件商品 的请求 *****/
				// 这里可以在适当的时候发起消耗的请求，如果消耗掉，这一件商品可以再被购买，
				// 如果不消耗，则User不能再次购买这一件商品
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (Exception e) {
				Toast.makeText(sActivity, "Purchase failed",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("Cocos2dxactivity",
					"Consumption finished. Purchase: " + purchase + ", result: "
							+ result);

			try {
				if (result.isSuccess()) {

					// The purchased SKU is reported to native code as the product id.
					nativeSetSuccessProductId(purchase.getSku());

				} else {
					Toast.makeText(sActivity, "Purchase failed",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(sActivity, "Purchase failed",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	private static native void nativeSetLanguage(String language);

	private static native void nativeSetLocal(String local);

	/**
	 * First camera step: requires mounted external storage, creates a timestamped JPEG name in
	 * PHOTO_DIR and asks the camera app to write into that file. The result returns as
	 * CAMERA_WITH_DATA.
	 */
	public static void choosePhotoFromCamera() {
		if (!hasSDCard()) {
			makeToast("No SDCard Found");
			return;
		}

		PHOTO_DIR.mkdirs();// 创建照片的存储目录

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String fileName = dateFormat.format(date) + ".jpg";
		sActivity.mCurrentPhotoFile = new File(PHOTO_DIR, fileName);// 给新照的照片文件命名
		if (sActivity.mCurrentPhotoFile != null) {
			// 由于MediaStore.EXTRA_OUTPUT,此Intent参数在onActivityResult()中，其返回的Intent中无Data值.所以在onActivityResult()中不能解析data
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE,
					null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(sActivity.mCurrentPhotoFile));
			sActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
		}
	}

	/**
	 * Asks the picker to crop to an ICON_SIZE square and return the bitmap, skipping the camera
	 * step and landing directly in PHOTO_PICKED_WITH_DATA.
	 */
	public static void choosePhotoFromGallary() {
		// 从相册中去获取
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);

		sActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Posts the avatar dialog to the UI thread; hasPhoto decides whether the third entry is shown.
	 */
	public static void editPhoto(boolean hasPhoto) {
		try {
			sActivity.runOnUiThread(new AvatarDialogRunnable(hasPhoto));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an edit box prefilled with prevName; only OK sends the edited text to native code,
	 * while cancel or dismissal sends nothing.
	 */
	public static void editName(final String prevName) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(sActivity);
				input.setText(prevName);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						sActivity);
				dialog.setView(input);
				dialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								nativeSetName(input.getText().toString());
							}
						});
				dialog.setNegativeButton(android.R.string.cancel, null);
				dialog.show();
			}
		});
	}

	/**
	 * Opens the media store image picker; the path is resolved in the RESULT_LOAD_IMAGE case of
	 * onActivityResult.
	 */
	public static void chooseImage() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 文件
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				sActivity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		});
	}

	/**
	 * Informational dialog; nothing is reported back to native code.
	 */
	public static void dialogOk(final String title, final String message) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						sActivity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.show();
			}
		});
	}

	/**
	 * Same as dialogYesNoCustom, with the platform's yes and no labels.
	 */
	public static void dialogYesNo(String title, String message) {
		dialogYesNoCustom(title, message, sActivity.getString(android.R.string.yes),
				sActivity.getString(android.R.string.no));
	}

	/**
	 * Only the positive button notifies native code; the negative button or any other dismissal
	 * closes the dialog with no callback.
	 */
	public static void dialogYesNoCustom(final String title, final String message,
			final String okMessage, final String cancelMessage) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						sActivity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton(okMessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								nativeSetPositivePressed();
							}
						});
				dialog.setNegativeButton(cancelMessage, null);
				dialog.show();
			}
		});
	}

	/**
	 * The tapped index, 0 for item1 and 1 for item2, is sent to native code; dismissing the dialog
	 * sends nothing.
	 */
	public static void dialogChooseTwoItem(final String title, final String item1, final String item2) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						sActivity);
				dialog.setTitle(title);
				dialog.setItems(new String[] { item1, item2 },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								nativeSetChoosedItem(which);
							}
						});
				dialog.show();
			}
		});
	}

	public static void makeToast(final String message) {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(sActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens whatever URI the string holds with ACTION_VIEW; a parse error or a missing handler is
	 * swallowed with no feedback.
	 */
	public static void jumpToMarket(String message) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(message));

			if (intent != null)
				sActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null on any failure, for example when the service is unavailable, so callers must
	 * handle null.
	 */
	public static String getIMEI() {
		String str = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) sActivity
					.getSystemService(TELEPHONY_SERVICE);
			str = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Same null-on-failure contract as getIMEI, read from the current Wi-Fi connection info.
	 */
	public static String getMAC() {
		String str = null;
		try {
			WifiManager wifi = (WifiManager) sActivity
					.getSystemService(WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();

			str = info.getMacAddress();

		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Local time formatted as year-month-day, then a dash and the hour, minute and second with no
	 * separators, each field zero-padded.
	 */
	public static String getCurrentTime() {
		long curTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		String ret = sdf.format(new Date(curTime));

		return ret;
	}

	/**
	 * Epoch milliseconds as a decimal string.
	 */
	public static String getCurrentTimeMillis() {
		long curTime = System.currentTimeMillis();

		return "" + curTime;
	}

	/**
	 * Creates path and every missing ancestor as directories; the last component also becomes a
	 * directory, so pass a folder path, not a file path.
	 */
	public static void ensurePath(String path) {
		File file = new File(path);
		ensurePathDfs(file);
	}

	/**
	 * Recurses up to the highest missing ancestor, then creates each level on the way back: for
	 * /a/b/c with only /a present, it makes /a/b and then /a/b/c. mkdir results are ignored.
	 */
	private static void ensurePathDfs(File file) {
		File phead = file.getParentFile();
		if (phead != null && !phead.exists()) {
			ensurePathDfs(phead);
		}

		file.mkdir();
	}

	private static native void nativeSetActivityName(String activityName);

	private static native void nativeSetPackageName(String packageName);

	private static native void nativeSetVersionCode(int versionCode);

	private static native void nativeSetIMEI(String imei);

	private static native void nativeSetMAC(String mac);

	private static native void nativeSave();

	public static native void nativeSetSuccessTapjoyPoints(int points);

	//
	public static void purchaseProduct(final String productId,
			final String title, final String iconPath) {
		// Dispatches by getPurchaseType on the UI thread; with NONE the request is dropped with no
		// callback.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int purchaseType = sActivity.getPurchaseType();
				if (purchaseType == IN_APP_PURCHASE_AMAZON)
					sActivity.purchaseAmazon(productId, title, iconPath);

				if (purchaseType == IN_APP_PURCHASE_GOOGLE)
					sActivity.purchaseGoogle(productId, title, iconPath);
			}
		});
	}

	/**
	 * Builds a cancelable OK/Cancel dialog; the icon comes from assets and is left out if the
	 * asset is missing or cannot be decoded.
	 */
	private void showPurchaseDialog(final String title, final String iconPath,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sActivity);
		dialogBuilder.setCancelable(true);

		Drawable iconDrawable = null;
		try {
			InputStream ins = getAssets().open(iconPath);
			iconDrawable = BitmapDrawable.createFromStream(ins, iconPath);
		} catch (Exception e) {
		}

		if (iconDrawable != null)
			dialogBuilder.setIcon(iconDrawable);

		dialogBuilder.setTitle(title);
		dialogBuilder.setInverseBackgroundForced(true);
		dialogBuilder.setPositiveButton("OK", listener);
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}

	/**
	 * Only the product id is used; the outcome arrives through the registered Amazon observer as
	 * onAmazonSuccess.
	 */
	private void purchaseAmazon(String productId, String title, String iconPath) {
		PurchasingManager.initiatePurchaseRequest(productId);
	}
	

	/**
	 * Collects every installed package name into a set and tests whether packageName is in it.
	 */
	private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        HashSet<String> pName = new HashSet<String>();
        //从pinfo中将包名字逐一取出，压入pName中
        if(pinfo != null){		        
	        for(int i = 0; i < pinfo.size(); i++){		            
	            String pn = pinfo.get(i).packageName;
	            pName.add(pn);
	        }
        }
        //判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);

    }
	
	/**
	 * When the named package is installed, only a log line is written and no purchase flow starts;
	 * otherwise Google billing is launched, and its result returns through onActivityResult.
	 */
	private void purchaseGoogle(String productId, String title, String iconPath) {
		try {
			//---------------------检测是否安装freedom-----------------------
			if (isAvilible(sActivity, "cc.cz.madkite.freedom")) { 
				Log.e("Cocos2DXActivity"," Install freedom . ");
			}else{
				mHelper.launchPurchaseFlow(this, productId,
						RC_REQUEST, mPurchaseFinishedListener);
			} 
		} catch (Exception e) {
			Toast.makeText(sActivity, "Purchase failed", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Billing request code, distinct from the three photo codes, so the helper's results and the
	 * photo cases do not overlap.
	 */
	static final int RC_REQUEST = 100003;

	@Override
	public void onAmazonSuccess(String productId) {
		nativeSetSuccessProductId(productId);
	}

	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();

		// Only the mounted read-write state counts; read-only media returns false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	private static boolean hasNoMedia() {
		// True when the .nomedia marker already exists in SDCARD_DIR.
		File file = new File(NOMEID_FILE);
		if (file.exists())
			return true;

		return false;
	}

	/**
	 * Ensures SDCARD_DIR exists with a .nomedia file. Returns false when storage is not mounted or
	 * mkdirs throws; a failed createNewFile is only printed, and the result stays true.
	 */
	public static boolean createSDCardDIR() {
		boolean ret = true;
		if (hasSDCard()) {
			if (false == hasNoMedia()) {
				File file = new File(NOMEID_FILE);
				try {
					file.getParentFile().mkdirs();
					try {
						File f = new File(NOMEID_FILE);
						f.createNewFile();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * filename is appended to SDCARD_DIR, which ends in a slash, so pass a relative name; the
	 * result is false when storage is not mounted.
	 */
	public static boolean checkFileExits(String filename) {
		boolean flag = false;
		if (hasSDCard())
			flag = new File(SDCARD_DIR + filename).exists();

		return flag;
	}

	/**
	 * getApplicationInfo throws for an unknown package; the exception is caught and reported as
	 * false.
	 */
	public static boolean isPackageInstalled(String packagename) {
		boolean ret = false;
		PackageManager pm = sActivity.getPackageManager();
		try {

			ApplicationInfo info = pm.getApplicationInfo(packagename, 0);
			if (info != null)
				ret = true;

		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Schedules a broadcast to AlarmReceiver after elapsedtimeS milliseconds. id and elapsedtimeS
	 * must be integer strings, or parseInt or parseLong throws to the caller.
	 */
	public static void setAlarm(String packagename, String activityname,
			String id, String title, String content, String elapsedtimeS) {

		AlarmManager alarmMgr = (AlarmManager) sActivity
				.getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(sActivity, AlarmReceiver.class);

		intent.putExtra("packagename", packagename);
		intent.putExtra("activity", activityname);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("id", Integer.parseInt(id));

		// The id doubles as the PendingIntent request code, so a later call with the same id
		// targets the same alarm and, through FLAG_UPDATE_CURRENT, replaces its extras.
		int requestCode = Integer.parseInt(id);
		PendingIntent pendIntent = PendingIntent.getBroadcast(sActivity,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Log.w("Cocos2dIntecfvity", "......................set alarm service");

		long elapsedtime = Long.parseLong(elapsedtimeS);

		long elapsed = SystemClock.elapsedRealtime();
		// The delay is added to the time since boot: with elapsedRealtime at 1,000,000 and a delay
		// of 60000, the alarm fires at 1,060,000, one minute later, and wakes the device.
		long target_elapsedtime = elapsedtime + elapsed;

		Log.w("Cocos2dIntecfvity", "......................set alarm service "
				+ elapsedtime);

		// A delay of zero cancels a previously scheduled alarm with this id
		if (0 == elapsedtime) {
			alarmMgr.cancel(pendIntent);
		} else {
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					target_elapsedtime, pendIntent);
		}
	}

	public static void cancelNotification(int id) {
		NotificationManager nf = (NotificationManager) sActivity
				.getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under this id; an id with no notification has no effect.
		nf.cancel(id);
	}
}
