/*
 * Helpers used across screens: builder API URLs with the app's credentials, images cached as files
 * named by the MD5 of their URL, RSS feeds parsed into Message objects, and sections turned into
 * menu items. The image helpers return at once and fetch on a plain thread, so a screen shows an
 * image only after it has been saved. saveURL writes to a side file and renames it, so a reader
 * never sees part of an image.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.devspark.sidenavigation.SideNavigationItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.developerworks.android.Message;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {

	public static final String API_URL = "https://admin.example/api/v3/";

	public static MainConfig getAppConfig(Activity activity) {
		return (MainConfig) activity.getApplication();
	}

	/**
	 * The builder API URL of an image: size 0 is the normal image and 1 the large one; sectionPos
	 * -1 is an image of the whole app, any other the image of that section.
	 */
	public static String makeImageURL(MainConfig appState, String name, int size, int sectionPos) {
		// makeImageURL(app, "events.png", 0, 1) asks for the normal size of the second section's
		// image with that section's ID; with a sectionPos of -1, secID is "0".
		String secID = sectionPos == -1 ? "0" : appState.getWs().getSections().get(sectionPos).getSectionID();
		return API_URL + "?m=getImage" + "&name=" + name + "&size=" + size + "&secID=" + secID + credentials(appState);
	}

	/** The parameters that end each builder API request: the app's token, user and hash. */
	static String credentials(MainConfig appState) {
		// The token is read from the current JSONWs, so after a config refresh the requests carry
		// the new token.
		return "&token=" + appState.getWs().getConfig().getToken() + "&user=" + appState.getUser_2()
				+ "&hash=" + appState.getHash();
	}

	/**
	 * The image saved for url in the app's files. When it isn't saved yet this gives null and
	 * fetches it in the background, so that the next screen shows it.
	 */
	public static Drawable loadDrawableFromFile(Context context, MainConfig appState, final String url) {
		// The name is the 32-digit hex MD5 of the whole URL, credentials included, so a new token
		// or size gives a new file.
		final File file = new File(context.getFilesDir(), md5(url));
		if (file.exists())
			return Drawable.createFromPath(file.getPath());
		// The fetch is not awaited, which is why a first call gives null even when the download
		// succeeds.
		new Thread() {
			public void run() {
				saveURL(url, file);
			}
		}.start();
		return null;
	}

	/** The section's background image, as loadDrawableFromFile gives it; null when it has none. */
	public static Drawable loadBackgroundFromFile(Context context, MainConfig appState, int sectionPos) {
		String image = appState.getWs().getSections().get(sectionPos).getBackgroundImage();
		// An empty name, which is what JSONSections gives for a missing key, means the section has
		// no background.
		if (image.length() == 0)
			return null;
		return loadDrawableFromFile(context, appState, makeImageURL(appState, image, 0, sectionPos));
	}

	// Written to a side file first, so that a half-fetched image is never read.
	private static void saveURL(String url, File file) {
		File part = new File(file.getPath() + ".part");
		try {
			InputStream in = new URL(url).openStream();
			try {
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				out.close();
			} finally {
				in.close();
			}
			// The rename runs only after the copy has finished without an IOException; an
			// IOException deletes the partial file instead.
			part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
		}
	}

	/** The action bar's up indicator, which sits beside the home icon. */
	public static ImageView getHomeAndUpIndicator(View decorView) {
		View home = decorView.findViewById(android.R.id.home);
		// Depends on the view tree: the home view's parent must be a ViewGroup whose first child
		// is an ImageView, or a cast throws.
		return (ImageView) ((ViewGroup) home.getParent()).getChildAt(0);
	}

	/** One menu item per section: its position as id and its name as text. */
	public static List<SideNavigationItem> getMenuItems(MainConfig appState) {
		List<SideNavigationItem> items = new ArrayList<SideNavigationItem>();
		List<JSONSections> sections = appState.getWs().getSections();
		for (int i = 0; i < sections.size(); i++)
			items.add(new SideNavigationItem(i, sections.get(i).getName()));
		return items;
	}

	/** A height of the builder's design, in pixels of this display. */
	public static int getRelativeHeight(MainConfig appState, int height, float factor) {
		// Design height times factor times screen density, rounded: height 100, factor 0.5 and
		// density 2.0 give 100 pixels.
		return Math.round(height * factor * appState.getResources().getDisplayMetrics().density);
	}

	/** The items of the RSS 2.0 feed at url; an empty list when it can't be fetched or read. */
	public static List<Message> loadFeed(String url) {
		List<Message> messages = new ArrayList<Message>();
		try {
			InputStream in = new URL(url).openStream();
			try {
				// getElementsByTagName finds item elements anywhere in the document. Each becomes
				// one Message, even when it lacks some fields.
				NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Message message = new Message();
					NodeList properties = items.item(i).getChildNodes();
					for (int j = 0; j < properties.getLength(); j++) {
						Node property = properties.item(j);
						// Only the item's direct children are read. Whitespace text nodes are
						// named #text and match no branch.
						String name = property.getNodeName();
						if (name.equals("title"))
							message.setTitle(property.getTextContent());
						else if (name.equals("link"))
							message.setLink(property.getTextContent());
						else if (name.equals("description"))
							message.setDescription(property.getTextContent());
						else if (name.equals("pubDate"))
							message.setDate(property.getTextContent());
					}
					messages.add(message);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, in one item or from the network partway through, gives an empty list,
			// not the items read so far.
			return new ArrayList<Message>();
		}
		return messages;
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as a positive number, and %032x puts back the leading
			// zeros that BigInteger drops, so the result is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
