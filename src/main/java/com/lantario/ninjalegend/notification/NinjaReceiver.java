/*
 * Forwards any broadcast it receives to NinjaAlarmService, copying all of the broadcast's extras,
 * including the message, into the start intent.
 */
package com.lantario.ninjalegend.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NinjaReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent(context, NinjaAlarmService.class);
		mIntent.putExtras(intent);
		context.startService(mIntent);
	}

}
