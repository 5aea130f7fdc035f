package com.dorlalio.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by TwoActivity with nothing to schedule: alarms are set by
 * Cocos2dxInterfaceActivity.setAlarm, so it sets none and stops itself.
 */
public class SetAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
