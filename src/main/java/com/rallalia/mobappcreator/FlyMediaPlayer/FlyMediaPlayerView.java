/*
 * Drives the one MediaPlayer held in MainConfig from a small bar. initPlayer loads the radio
 * section's feed in a background task, togglePlayer pauses, resumes or starts preparing the
 * current song, and showSong keeps the title and the play/pause icon in step with the player.
 * MainConfig also keeps the link set on the player, so a bar built on another screen can resume it
 * rather than load it again. A toggle made before the feed arrives is held in a flag and replayed
 * when the feed comes.
 */
package com.rallalia.mobappcreator.FlyMediaPlayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalia.mobappcreator.MainConfig;
import com.rallalia.mobappcreator.Utils;

import java.io.IOException;
import java.util.List;

import org.developerworks.android.Message;

/**
 * The floating player of the radio section set in MainConfig: the song's title and a play/pause
 * control. The playlist is the section's feed; a song is an item's link, its stream URL. The
 * media player is the app's, so playback goes on across screens.
 */
public class FlyMediaPlayerView extends LinearLayout {

	private final MainConfig appState;
	private final ImageButton playPause;
	private final TextView songTitle;
	/**
	 * The newest feed task; an older task compares itself with this field and drops its result.
	 */
	private AsyncTask<Void, Void, List<Message>> loader;
	private List<Message> playlist;
	/**
	 * Must stay below the playlist's size, since togglePlayer and showSong index the playlist with
	 * it directly.
	 */
	private int currentSongIndex;
	/**
	 * Holds for one toggle only: togglePlayer clears it at the end, whichever branch ran.
	 */
	private boolean forcePlay;
	private boolean toggleWhenLoaded;

	public FlyMediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appState = (MainConfig) context.getApplicationContext();
		setGravity(Gravity.CENTER_VERTICAL);
		playPause = new ImageButton(context);
		playPause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				togglePlayer();
			}
		});
		addView(playPause);
		songTitle = new TextView(context);
		songTitle.setTextColor(Color.WHITE);
		addView(songTitle);
	}

	/** Loads the playlist of the radio section off the main thread; a toggle meanwhile waits for it. */
	public void initPlayer() {
		// Null marks the feed as loading, so a toggle until onPostExecute only sets
		// toggleWhenLoaded.
		playlist = null;
		// mpSection must be set first: its starting value of -1 makes get throw.
		final String feed = appState.getWs().getSections().get(appState.getMpSection()).getUrlExternalFeed();
		loader = new AsyncTask<Void, Void, List<Message>>() {
			protected List<Message> doInBackground(Void... params) {
				return Utils.loadFeed(feed);
			}

			protected void onPostExecute(List<Message> songs) {
				// A later initPlayer has taken over.
				if (loader != this)
					return;
				playlist = songs;
				if (toggleWhenLoaded) {
					toggleWhenLoaded = false;
					togglePlayer();
				} else {
					showSong();
				}
			}
		}.execute();
	}

	public void setForcePlay(boolean forcePlay) {
		this.forcePlay = forcePlay;
	}

	public void setCurrentSongIndex(int currentSongIndex) {
		this.currentSongIndex = currentSongIndex;
	}

	/** Plays the current song, or pauses it while it plays unless play is forced. */
	public void togglePlayer() {
		if (playlist == null) {
			toggleWhenLoaded = true;
			return;
		}
		// With nothing to play, a player that onResume showed is hidden again.
		if (playlist.isEmpty()) {
			hidePlayer();
			return;
		}
		MediaPlayer mp = appState.getMediaPlayer();
		final String song = playlist.get(currentSongIndex).getLink();
		// Playing and not forced pauses. Stopped with the same link already set resumes without
		// buffering again. Otherwise, and whenever forced, the player is reset and the song
		// prepared. After a pause on song A, a toggle on A resumes, but with currentSongIndex
		// moved to B it loads B.
		if (!forcePlay && mp.isPlaying()) {
			mp.pause();
		} else if (!forcePlay && song.equals(appState.getMediaPlayerSong())) {
			mp.start();
		} else {
			// Cleared before the reset, so until onPrepared no link counts as set, and a toggle in
			// between cannot call start on a player that is still preparing.
			appState.setMediaPlayerSong(null);
			mp.reset();
			try {
				mp.setDataSource(song);
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						appState.setMediaPlayerSong(song);
						player.start();
						showSong();
					}
				});
				// prepareAsync returns at once; playback and the pause icon come from onPrepared,
				// so showSong below still shows the play icon.
				mp.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		forcePlay = false;
		setVisibility(VISIBLE);
		showSong();
	}

	private void showSong() {
		// Before the feed arrives, or when it has no items, the bar keeps its last title and icon.
		if (playlist == null || playlist.isEmpty())
			return;
		songTitle.setText(playlist.get(currentSongIndex).getTitle());
		playPause.setImageResource(appState.getMediaPlayer().isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	public void showMinifiedPlayer() {
		setVisibility(VISIBLE);
	}

	public void hidePlayer() {
		setVisibility(GONE);
	}
}
