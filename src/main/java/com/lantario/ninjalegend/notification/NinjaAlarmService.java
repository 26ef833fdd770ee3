/*
 * Turns each start request into one status-bar notification. The start intent's message extra
 * becomes both the ticker and the body text, and tapping the notification opens the NinjaPlugins
 * activity. NinjaReceiver starts this service with the broadcast's extras copied in. Every post
 * uses notification id 0, so a new one replaces the last, and the service then stops itself.
 */
package com.lantario.ninjalegend.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lantario.ninjalegend.plugins.NinjaPlugins;
import com.lantario.ninjalegend.plugins.R;

public class NinjaAlarmService extends Service{
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		NotificationManager mManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(getApplicationContext(), NinjaPlugins.class);

		// The message comes with the alarm, so it is there even in a new process.
		String message = intent.getStringExtra("message");
		Notification.Builder notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.app_icon)
				.setTicker(message).setWhen(System.currentTimeMillis());
		
		// CLEAR_TOP with SINGLE_TOP brings back an existing NinjaPlugins instance instead of
		// stacking a new copy on top.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// instead of making a new one each time.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setAutoCancel(true);
		notification.setContentTitle("Ninja Legend").setContentText(message)
				.setContentIntent(pendingNotificationIntent);
		mManager.notify(0, notification.build());
		// Stops only if startId is still the latest start, so a newer start request keeps the
		// service running.
		stopSelf(startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
