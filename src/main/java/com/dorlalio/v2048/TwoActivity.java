/*
 * Hosts the Cocos2d-x game view in an Android activity with Google in-app purchases enabled.
 * onCreate stores the instance, sets the purchase key, starts the alarm service and then builds a
 * full wake lock. The lock is held from onResume to onPause, so the screen stays on only while the
 * activity is in the foreground.
 */
package com.dorlalio.v2048;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.dorlalio.android.DorlaLioActivity;
import com.dorlalio.android.SetAlarmService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxInterfaceActivity;

public class TwoActivity extends DorlaLioActivity {	
	private static TwoActivity hActivity;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
	/*
	 * (non-Javadoc)
	 * @see com.dorlalio.android.DorlaLioActivity#getFlurryApiKey()
	 */
	@Override
	protected String getFlurryApiKey() {
		return "YOUR_FLURRY_API_KEY";
	}
	 
	@Override
	protected int getPurchaseType() {
	    return Cocos2dxInterfaceActivity.IN_APP_PURCHASE_GOOGLE;
	}
	
    public String getBase64EncodedPublicKey() {
 	   return base64EncodedPublicKey;
    }
    

    ////////////////////////////////////////////////////////////////
    // OVERRIDES
    ////////////////////////////////////////////////////////////////
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// TwoActivity should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

    	return glSurfaceView;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEnableFlurry(true);
	    // The static instance, the key and the service start all happen before super.onCreate
	    // runs.
	    hActivity = this;
	    base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";

	    Intent alarmService = new Intent(this, SetAlarmService.class);
	    startService(alarmService); 
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here and is not taken until onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	}
	
    @Override
    public void onPause() {
        super.onPause();              
        // Each release pairs with the acquire in onResume. A wake lock is reference-counted by
        // default, so an unmatched release throws and an unmatched acquire keeps the screen on.
        wakeLock.release();
    }
    
    @Override
    public void onResume() {
        super.onResume();            	                        
        wakeLock.acquire();
    }
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

	}
	
	public static void showOfferWall() {

	}
	
	////////////////////////////////////////////////////////////////
	// JNI CALLBACKS
	////////////////////////////////////////////////////////////////

	private native void nativeUserPhotoCallback(byte[] data);
	private native void nativeUserPhotoCallback(String url);
	private native void nativeUserDetailCallback(String detail);
	private native void nativeLoginSuccess(boolean success);
}
