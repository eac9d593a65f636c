/*
 * Runs one getConfig request on a background thread and, back on the main thread, puts the parsed
 * answer into the shared MainConfig, so that screens opened afterwards read the new config.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/** Fetches the config again; the new one replaces the old, which stays when the fetch fails. */
public class AsyncConfRetrieve extends AsyncTask<Void, Void, JSONWs> {

	private final MainConfig appState;

	public AsyncConfRetrieve(Activity activity) {
		appState = Utils.getAppConfig(activity);
	}

	protected JSONWs doInBackground(Void... params) {
		String query = "?m=getConfig" + Utils.credentials(appState);
		try {
			String body = new DefaultHttpClient().execute(new HttpGet(Utils.API_URL + query),
					new BasicResponseHandler());
			// A body that parses but has no "sections", such as {"error": "bad token"}, makes
			// JSONWs throw. The catch below turns that into null, as it does a network failure or
			// a status of 300 or more, which BasicResponseHandler throws on.
			return new JSONWs((JSONObject) new JSONParser().parse(body));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void onPostExecute(JSONWs ws) {
		if (ws != null)
			appState.setWs(ws);
	}
}
