/*
 * Fills a TabHost with one tab for each section, tagged by its position, and selects the current
 * screen's tab. Only then does it listen for changes, so setting the first tab does not relaunch
 * the screen. A change starts ModuleLauncher for the new position and finishes the current
 * activity.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.util.List;

/** The tab menu of a screen: a tab per section; picking another opens it in place of the screen. */
public class TabMenu implements TabHost.TabContentFactory {

	private final Activity activity;
	private final MainConfig appState;
	private final TabHost tabHost;

	public TabMenu(Activity activity, MainConfig appState, TabHost tabHost) {
		this.activity = activity;
		this.appState = appState;
		this.tabHost = tabHost;
	}

	public void setupViews(int sectionPos) {
		// setup() must come before addTab on a TabHost that is not a TabActivity's.
		tabHost.setup();
		List<JSONSections> sections = appState.getWs().getSections();
		for (int i = 0; i < sections.size(); i++)
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(sections.get(i).getName()).setContent(this));
		// Set before the listener, so this choice starts no screen.
		tabHost.setCurrentTab(sectionPos);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Intent intent = new Intent(activity, ModuleLauncher.class);
				// The tag is the position as text, so parseInt gets the position back.
				intent.putExtra("section_pos", Integer.parseInt(tabId));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});
	}

	// The screen's content lies below the tabs, so a tab holds an empty view.
	public View createTabContent(String tag) {
		return new View(activity);
	}
}
