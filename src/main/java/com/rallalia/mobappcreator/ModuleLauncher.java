/*
 * Maps the section's type to a screen. RadioVC opens TabRadioPlayerActivity, and EventVC opens
 * EventViewController with the section id and a category of "0". The position is passed along, and
 * the launcher finishes itself without animation.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallalia.mobappcreator.EventModule.EventViewController;
import com.rallalia.mobappcreator.FlyMediaPlayer.TabRadioPlayerActivity;

/** Opens the screen of the section at "section_pos" by its type, then leaves. */
public class ModuleLauncher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int sectionPos = getIntent().getIntExtra("section_pos", 0);
		// A section_pos outside the section list throws here.
		JSONSections section = Utils.getAppConfig(this).getWs().getSections().get(sectionPos);
		Intent intent = null;
		// For any other type no screen opens, but finish still runs.
		if (section.getType().equals("RadioVC")) {
			intent = new Intent(this, TabRadioPlayerActivity.class);
		} else if (section.getType().equals("EventVC")) {
			intent = new Intent(this, EventViewController.class);
			intent.putExtra("section_id", section.getSectionID());
			intent.putExtra("cat_id", "0");
		}
		if (intent != null) {
			intent.putExtra("section_pos", sectionPos);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		finish();
	}
}
