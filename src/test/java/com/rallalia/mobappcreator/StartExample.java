/*
 * Follows the chain of started activities from MainActivity to its end, waits until the song
 * plays, then prints the last screen's class, action bar title, the tree of shown views and the
 * playing song. print() walks the views depth first, indenting two more spaces per level.
 */
package com.rallalia.mobappcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's start: the host's part under Robolectric. The API stand-in serves the radio
 * section's playlist; the launcher starts, each screen asked for is started, and the first
 * section's screen is printed.
 */
public class StartExample extends AppTest {

	private static final String SONG = "https://admin.example/stream/morning.mp3";

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		api.answer("getImage:icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		api.answer("getFeed:101:0", rss("Morning show", SONG, "Wed, 16 Dec 2026 08:00:00 +0000"));
		// Registers the song as 3600000 ms long, one hour, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(3600000, 0));

		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity() hands each started intent over once, so the loop builds every
		// started screen in turn and stops at the first screen that starts nothing. That screen is
		// the one printed.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		waitFor(() -> app.getMediaPlayer().isPlaying());

		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Section title: " + screen.getActionBar().getTitle());
		System.out.println("Views shown:");
		print(screen.findViewById(android.R.id.content), "  ");
		System.out.println("Playing: " + app.getMediaPlayerSong());
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (!view.isShown())
			return;
		// Views without an id print no resource name.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
