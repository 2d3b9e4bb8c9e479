// Sustituto (stand-in) del lector RSS externo: un item de un feed RSS 2.0.
package org.mcsoxford.rss;

import java.util.Date;

public class RSSItem {

	private final String title;
	private final String description;
	private final Date pubDate;
	private final String guid;

	RSSItem(String title, String description, Date pubDate, String guid) {
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getGuid() {
		return guid;
	}
}
