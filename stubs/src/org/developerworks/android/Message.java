/*
 * Stand-in for the RSS item class of the developerWorks feed-reading sample, which no registry
 * serves: one feed item with its title, link, description and publication date.
 */
package org.developerworks.android;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String link;
	private String description;
	private Date date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public Date getDate() {
		return date;
	}

	/** Takes an RSS pubDate, such as "Tue, 15 Dec 2026 20:00:00 +0000". */
	public void setDate(String date) throws ParseException {
		// This stub lets a bad date throw ParseException; the sample pads the date with zeros
		// first and wraps failures in RuntimeException.
		this.date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date.trim());
	}
}
