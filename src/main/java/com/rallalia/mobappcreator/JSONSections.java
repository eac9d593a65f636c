/*
 * Wraps one element of the "sections" array; each getter reads its key afresh, with the same
 * string conversion as JSONConfig.
 */
package com.rallalia.mobappcreator;

import org.json.simple.JSONObject;

/** One section of the config, as the menu lists it. Every value is a string; a missing key reads as "". */
public class JSONSections {

	private final JSONObject json;

	public JSONSections(JSONObject json) {
		this.json = json;
	}

	private String value(String key) {
		Object value = json.get(key);
		return value == null ? "" : value.toString();
	}

	public String getSectionID() {
		// ModuleLauncher passes this on as section_id, and makeImageURL sends it as secID.
		return value("sectionID");
	}

	public String getName() {
		return value("name");
	}

	public String getType() {
		return value("type");
	}

	public String getNavigationBarColor() {
		return value("navigationBarColor");
	}

	public String getBackgroundImage() {
		return value("backgroundImage");
	}

	public String getUseURLFeed() {
		// A JSON true here reads as the string "true", not as a boolean.
		return value("useURLFeed");
	}

	public String getUrlExternalFeed() {
		return value("urlExternalFeed");
	}

	public String getWaitingMessage() {
		return value("waitingMessage");
	}

	public String getBillingURL() {
		return value("billingURL");
	}
}
