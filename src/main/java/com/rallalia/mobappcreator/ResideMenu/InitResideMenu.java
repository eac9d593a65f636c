/*
 * Wraps a ResideMenu for one activity, adding a white text row for each item and passing clicks to
 * the callback after the menu starts closing. The callback may be set before or after setupMenu,
 * since each click reads the field when it happens.
 */
package com.rallalia.mobappcreator.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.devspark.sidenavigation.SideNavigationItem;
import com.special.ResideMenu.ResideMenu;

import java.util.List;

/** Builds the reside menu of a screen; the item of the screen's own section is shown bold. */
public class InitResideMenu {

	private final Activity activity;
	private final int sectionPos;
	private final ResideMenu resideMenu;
	private IResideMenuCallback callback;

	public InitResideMenu(Activity activity, int sectionPos) {
		this.activity = activity;
		this.sectionPos = sectionPos;
		resideMenu = new ResideMenu(activity);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	public void setupMenu(List<SideNavigationItem> items) {
		for (final SideNavigationItem item : items) {
			TextView tv = new TextView(activity);
			tv.setText(item.getText());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// These paddings are in pixels, not dp.
			tv.setPadding(0, 16, 0, 16);
			// Item ids are section positions, as Utils.getMenuItems makes them, so this matches
			// the screen's own entry.
			if (item.getId() == sectionPos)
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resideMenu.closeMenu();
					if (callback != null)
						callback.onSideNavigationItemClick(item.getId());
				}
			});
			resideMenu.addMenuItem(tv);
		}
	}

	public void setMenuClickCallback(IResideMenuCallback callback) {
		this.callback = callback;
	}
}
