/*
 * Delivers push messages as a RECEIVE broadcast and follows them through. The receiver must start
 * GcmIntentService while holding a wake lock. The service stores a plain message as pushMessage
 * and posts notification 0, whose tap opens MainActivity. A send error is posted but not stored,
 * and an intent without extras posts nothing.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mobappcreator.app_40077_41585.R;
import com.rallalia.mobappcreator.GCM.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTest {

	private SharedPreferences store() {
		return app.getSharedPreferences("mobappcreator_store", 0);
	}

	private Notification posted() {
		// Gives notification id 0, or null when none has been posted, which the last test relies
		// on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** Delivers a push as the platform does, runs the service it starts and gives what it posted. */
	private Notification push(Intent message) throws Exception {
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The wake lock must already be held when the service is handed its intent.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1);
		// The notification is read only after the wake lock taken for the broadcast has been
		// released.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		return posted();
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aMessageIsStoredAndNotifiedAndItsTapOpensTheLauncher() throws Exception {
		Notification notification = push(new Intent().putExtra("message", "Doors open at 8"));
		assertEquals("Doors open at 8", store().getString("pushMessage", null));
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Doors open at 8", text(notification));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aSendErrorIsNotifiedAndNotStored() throws Exception {
		Notification notification = push(new Intent().putExtra("message_type", "send_error").putExtra("message", "lost"));
		assertTrue(text(notification).startsWith("Send error: "));
		assertNull(store().getString("pushMessage", null));
	}

	@Test
	public void anIntentWithoutExtrasPostsNothing() throws Exception {
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class,
				new Intent(app, GcmIntentService.class).putExtras(new Bundle())).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(posted());
	}
}
