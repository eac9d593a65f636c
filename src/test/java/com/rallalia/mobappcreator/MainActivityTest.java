/*
 * Starts the app with a push message already stored. MainActivity toasts the message, removes it
 * so that it shows only once, and finishes after starting the launcher, which then opens the radio
 * screen of section 0 and finishes too.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.rallalia.mobappcreator.FlyMediaPlayer.TabRadioPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTheStoredPushMessageOnceAndOpensSectionZero() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("mobappcreator_store", 0);
		prefs.edit().putString("pushMessage", "Doors open at 8").commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Doors open at 8", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("pushMessage", null));
		assertTrue(main.isFinishing());

		// The launcher is built from the very intent that MainActivity started, so the whole
		// hand-off is checked rather than a hand-made launch intent.
		Intent launch = shadowOf(main).getNextStartedActivity();
		ModuleLauncher launcher = Robolectric.buildActivity(ModuleLauncher.class, launch).setup().get();
		Intent radio = shadowOf(launcher).getNextStartedActivity();
		assertEquals(TabRadioPlayerActivity.class.getName(), radio.getComponent().getClassName());
		TabRadioPlayerActivity screen = Robolectric.buildActivity(TabRadioPlayerActivity.class, radio).setup().get();
		assertEquals("Radio", screen.getSupportActionBar().getTitle());
		assertTrue(launcher.isFinishing());
	}
}
