/*
 * Checks the events screen, opened the way the app opens it through ModuleLauncher at section
 * position 1, against a feed answered by api. Items dated ahead fill page 0 and items dated back
 * fill page 1. The feed is fetched once, and later openings read the object cache. A failed fetch
 * toasts and leaves both pages empty, and a refresh fetches again and rewrites the cache.
 */
package com.rallalia.mobappcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mobappcreator.app_40077_41585.R;
import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.HelperClasses.ObjectCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.developerworks.android.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventViewControllerTest extends AppTest {

	/**
	 * The exact host-plus-URI string that api records for the events feed. feedRequests() counts
	 * only equal strings, so a change to any parameter's value or order makes it count 0.
	 */
	private static final String GET_FEED = "admin.example/api/v3/?m=getFeed&secID=102&lat=0.000000&lng=0.000000"
			+ "&catID=0&token=app-token&user=40077&hash=41585";

	/**
	 * Formats the current time plus the given days as a feed date. The L suffix keeps the product
	 * a long: 25 days is 2,160,000,000 ms, which is past the int maximum of 2,147,483,647.
	 */
	private static String daysFromNow(int days) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
				.format(System.currentTimeMillis() + days * 86400000L);
	}

	/**
	 * The answer is keyed "getFeed:102:0", which is the key the request's m, secID and catID give.
	 * The first item is dated tomorrow and the second a week ago.
	 */
	private void serveFeed(String next, String past) {
		api.answer("getFeed:102:0", rss(next, "https://admin.example/e/1", daysFromNow(1),
				past, "https://admin.example/e/2", daysFromNow(-7)));
	}

	/** Opens the events section through the launcher, as its menu item does. */
	private static EventViewController openEvents() {
		ModuleLauncher launcher = Robolectric.buildActivity(ModuleLauncher.class,
				new Intent().putExtra("section_pos", 1)).setup().get();
		EventViewController events = Robolectric.buildActivity(EventViewController.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		idle();
		return events;
	}

	/** The event titles that a page lists. */
	private static List<String> page(EventViewController events, int position) {
		ViewPager pager = (ViewPager) events.findViewById(R.id.pager);
		// instantiateItem yields the page's fragment without swiping to it. Each row is then built
		// with a null convert view so that its text1 can be read.
		ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView()
				.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
		return titles;
	}

	private long feedRequests() {
		return api.requests.stream().filter(GET_FEED::equals).count();
	}

	@Test
	public void theFeedLandsOnTheNextAndPastPagesAndTheViewIsLogged() throws Exception {
		serveFeed("Concert", "Fair");
		EventViewController events = openEvents();
		assertEquals(Arrays.asList("Concert"), page(events, 0));
		assertEquals(Arrays.asList("Fair"), page(events, 1));
		assertNotNull(withText(events.findViewById(R.id.indicator), "Next events"));
		assertNotNull(withText(events.findViewById(R.id.indicator), "Past events"));
		assertEquals(1, feedRequests());
		// Opening the section also logs a view event for section id 102.
		assertTrue(api.requests.contains(
				"admin.example/api/v3/?m=registerEvent&type=sectionID&value=102&token=app-token&user=40077&hash=41585"));
	}

	@Test
	public void aSecondOpeningReadsTheCachedFeed() throws Exception {
		serveFeed("Concert", "Fair");
		openEvents();
		// A new feed is served, yet the second opening still shows the first one and makes no
		// second request.
		serveFeed("Play", "Parade");
		EventViewController again = openEvents();
		assertEquals(Arrays.asList("Concert"), page(again, 0));
		assertEquals(1, feedRequests());
	}

	@Test
	public void anUnreachableFeedToastsNoItemsAndLeavesThePagesEmpty() throws Exception {
		// No answer is registered here, so the feed request is answered 404.
		EventViewController events = openEvents();
		assertEquals(events.getString(R.string.no_items_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, page(events, 0).size() + page(events, 1).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refreshFetchesAgainAndShowsAndCachesTheNewFeed() throws Exception {
		serveFeed("Concert", "Fair");
		EventViewController events = openEvents();
		serveFeed("Play", "Parade");
		events.refreshMessages();
		events.refreshAdapter();
		idle();
		assertEquals(Arrays.asList("Play"), page(events, 0));
		assertEquals(Arrays.asList("Parade"), page(events, 1));
		// The cache key uses section position 1 and category 0, not the section id 102.
		List<Message> cached = (List<Message>) new ObjectCache().readObject(app, "section_1_cat_0");
		assertEquals("Play", cached.get(0).getTitle());
	}
}
