/*
 * Writes and reads one object per file, named by the key, in the app's private files directory;
 * each call opens and closes its own stream, and a write replaces whatever the key held.
 */
package com.rallalia.mobappcreator.HelperClasses;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Keeps objects in the app's files by Java serialization, one file a key. */
public class ObjectCache {

	public void writeObject(Context context, String key, Object object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/** The object stored under key, or null when nothing is. */
	public Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
		// Checked first because openFileInput throws FileNotFoundException for a missing file.
		if (!context.getFileStreamPath(key).exists())
			return null;
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
