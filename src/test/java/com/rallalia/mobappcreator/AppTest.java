/*
 * The base of the Robolectric tests. Each test gets a fresh ApiStandIn and the MainConfig that
 * Robolectric built from the bundled config, with AsyncTask work run on the calling thread.
 * Helpers build configs and RSS feeds, search the view tree for text, and drain the main looper;
 * waitFor drains it over and over while other threads finish.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileReader;
import java.util.concurrent.Callable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ApiStandIn;

/** The app under Robolectric with the API stand-in up, and what the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ApiStandIn api;
	protected MainConfig app;

	@Before
	public void startApp() throws Exception {
		api = new ApiStandIn();
		// An AsyncTask's work runs at once; its onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// RuntimeEnvironment gives the Application that Robolectric created, so
		// MainConfig.onCreate has already read config.json.
		app = (MainConfig) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopApi() {
		// JUnit runs this after each test, including one that failed.
		api.stop();
	}

	/** The bundled config, to change before useConfig. */
	protected static JSONObject bundledConfig() throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		try (FileReader in = new FileReader("src/main/assets/config.json")) {
			return (JSONObject) new JSONParser().parse(in);
		}
	}

	@SuppressWarnings("unchecked")
	protected void useMenuType(String menuType) throws Exception {
		// Starts from the bundled config each time, so an earlier change is not carried over.
		JSONObject root = bundledConfig();
		((JSONObject) root.get("config")).put("menuType", menuType);
		// Replaces ws directly, as a successful AsyncConfRetrieve would.
		app.setWs(new JSONWs(root));
	}

	/** An RSS 2.0 feed of items given as title, link and pubDate, three strings an item. */
	protected static String rss(String... items) {
		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>");
		// Steps three at a time, so a count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException; rss("A", "a", "d") gives one item.
		for (int i = 0; i < items.length; i += 3)
			feed.append("<item><title>").append(items[i]).append("</title><link>").append(items[i + 1])
					.append("</link><description>about ").append(items[i]).append("</description><pubDate>")
					.append(items[i + 2]).append("</pubDate></item>");
		return feed.append("</channel></rss>").toString();
	}

	/** The view under view that shows text. */
	protected static View withText(View view, String text) {
		// Searches depth first and returns the first match in child order, or null when there is
		// none.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, background work going on meanwhile, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds; the 20 ms sleep between checks lets background threads run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
