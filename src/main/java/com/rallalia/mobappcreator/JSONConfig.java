/*
 * Wraps the parsed "config" object of the builder's answer, each getter reading its key afresh on
 * every call, so nothing is cached and every value stays a raw string.
 */
package com.rallalia.mobappcreator;

import org.json.simple.JSONObject;

/** The app-wide part of the config: colours, fonts, menu and API token. Every value is a string; a missing key reads as "". */
public class JSONConfig {

	private final JSONObject json;

	public JSONConfig(JSONObject json) {
		this.json = json;
	}

	/**
	 * toString makes text of numbers and booleans: a menuRowHeight of 60 reads as "60", and true
	 * as "true". A null json, from a root without "config", makes every getter throw.
	 */
	private String value(String key) {
		Object value = json.get(key);
		return value == null ? "" : value.toString();
	}

	public String getIcon() {
		return value("icon");
	}

	public String getToken() {
		return value("token");
	}

	public String getMenuType() {
		return value("menuType");
	}

	public String getMenuRowHeight() {
		return value("menuRowHeight");
	}

	public String getMenuFont() {
		return value("menuFont");
	}

	public String getMenuFontColor() {
		return value("menuFontColor");
	}

	public String getMenuFontSize() {
		return value("menuFontSize");
	}

	public String getBackgroundColor() {
		return value("backgroundColor");
	}

	public String getNavigationBarColor() {
		return value("navigationBarColor");
	}

	public String getRowOddColor() {
		return value("rowOddColor");
	}

	public String getRowEvenColor() {
		return value("rowEvenColor");
	}

	public String getRowOpacity() {
		return value("rowOpacity");
	}

	public String getOverlayBackground() {
		return value("overlayBackground");
	}

	public String getTitleFont() {
		return value("titleFont");
	}

	public String getTitleFontColor() {
		return value("titleFontColor");
	}

	public String getDescriptionFont() {
		return value("descriptionFont");
	}

	public String getDescriptionFontColor() {
		return value("descriptionFontColor");
	}

	public String getDateFont() {
		return value("dateFont");
	}
}
