/*
 * Checks a config refresh and image caching across screens. A quick return must not fetch the
 * config, while a return after the transition time fetches it once and the next screen uses it. A
 * bad answer keeps the old config, and an image not yet saved is fetched once and then read from
 * its file.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.rallalia.mobappcreator.FlyMediaPlayer.TabRadioPlayerActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConfigRefreshTest extends AppTest {

	/**
	 * The exact request the refresh must make, including the credentials from the bundled config.
	 */
	private static final String GET_CONFIG = "admin.example/api/v3/?m=getConfig&token=app-token&user=40077&hash=41585";

	private TabRadioPlayerActivity openRadio() {
		return Robolectric.buildActivity(TabRadioPlayerActivity.class, new Intent().putExtra("section_pos", 0)).setup().get();
	}

	private void leaveAndComeBack(boolean afterTheTransitionTime) throws Exception {
		ActivityController<TabRadioPlayerActivity> radio = Robolectric.buildActivity(TabRadioPlayerActivity.class,
				new Intent().putExtra("section_pos", 0)).setup();
		// Pausing starts the transition timer; waiting for wasInBackground lets the two seconds
		// pass before the resume.
		radio.pause();
		if (afterTheTransitionTime)
			waitFor(() -> app.wasInBackground);
		radio.resume();
		idle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void afterTheBackgroundTheFetchedConfigShowsOnTheNextScreen() throws Exception {
		// Renames the first section, so the action bar title tells whether the fetched config is
		// in use.
		JSONObject root = bundledConfig();
		((JSONObject) ((JSONArray) root.get("sections")).get(0)).put("name", "Radio Two");
		api.answer("getConfig", root.toJSONString());

		leaveAndComeBack(false);
		// A resume within the transition time is a screen change, not a return, so no fetch is
		// made.
		assertFalse(api.requests.contains(GET_CONFIG));

		leaveAndComeBack(true);
		assertEquals(1, api.requests.stream().filter(GET_CONFIG::equals).count());
		assertFalse(app.wasInBackground);
		assertEquals("Radio Two", openRadio().getSupportActionBar().getTitle());
	}

	@Test
	public void aFailedFetchKeepsTheConfig() throws Exception {
		// An answer without "sections" makes JSONWs throw inside the task, so the task gives null.
		api.answer("getConfig", "{\"error\": \"bad token\"}");
		leaveAndComeBack(true);
		assertEquals(1, api.requests.stream().filter(GET_CONFIG::equals).count());
		assertEquals("Radio", openRadio().getSupportActionBar().getTitle());
	}

	@Test
	public void anImageNotSavedYetIsFetchedForTheNextScreen() throws Exception {
		api.answer("getImage:events.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		// Null on the first call, as the image is not saved yet; the call starts the background
		// fetch.
		assertNull(Utils.loadBackgroundFromFile(app, app, 1));
		String saved = Utils.md5(Utils.makeImageURL(app, "events.png", 0, 1));
		// Waits until only the final file is in the files directory, so the .part file has already
		// been renamed.
		waitFor(() -> Arrays.asList(app.getFilesDir().list()).equals(Arrays.asList(saved)));
		assertNotNull(Utils.loadBackgroundFromFile(app, app, 1));
		// The second load came from the file, so there is still one request.
		assertEquals(1, api.requests.size());
	}
}
