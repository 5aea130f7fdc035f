/*
 * Hosts the Cocos2d-x game activity and links it to analytics, the offer wall, saved preferences,
 * sharing and click reporting. These run through static methods that act on the single instance
 * stored in hActivity. onCreate stores that instance, so every static method needs onCreate to
 * have run first. The Tapjoy, Umeng and Flurry integrations each run only while their enable flag
 * is true; the flags start false and change only through the setters. The lifecycle callbacks
 * pause and resume the GL view and the enabled SDKs, and onStart and onStop track visibility in a
 * static flag.
 */
package com.dorlalio.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorlalio.featuregame.Featuregame;
import com.dorlalio.featuregame.FetchManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxInterfaceActivity;

public class DorlaLioActivity extends Cocos2dxInterfaceActivity{
   
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Set in onCreate and not cleared in onDestroy, so a newer instance overwrites it and the
	 * static helpers use whichever instance was created last.
	 */
	private static DorlaLioActivity hActivity;
	public boolean isEnableTapjoy = false;
	public boolean isEnableUmeng = false;
	public boolean isEnableFlurry = false;
	int m_tapjoy_point = 0;
	
	static {
		// Loads the native library once, when the class is first initialised, before any instance
		// exists.
		System.loadLibrary("helloworld");
	}
	
	public void setEnableTapjoy(boolean flag){
		isEnableTapjoy = flag;
	}
	
	public void setEnableUmeng(boolean flag){
		isEnableUmeng = flag;
	}
	
	public void setEnableFlurry(boolean flag){
		isEnableFlurry = flag;
	}

	/**
	 * This key is passed to FlurryAgent.onStartSession in onStart; a subclass can override it, and
	 * the Tapjoy ID and secret below are overridable the same way.
	 */
	protected String getFlurryApiKey(){
		return "YOUR_FLURRY_API_KEY";
	}
	
	protected String getTapjoyAppID(){
		return "YOUR_TAPJOY_APP_ID";
	}
	
	protected String getTapjoySecretKey(){
		return "YOUR_TAPJOY_SECRET_KEY";
	}
	/**
	 * Static, so it is shared across instances: true between onStart and onStop, which lets code
	 * without an activity reference test whether the game is on screen.
	 */
	public static boolean isActivityVisible = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        hActivity = this;
    	Intent intent = getIntent();
        intent.getData();
        
