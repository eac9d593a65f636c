/*
 * Stand-in for the ResideMenu library, which no registry serves: a menu laid over the whole
 * activity. While it is closed every touch goes on to the activity's window; while it is open the
 * menu takes them.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;

	private final LinearLayout items;
	private Activity activity;

	public ResideMenu(Context context) {
		super(context);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		items.setPadding(48, 96, 48, 48);
		addView(items);
		setBackgroundColor(Color.argb(230, 20, 20, 20));
		setVisibility(GONE);
		// A touch beside the items closes the menu.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeMenu();
			}
		});
	}

	public void attachToActivity(Activity activity) {
		this.activity = activity;
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void addMenuItem(View item) {
		items.addView(item);
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}

	/** Only DIRECTION_LEFT is offered. */
	public void openMenu(int direction) {
		// This stub ignores the direction and simply shows the overlay; the library instead
		// animates, scaling the activity's view aside.
		setVisibility(VISIBLE);
	}

	public void closeMenu() {
		setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOpened())
			return super.dispatchTouchEvent(ev);
		return activity.getWindow().superDispatchTouchEvent(ev);
	}
}
