/*
 * Runs in-app purchases end to end under Robolectric, through the activity's static
 * purchaseProduct entry point, against a local billing service for Google Play and the
 * PurchasingManager class for Amazon. The Google Play test binds BillingService, builds the
 * activity's IabHelper with a freshly generated RSA public key, and feeds signed purchase results
 * back through onActivityResult. The native credit is observed as a "helloworld" log line. The
 * Amazon test toggles PurchasingManager's static paying flag, so that flag is shared state between
 * tests.
 */
package org.cocos2dx.lib;

import static com.dorlalio.v2048.TwoActivityTest.awaitLogged;
import static com.dorlalio.v2048.TwoActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;
import com.dorlalio.android.util.IabHelper;
import com.dorlalio.android.util.IabResult;
import com.dorlalio.v2048.TwoActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Returning IN_APP_PURCHASE_AMAZON sends this activity's purchases through PurchasingManager
	 * instead of IabHelper.
	 */
	public static class AmazonActivity extends TwoActivity {
		@Override
		protected int getPurchaseType() {
			return IN_APP_PURCHASE_AMAZON;
		}
	}

	/** Google Play's billing service as a test plays it: every purchase is bought and consumed. */
	static class BillingService extends IInAppBillingService.Stub {
		/**
		 * Each sku passed to getBuyIntent, in call order, so a test can count how many purchases
		 * reached the buy step.
		 */
		final List<String> buyRequests = new ArrayList<String>();
		final List<String> consumedTokens = new ArrayList<String>();

		/**
		 * Answering OK lets the helper's setup finish successfully.
		 */
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return IabHelper.BILLING_RESPONSE_RESULT_OK;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			buyRequests.add(sku);
			Bundle answer = new Bundle();
			// FLAG_IMMUTABLE is needed because newer Android versions refuse a PendingIntent
			// created without a mutability flag.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			Bundle answer = new Bundle();
			// Empty lists report that nothing is owned yet.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumedTokens.add(purchaseToken);
			return IabHelper.BILLING_RESPONSE_RESULT_OK;
		}
	}

	@Test
	public void googlePlayPurchaseFailsWithoutBillingService() {
		// No service is registered for the billing bind intent here, so the purchase cannot get
		// past the billing step.
		Robolectric.buildActivity(TwoActivity.class).create().start().resume();

		Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");

		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlePlayPurchaseIsVerifiedThenConsumed() throws Exception {
		BillingService service = new BillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = new ServiceInfo();
		resolved.serviceInfo.packageName = "com.android.vending";
		resolved.serviceInfo.name = "BillingService";
		// Resolving the bind intent and handing back this binder means Stub.asInterface returns
		// the same BillingService object, so the helper's calls run in-process.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, resolved);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "BillingService"), service);
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Cocos2dxInterfaceActivity activity = Robolectric.buildActivity(TwoActivity.class).create().start().resume().get();
		// The helper verifies purchase signatures against this public key, so only data signed by
		// sign() with the matching private key passes.
		activity.mHelper = new IabHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			}
		});
		// Drains the main looper so the service connection and setup callbacks run before
		// purchasing.
		shadowOf(Looper.getMainLooper()).idle();

		String data = "{\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}";
		Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");
		assertEquals("[coins_100]", service.buyRequests.toString());
		// The data now says coins_999 but the signature covers coins_100, so verification fails
		// and the failure toast is shown.
		activity.onActivityResult(Cocos2dxInterfaceActivity.RC_REQUEST, Activity.RESULT_OK,
				purchaseResult(data.replace("coins_100", "coins_999"), sign(keys, data)));
		assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());

		Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");
		activity.onActivityResult(Cocos2dxInterfaceActivity.RC_REQUEST, Activity.RESULT_OK,
				purchaseResult(data, sign(keys, data)));
		awaitLogged("helloworld", "nativeSetSuccessProductId(coins_100)");
		assertEquals("[token-1]", service.consumedTokens.toString());

		PackageInfo freedom = new PackageInfo();
		freedom.packageName = "cc.cz.madkite.freedom";
		// With this package installed, the next purchase never reaches getBuyIntent, so the count
		// stays at 2.
		shadowOf(activity.getPackageManager()).installPackage(freedom);
		Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");
		assertEquals(2, service.buyRequests.size());
	}

	/**
	 * A RESPONSE_CODE of 0 is the billing API's OK code, and the other two extras carry the
	 * purchase JSON and its signature.
	 */
	static Intent purchaseResult(String data, String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	static String sign(KeyPair keys, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		// Signs the UTF-8 bytes, so the data passed alongside must be the exact same string for
		// verification to succeed.
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	@Test
	public void amazonPurchaseCreditsOnlyWhenPaid() {
		Robolectric.buildActivity(AmazonActivity.class).create().start().resume();

		Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");
		// While unpaid, PurchasingManager answers FAILED with no receipt, so nothing is credited.
		assertFalse(logged("helloworld").contains("nativeSetSuccessProductId(coins_100)"));

		PurchasingManager.setPaying(true);
		try {
			Cocos2dxInterfaceActivity.purchaseProduct("coins_100", "100 coins", "coins.png");
		} finally {
			PurchasingManager.setPaying(false);
		}
		assertEquals("nativeSetSuccessProductId(coins_100)", last(logged("helloworld")));
	}

	static String last(List<String> messages) {
		// Returns null for an empty list, so the assertion fails with a value mismatch instead of
		// an index exception.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
