/*
 * Loads the bundled config once when the process starts, keeping user_2 and hash from the root and
 * the rest as a JSONWs that AsyncConfRetrieve may later replace. It also holds the radio state
 * that screens share: which section is the radio, the MediaPlayer made on first use, and the link
 * set on it. startActivityTransitionTimer and stopActivityTransitionTimer bracket a screen change,
 * and wasInBackground becomes true only if stop is not called within two seconds of start.
 */
package com.rallalia.mobappcreator;

import android.app.Application;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The app's state: the config bundled in assets/config.json, the radio section playing and the
 * one media player, so that playback goes on across screens.
 */
public class MainConfig extends Application {

	// Time an activity may take to hand over to the next before the app counts as in background.
	private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

	/**
	 * Set from the timer's thread, and cleared by stopActivityTransitionTimer.
	 */
	public boolean wasInBackground;
	private Timer mActivityTransitionTimer;
	private JSONWs ws;
	private String user_2;
	private String hash;
	/**
	 * -1 means no radio section is chosen; FlyMediaPlayerView.initPlayer needs it set before it
	 * runs.
	 */
	private int mpSection = -1;
	private MediaPlayer mediaPlayer;
	private String mediaPlayerSong;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			InputStream in = getAssets().open("config.json");
			// The \A delimiter makes next() return the whole stream as one token.
			JSONObject root = (JSONObject) new JSONParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			user_2 = (String) root.get("user_2");
			hash = (String) root.get("hash");
			ws = new JSONWs(root);
		} catch (IOException e) {
			// A missing or broken bundled config stops the app at startup, rather than leaving ws
			// null for every screen.
			throw new IllegalStateException("assets/config.json can't be read", e);
		} catch (ParseException e) {
			throw new IllegalStateException("assets/config.json is not JSON", e);
		}
	}

	public JSONWs getWs() {
		return ws;
	}

	public void setWs(JSONWs ws) {
		this.ws = ws;
	}

	public String getUser_2() {
		return user_2;
	}

	public String getHash() {
		return hash;
	}

	public int getMpSection() {
		return mpSection;
	}

	public void setMpSection(int mpSection) {
		this.mpSection = mpSection;
	}

	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		return mediaPlayer;
	}

	/** The link of the song set on the media player, null before the first. */
	public String getMediaPlayerSong() {
		return mediaPlayerSong;
	}

	public void setMediaPlayerSong(String song) {
		mediaPlayerSong = song;
	}

	public void startActivityTransitionTimer() {
		// Each call makes a new Timer, and stop cancels only the latest one.
		mActivityTransitionTimer = new Timer();
		mActivityTransitionTimer.schedule(new TimerTask() {
			public void run() {
				wasInBackground = true;
			}
		}, MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	public void stopActivityTransitionTimer() {
		if (mActivityTransitionTimer != null)
			mActivityTransitionTimer.cancel();
		// Cleared even when no timer ran, so any return, within the window or after it, counts as
		// being in the foreground again.
		wasInBackground = false;
	}
}
