/*
 * Rewrites the received intent's target to GcmIntentService in this app's package, keeping its
 * extras, and starts that service through WakefulBroadcastReceiver.
 */
package com.rallalia.mobappcreator.GCM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/** Hands a push message to GcmIntentService, holding a wake lock until it is done. */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Setting the component makes the broadcast an explicit intent for the service.
		intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
		startWakefulService(context, intent);
	}
}
