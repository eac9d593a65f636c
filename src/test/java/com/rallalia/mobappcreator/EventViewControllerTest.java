package com.rallalia.mobappcreator;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rallalia.mobappcreator.EventModule.EventViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventViewControllerTest extends AppTest {

	private static Intent eventsIntent() {
		return new Intent().putExtra("section_pos", 1).putExtra("section_id", "102").putExtra("cat_id", "0");
	}

	@Test
	public void openingAnEventsSectionLogsItsView() throws Exception {
		Robolectric.buildActivity(EventViewController.class, eventsIntent()).setup();
		idle();
		assertTrue(api.requests.contains(
				"admin.example/api/v3/?m=registerEvent&type=sectionID&value=102&token=app-token&user=40077&hash=41585"));
	}
}
