// Sustituto (stand-in) del lector RSS externo: canal de un feed RSS 2.0.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

	private final String title;
	private final List<RSSItem> items = new ArrayList<RSSItem>();

	RSSFeed(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public List<RSSItem> getItems() {
		return items;
	}
}
