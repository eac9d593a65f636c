/*
 * Stand-in for the SideNavigation library's menu item, which no registry serves.
 */
package com.devspark.sidenavigation;

public class SideNavigationItem {

	private final int id;
	private final String text;

	public SideNavigationItem(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