        // Tapjoy connects only if this flag was already true when the method ran, for example set
        // by a subclass before it calls super.onCreate.
        if(isEnableTapjoy){
	        Hashtable<String, String> flags = new Hashtable<String, String>();
	        flags.put("enable_logging", "true");
	     
	        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getTapjoyAppID(), getTapjoySecretKey(),flags,new TapjoyConnectNotifier(){
	            @Override
	            public void connectFail() {
	            }
	            
	            // A successful connect starts a chain: fetch the point balance, spend all of it,
	            // then pass the amount to onFreeChipsSucced and show a toast.
	            @Override
	            public void connectSuccess() {
	           		//here is the code to getfreePoints;
	           		TapjoyConnect.getTapjoyConnectInstance()
	           		.getTapPoints(new TapjoyNotifier() {
							
							@Override
							public void getUpdatePointsFailed(String error) {
							}
							
							@Override
							public void getUpdatePoints(String currencyName,
									int pointTotal) {
								// Copied into a final local so that the nested callbacks can read
								// it.
								final int pointTotal_final = pointTotal;
								Log.d("TAPJOY", "getUpdatePoints called " + pointTotal);
								// Only a positive balance is spent. A balance of 50 spends 50,
								// calls onFreeChipsSucced(50) and shows "Got 50 free coins!"; a
								// balance of 0 does nothing.
								if (pointTotal > 0) {
									TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, new TapjoySpendPointsNotifier() {
										
										@Override
										public void getSpendPointsResponseFailed(String error) {
										}
										
										@Override
										public void getSpendPointsResponse(String currencyName, int remaining) {
											// Called directly, so it runs on whichever thread
											// delivered the spend response, before the toast is
											// queued.
											onFreeChipsSucced(pointTotal_final);
											// runOnUiThread makes the toast run on the main thread
											// whatever thread delivers this callback.
											hActivity.runOnUiThread(new Runnable() {
            									  @Override
            									  public void run() {
            										 Toast.makeText(DorlaLioActivity.this, "Got " + pointTotal_final + " free coins!", Toast.LENGTH_LONG).show();
            									  }
            								 });
										}
									});
								}
							}
			});
	        }
	      });
        }
    }
	
	/**
	 * Empty hook that receives the number of points just spent; an override runs on the thread
	 * that delivered the spend response, not necessarily the UI thread.
	 */
	protected void onFreeChipsSucced(int pointTotal){
		
	}

    @Override
    protected void onPause(){
    	super.onPause();
    	Log.d("hillsmobileactivity","onPause called");
    	// The view and each SDK are paused only when present or enabled. onResume mirrors this in
    	// a different order, resuming Umeng before the view.
    	if(mGLView!=null){
    		mGLView.onPause();
    	}
    	if(isEnableUmeng){
    		MobclickAgent.onPause(this);
    	}
    	if(isEnableTapjoy){
    		// Display-ad auto refresh is switched off before appPause and switched back on in
    		// onResume.
    		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
    		TapjoyConnect.getTapjoyConnectInstance().appPause();
    	}		
    }
 
    @Override
    public void onResume(){
    	super.onResume();
    	Log.d("hillsmobileactivity","onResume called");
    	if(isEnableUmeng){
    		MobclickAgent.onResume(this);
    	}
    	if(mGLView!=null){
    		mGLView.onResume();
    	}
    	if(isEnableTapjoy){
    		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
    		TapjoyConnect.getTapjoyConnectInstance().appResume();
    	}
    }
    
    @Override
    public void onStart() {
      super.onStart();
      isActivityVisible = true;
      if(isEnableFlurry){
    	  FlurryAgent.onStartSession(this, getFlurryApiKey());
      }
    }

    @Override
    public void onStop() {
      super.onStop();
      isActivityVisible = false;
      if(isEnableFlurry){
    	  FlurryAgent.onEndSession(this);
      }
    }

    
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or later.
        return (info.reqGlEsVersion >= 0x20000);
    }
    
    @Override
    protected int getPurchaseType(){
    	return IN_APP_PURCHASE_GOOGLE;
    }
    
    //get tapjoy offer
    public static void callTapJoy(){
    	// Requires hActivity to be set. With Tapjoy enabled it queues a hint toast on the UI
    	// thread and then opens the offer wall; the inner check repeats this outer one.
    	if(hActivity.isEnableTapjoy){
    		hActivity.runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  						Toast.makeText(DorlaLioActivity.hActivity, "Please re-enter the game to get your reward after finish the offer.", Toast.LENGTH_SHORT).show();
  				}
  			});
    		 //show tapjoy offer
            if(hActivity.isEnableTapjoy)TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier(){
            	@Override
            	public void getOffersResponseFailed(String error)
            	{
            	}

            	@Override
            	public void getOffersResponse() {
            	}
            });
    	}
    }
   
    /**
     * Records an event only when Umeng is enabled. Any exception, including a NullPointerException
     * when hActivity is not yet set, is caught and printed so the caller carries on.
     */
    public static void umengEvent(String event_id)
    {
    	try
    	{
    		if(hActivity.isEnableUmeng) {
    			MobclickAgent.onEvent(hActivity, event_id);
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public static void umengEvent(String event_id,String key1,String value1)
    {
    	try
    	{
    		if(hActivity.isEnableUmeng) {
    			Map<String, String> params = new HashMap<String, String>();
    			params.put(key1, value1);
    			MobclickAgent.onEvent(hActivity, event_id,params);
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public static void umengEvent(String event_id,String key1,String value1,
    		String key2,String value2)
    {
    	try
    	{
    		if(hActivity.isEnableUmeng) {
    			// Parameters go into a HashMap, so a repeated key keeps only its last value: key1
    			// and key2 both "level" with values "1" and "2" sends just level=2.
    			Map<String, String> params = new HashMap<String, String>();
        		params.put(key1, value1);
        		params.put(key2, value2);
        		
        		MobclickAgent.onEvent(hActivity, event_id,params);
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public static void umengEvent(String event_id,String key1,String value1,
    		String key2,String value2,String key3,String value3)
    {
    	try
    	{
    		if(hActivity.isEnableUmeng) {
    			Map<String, String> params = new HashMap<String, String>();
        		params.put(key1, value1);
        		params.put(key2, value2);
        		params.put(key3, value3);
        		MobclickAgent.onEvent(hActivity, event_id,params);
    		}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * These wrappers delegate to GameSharedPrefence with hActivity as the Context. Argument order
     * differs: the long and String forms take the key first, while the boolean, int and double
     * forms take the value or default first.
     */
    public static void setUserLong(String key,long value) {
    	GameSharedPrefence.setLong(hActivity, key, value);
    }
    public static Long getUserLong(String key,long defaultvalue) {
    	return GameSharedPrefence.getLong(hActivity, key, defaultvalue);
    }
    public static void setUserBoolean(boolean value,String key) {
    	GameSharedPrefence.setBoolean(hActivity, key, value);
    }
    public static boolean getUserBoolean(boolean defaultvalue,String key) {
    	return GameSharedPrefence.getBoolean(hActivity, key, defaultvalue);
    }
    public static void setUserInteger(int value,String key) {
    	GameSharedPrefence.setInteger(hActivity, key, value);
    }
    public static int getUserInteger(int defaultvalue,String key) {
    	return GameSharedPrefence.getInteger(hActivity, key, defaultvalue);
    }
    public static void setUserString(String key,String value) {
    	GameSharedPrefence.setString(hActivity, key, value);
    }
    public static String getUserString(String key,String defaultvalue) {
    	return GameSharedPrefence.getString(hActivity, key, defaultvalue);
    }
    public static void setUserDouble(double value,String key) {
    	GameSharedPrefence.setDouble(hActivity, key, value);
    }
    public static double getUserDouble(double defaultvalue,String key) {
    	return GameSharedPrefence.getDouble(hActivity, key, defaultvalue);
    }
    public static boolean cotainsUserKey(String key){
    	// Answers from the stored file, not from the in-memory cache.
    	return GameSharedPrefence.cotainsKey(hActivity, key);
    }
    
    public static void shareText(String text) {
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    	sendIntent.setType("text/plain");
    	// No chooser is added; startActivity throws ActivityNotFoundException if no installed app
    	// accepts the intent.
    	hActivity.startActivity(sendIntent);
    }
    public static void shareSMS(String text) {
    	Uri smsToUri = Uri.parse("smsto:");
    	Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
    	// Opens the messaging app with the text prefilled through the "sms_body" extra.
    	sendIntent.putExtra("sms_body", text); 
    	sendIntent.setType("vnd.android-dir/mms-sms");
    	hActivity.startActivity(sendIntent);
    }
    public static void shareEmail(String title,String text) {
    	Intent email = new Intent(android.content.Intent.ACTION_SEND);  
    	email.setType("message/rfc822");
    	email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    	email.putExtra(android.content.Intent.EXTRA_TEXT, text);
    	hActivity.startActivity(email);
    }
    public static void shareEmailWithRecv(String recvmail,String title,String text) {
    	Intent email = new Intent(android.content.Intent.ACTION_SEND);  
    	email.setType("message/rfc822");
    	// EXTRA_EMAIL expects an array, so the single address is wrapped in one; the
    	// message/rfc822 type steers the share toward email apps.
    	email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recvmail});
    	email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    	email.putExtra(android.content.Intent.EXTRA_TEXT, text);
    	hActivity.startActivity(email);
    }
    public static void sendClickResponse(String clickname){
    	final String clickName = clickname;
    	// AsyncTask.execute had to be called on the main thread on older Android versions, so the
    	// task is started from runOnUiThread.
    	hActivity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				SetClickTask task = new SetClickTask();
				task.execute(clickName);
			  }
		 });
    }
    
    /**
     * Runs setClick off the main thread through doInBackground; the other overrides do nothing
     * with progress or the result.
     */
    private static class SetClickTask extends AsyncTask<String, String, Boolean> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = setClick(params[0]);
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
    /**
     * Builds a click request that carries this app's package name and the click name, then passes
     * it to FetchManager.connect. Returns false only if that throws, and true otherwise.
     */
    private static boolean setClick(String clickname) {
    	boolean result = true;
    	try {
    		FetchManager.connect(
    			Featuregame.FeatrueGameClickRequest.newBuilder()
    			.setPackagename(hActivity.getPackageName())
    			.setClickname(clickname)
    			.build());
    	} catch (Exception e) {
    		e.printStackTrace();
    		result = false;
    	}
    	return result;
    }
    
    /**
     * True when an active network exists and reports itself available; roaming does not change the
     * result. Requires hActivity to be set.
     */
    public static boolean hasNetwork() {
		boolean isNetworkAvailable = false;
		// 得到CONNECTIVITY_SERVICE
		ConnectivityManager connectivity = (ConnectivityManager) hActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 得到网络连接信息
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// 判断是否连接
		if (network != null && network.isAvailable()) {
			// 如果漫游
			if (network.isRoaming()) {
				isNetworkAvailable = true;
			} else {
				isNetworkAvailable = true;
			}
		}
		return isNetworkAvailable;
	}
}
