/*
 * Sends one registerEvent request on a background thread, with type, value and the app's
 * credentials as query parameters; no part of the answer is kept.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/** Logs an event, such as the view of a section, with the builder API; a failure is ignored. */
public class AsyncEventRegister extends AsyncTask<Void, Void, Void> {

	private final MainConfig appState;
	private final String type;
	private final String value;

	public AsyncEventRegister(Activity activity, String type, String value) {
		appState = Utils.getAppConfig(activity);
		this.type = type;
		this.value = value;
	}

	protected Void doInBackground(Void... params) {
		String query = "?m=registerEvent" + "&type=" + type + "&value=" + value + Utils.credentials(appState);
		try {
			new DefaultHttpClient().execute(new HttpGet(Utils.API_URL + query), new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// There is no onPostExecute, so this null only ends the task and nothing runs on the main
		// thread afterwards.
		return null;
	}
}
