/*
 * Reads a pending push text from shared preferences and shows it once as a long toast. Then it
 * opens section 0 through ModuleLauncher, without animation, and finishes, leaving no screen of
 * its own.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

/** The launcher: shows a push message that came while away, then opens the first section. */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("mobappcreator_store", Context.MODE_PRIVATE);
		String message = prefs.getString("pushMessage", null);
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			// Removed at once so that the next launch does not show the message again.
			prefs.edit().remove("pushMessage").commit();
		}
		Intent intent = new Intent(this, ModuleLauncher.class);
		intent.putExtra("section_pos", 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
