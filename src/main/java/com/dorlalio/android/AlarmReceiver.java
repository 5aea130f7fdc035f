/*
 * Posts a status-bar notification whenever this broadcast arrives. The launch target, notification
 * id, title and text all come from the intent's extras. Tapping the notification opens the named
 * activity with an extra "ca" set to "mtt", and the notification then cancels itself.
 */
package com.dorlalio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver  extends BroadcastReceiver{

	@Override 
	public void onReceive(Context context, Intent intent) 
	{ 
		// The extras must be present, because getExtras() is dereferenced without a check; a
		// missing int "id" reads as 0.
		String packagename = intent.getExtras().getString("packagename");
		String activityname = intent.getExtras().getString("activity"); 
		int id = intent.getExtras().getInt("id");
		String title = intent.getExtras().getString("title");
		String content = intent.getExtras().getString("content");
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 

		int icon = R.drawable.icon_notif;   
		long when = System.currentTimeMillis(); 

		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(packagename,activityname);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a receiver's context, which has no
		// task of its own.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
		notificationIntent.putExtra("ca","mtt");

		Log.w("AlarmReceiver","......................set alarm service");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, and the newest call replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
        notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
 
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon).setTicker(title).setWhen(when)
				.setContentTitle(title).setContentText(content)
				.setContentIntent(contentIntent).setAutoCancel(true).build();
 
		// Notifying with an id that is already shown replaces that notification instead of adding
		// a second one.
		notificationManager.notify(id, notification);
	} 

}
