/*
 * Checks the single MediaPlayer that the application owns and the fly_player_view bar that every
 * screen carries. servePlaylist() answers the feed of section 101 and registers the first song
 * with the media player shadow, and openRadio() opens section 0. The tests cover autoplay of the
 * first song, pause and resume, playing from a menu item without leaving the screen, hiding the
 * bar on pause and showing it on resume, and an empty playlist.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.mobappcreator.app_40077_41585.R;
import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.FlyMediaPlayer.TabRadioPlayerActivity;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;
import com.rallalia.mobappcreator.ML.BuyWebView;
import com.rallalia.mobappcreator.ML.ItemO;
import com.rallalia.mobappcreator.ML.ProductViewer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RadioTest extends AppTest {

	private static final String SONG_0 = "https://admin.example/stream/0.mp3";

	private void servePlaylist(String... items) {
		api.answer("getFeed:101:0", rss(items));
		// Only SONG_0 gets media info, 60000 ms long with no preparation delay, and the tests
		// expect only this song to be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG_0), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private void serveTwoSongs() {
		servePlaylist("Morning show", SONG_0, "Wed, 16 Dec 2026 08:00:00 +0000",
				"Evening show", "https://admin.example/stream/1.mp3", "Wed, 16 Dec 2026 20:00:00 +0000");
	}

	private TabRadioPlayerActivity openRadio() {
		TabRadioPlayerActivity radio = Robolectric.buildActivity(TabRadioPlayerActivity.class,
				new Intent().putExtra("section_pos", 0)).setup().get();
		idle();
		return radio;
	}

	private static View player(Activity screen) {
		return screen.findViewById(R.id.fly_player_view);
	}

	/**
	 * Read from the application rather than from a screen, so its state carries over from one
	 * screen to the next.
	 */
	private MediaPlayer mediaPlayer() {
		return app.getMediaPlayer();
	}

	@Test
	public void theRadioSectionPlaysItsFirstSongAndShowsItsTitle() throws Exception {
		serveTwoSongs();
		TabRadioPlayerActivity radio = openRadio();

		assertEquals("Radio", radio.getSupportActionBar().getTitle());
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(SONG_0), shadowOf(mediaPlayer()).getDataSource());
		assertTrue(player(radio).isShown());
		assertNotNull(withText(player(radio), "Morning show"));
		// Only the playing item's title is shown, not the rest of the playlist.
		assertNull(withText(player(radio), "Evening show"));
	}

	@Test
	public void thePlayButtonPausesThePlayingSongAndPlaysItAgain() throws Exception {
		serveTwoSongs();
		// Child 0 of the player bar acts as the play and pause button.
		View playPause = ((ViewGroup) player(openRadio())).getChildAt(0);
		playPause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer()).getState());
		// The second click plays the same song again rather than moving to the next one.
		playPause.performClick();
		idle();
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(SONG_0), shadowOf(mediaPlayer()).getDataSource());
	}

	@Test
	public void aRadioItemOfTheMenuPlaysInPlaceAndOtherScreensShowThePlayerUntilPaused() throws Exception {
		serveTwoSongs();
		useMenuType("4");
		EventViewController events = Robolectric.buildActivity(EventViewController.class, new Intent()
				.putExtra("section_pos", 1).putExtra("section_id", "102").putExtra("cat_id", "0")).setup().get();
		idle();
		// Nothing has played yet, so the bar stays hidden on the events screen.
		assertFalse(player(events).isShown());

		// Picking "Radio" in the side navigation plays section 0 in place. The application records
		// 0 as the playing section, the bar appears, and no activity is started or finished.
		withText(events.findViewById(R.id.side_navigation_view), "Radio").performClick();
		idle();
		assertEquals(0, app.getMpSection());
		assertTrue(mediaPlayer().isPlaying());
		assertTrue(player(events).isShown());
		assertFalse(events.isFinishing());
		assertNull(shadowOf(events).getNextStartedActivity());

		ActivityController<BuyWebView> buy = Robolectric.buildActivity(BuyWebView.class, new Intent()
				.putExtra("section_pos", 1).putExtra("html_url", "https://admin.example/buy").putExtra("MLID", "MLA1")).setup();
		idle();
		// A screen opened later shows the bar with the current song's title.
		assertTrue(player(buy.get()).isShown());
		assertNotNull(withText(player(buy.get()), "Morning show"));
		// Pausing the screen hides the bar but leaves the song playing.
		buy.pause();
		assertFalse(player(buy.get()).isShown());
		assertTrue(mediaPlayer().isPlaying());
	}

	@Test
	public void everyScreenShowsThePlayerAgainWhenItResumes() throws Exception {
		serveTwoSongs();
		// Cached so the product screen stays open instead of toasting and finishing.
		new ObjectCache().writeObject(app, "id_" + Utils.md5("tv") + "_section_1_cat_0",
				new ItemO[] { new ItemO("1", "MLA1", "TV", "$ 100", "1", "1 x $ 100", "new", null) });
		// One intent carries the extras of the events, product and buy screens so that the loop
		// can reuse it; the radio screen gets its own intent with section_pos 0.
		Intent section = new Intent().putExtra("section_pos", 1).putExtra("section_id", "102").putExtra("cat_id", "0")
				.putExtra("msg_pos", 0).putExtra("search_str", "tv").putExtra("html_url", "https://admin.example/buy").putExtra("MLID", "MLA1");
		for (Class<? extends Activity> screen : Arrays.asList(TabRadioPlayerActivity.class, EventViewController.class,
				ProductViewer.class, BuyWebView.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					screen == TabRadioPlayerActivity.class ? new Intent().putExtra("section_pos", 0) : section).setup();
			idle();
			controller.pause();
			assertFalse(screen.getSimpleName(), player(controller.get()).isShown());
			controller.resume();
			assertTrue(screen.getSimpleName(), player(controller.get()).isShown());
		}
	}

	@Test
	public void aPlaylistWithoutItemsPlaysNothingAndTheScreenStays() throws Exception {
		// An answer with no items at all.
		servePlaylist();
		TabRadioPlayerActivity radio = openRadio();
		assertFalse(mediaPlayer().isPlaying());
		assertFalse(player(radio).isShown());
		assertFalse(radio.isFinishing());
	}
}
