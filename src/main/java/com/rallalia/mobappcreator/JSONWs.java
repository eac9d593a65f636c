/*
 * Splits the parsed root into its config wrapper and one JSONSections for each element of
 * "sections", all built once in the constructor.
 */
package com.rallalia.mobappcreator;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/** The builder's answer: the app-wide config and the sections, in menu order. */
public class JSONWs {

	private final JSONConfig config;
	private final List<JSONSections> sections = new ArrayList<JSONSections>();

	public JSONWs(JSONObject root) {
		config = new JSONConfig((JSONObject) root.get("config"));
		// A root without "sections" makes this loop throw, which is how AsyncConfRetrieve rejects
		// an error answer.
		for (Object section : (JSONArray) root.get("sections"))
			sections.add(new JSONSections((JSONObject) section));
	}

	public JSONConfig getConfig() {
		return config;
	}

	public List<JSONSections> getSections() {
		return sections;
	}
}
