/*
 * Stand-in for the SideNavigation library's menu view, which no registry serves: a list of rows
 * laid over the screen's content, shown and hidden by the screen; a click on a row hides it and
 * calls back with the row's id.
 */
package com.devspark.sidenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SideNavigationView extends LinearLayout {

	private ISideNavigationCallback callback;

	public SideNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setMenuItems(List<SideNavigationItem> items) {
		removeAllViews();
		for (final SideNavigationItem item : items) {
			TextView row = new TextView(getContext());
			row.setText(item.getText());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(24, 0, 24, 0);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideMenu();
					if (callback != null)
						callback.onSideNavigationItemClick(item.getId());
				}
			});
			addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	public void setRowHeight(int height) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).getLayoutParams().height = height;
		requestLayout();
	}

	public void setFontSpecs(String font, int color, int size) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView row = (TextView) getChildAt(i);
			row.setTypeface(Typeface.create(font, Typeface.NORMAL));
			row.setTextColor(color);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setMenuClickCallback(ISideNavigationCallback callback) {
		this.callback = callback;
	}

	public void showMenu() {
		// The menu appears at once in this stub, while the library slides it in with an animation;
		// hideMenu likewise skips its slide out.
		setVisibility(VISIBLE);
	}

	public void hideMenu() {
		setVisibility(GONE);
	}

	public void toggleMenu() {
		if (isShown())
			hideMenu();
		else
			showMenu();
	}
}
