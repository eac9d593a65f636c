/*
 * Stand-in for the SideNavigation library's click callback, which no registry serves.
 */
package com.devspark.sidenavigation;

public interface ISideNavigationCallback {

	/** An item of the menu was clicked; itemId is the id it was given. */
	void onSideNavigationItemClick(int itemId);
}
