/*
 * Talks to the Play billing service through its bound interface. startSetup binds the service and
 * checks support, and a successful check sets mSetupDone; queryPurchases and launchPurchaseFlow
 * refuse with IABHELPER_SETUP_NOT_DONE until it is true. Inventory queries and consumes run on new
 * threads and post their answers back through a main-looper Handler. A purchase makes a round trip
 * through an activity: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult takes them up once. Purchase data reaches an Inventory or a listener only
 * after verifyPurchase accepts its signature.
 */
package com.dorlalio.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of Google Play's in-app billing service, API version 3. Call startSetup first; purchases
 * come back through the activity's onActivityResult, which hands them to handleActivityResult.
 * A purchase counts only when its data verifies against the app's public key.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 come from the billing service. The negative IABHELPER codes are made here for
	 * local failures, so they cannot collide with the service's own codes. IabResult.isSuccess
	 * counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SETUP_NOT_DONE = -1009;

	/**
	 * Keys and values of the billing API's Bundle protocol. They must match the service's strings
	 * exactly, or the lookups below return null.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Set only in onServiceConnected, when isBillingSupported answers OK. It gates queryPurchases
	 * and launchPurchaseFlow.
	 */
	boolean mSetupDone = false;
	/**
	 * Null until the service connects, and set back to null when it disconnects.
	 */
	IInAppBillingService mService;
	/**
	 * Bound to the main looper, so async results reach their listeners on the UI thread whichever
	 * worker thread posts them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase that waits for its activity result.
	int mRequestCode;
	/**
	 * Non-null only from just before the buy screen starts until handleActivityResult takes it, or
	 * until sending the intent fails.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the helper does not hold on to an activity that is
		// passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and reports whether it supports in-app items. Where no billing
	 * service is installed, reports billing unavailable at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Intent for the Play Store's billing service. setPackage limits resolution to that one
		// package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service matches, setup fails with code 3 and nothing is bound. The listener is
		// then called synchronously on the caller's thread, not later.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device.");
			logDebug("Setup finished: " + result);
			listener.onIabSetupFinished(result);
			return;
		}
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks whether API version 3 supports one-time items. Any non-zero answer
					// leaves mSetupDone false, and the service's own code is passed to the
					// listener.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful."
							: "Billing v3 not supported.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}
		};
		// BIND_AUTO_CREATE starts the service if needed. The listener is called later, from
		// onServiceConnected on the main thread, not from this call.
		mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Reads the owned purchases off the UI thread, and answers on the UI thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The inventory is filled on the worker thread and reaches the listener only
				// through the post below.
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inventory page by page and returns at the first failure. Purchases added before that
	 * failure stay in inventory, so the async caller can receive a failed result together with a
	 * partial inventory.
	 */
	IabResult queryPurchases(Inventory inventory) {
		if (!mSetupDone) {
			return new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up.");
		}
		String continueToken = null;
		try {
			do {
				// A null continuation token asks for the first page. Each answer may carry a token
				// for the next page.
				Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory.");
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// The data and signature lists are parallel: entry i of one belongs to entry i of
				// the other. A missing list, or a signature list shorter than the data list,
				// throws, and the generic catch turns that into IABHELPER_BAD_RESPONSE.
				for (int i = 0; i < purchaseDataList.size(); i++) {
					// An entry whose signature fails is skipped without failing the whole query.
					if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
						inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
					}
				}
				// The loop ends once the service returns no token, that is, after the last page.
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
		} catch (Exception e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
	}

	/**
	 * Starts Google Play's buy screen for sku; the result comes back through handleActivityResult
	 * with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Both are stored before the buy screen starts, so handleActivityResult can match the
			// result whenever it arrives.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clears the listener stored just above, so that a later activity result with this
			// request code is not taken for this failed launch.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching purchase flow."), null);
		}
	}

	/**
	 * Handles the result of the pending purchase, and returns false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code, or when no purchase is pending, so the caller
		// can pass the result on to its own handling.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so each pending purchase is answered once and the listener
		// may start a new purchase from inside its callback.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK through getResponseCode.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// Order matters. A non-OK activity result is reported as a user cancel, whatever the
		// service's code says. Service errors come next, then a missing or bad signature, and only
		// then is the data parsed.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				// If the Purchase constructor throws, the listener receives IABHELPER_BAD_RESPONSE
				// with a null purchase instead.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Consumes the purchase off the UI thread, so that it can be bought again, and answers on the
	 * UI thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult consumeResult;
				try {
					// The purchase token, not the sku, names what is consumed. The service's code
					// passes through unchanged, so isSuccess on the result reflects it.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					consumeResult = new IabResult(response, "Consumed sku " + purchase.getSku());
				} catch (RemoteException e) {
					consumeResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming.");
				}
				final IabResult result = consumeResult;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * True when signature is a valid SHA1withRSA signature of signedData under the app's public
	 * key; a key that is no valid key verifies nothing.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and built on every call. A malformed key, or signature text that
			// is not base64, throws and is reported as false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Bytes are taken as UTF-8, so signedData must be exactly the JSON string that was
			// signed.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}

	// The service answers with an Integer, or on some devices a Long.
	static int getResponseCode(Bundle bundle) {
		// A null bundle, or one without RESPONSE_CODE, yields 0 (OK). Any other value is cast to
		// Number, so an Integer 0 and a Long 0L both give 0.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	void logDebug(String msg) {
		// Messages go out only after enableDebugLogging(true), under the tag IabHelper.
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
