// Sustituto (stand-in) del lector RSS externo: descarga por HTTP un feed RSS 2.0 y lo parsea
// (titulo del canal; titulo, descripcion, pubDate RFC 822 y guid de cada item).
package org.mcsoxford.rss;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This stub reads only the channel title and each item's title, description, pubDate and guid. The
 * public android-rss feeds and items also carry links and categories.
 */
public class RSSReader {

	private static final String RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z";

	public RSSFeed load(String uri) throws RSSReaderException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new RSSReaderException("HTTP " + connection.getResponseCode() + " en " + uri, null);
				InputStream in = connection.getInputStream();
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				Element channel = (Element) doc.getElementsByTagName("channel").item(0);
				RSSFeed feed = new RSSFeed(text(channel, "title"));
				SimpleDateFormat format = new SimpleDateFormat(RFC_822, Locale.ENGLISH);
				NodeList items = channel.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					String pubDate = text(item, "pubDate");
					feed.getItems().add(new RSSItem(text(item, "title"), text(item, "description"),
							pubDate == null ? null : format.parse(pubDate), text(item, "guid")));
				}
				return feed;
			} finally {
				connection.disconnect();
			}
		} catch (RSSReaderException e) {
			throw e;
		} catch (Exception e) {
			throw new RSSReaderException("No se puede leer el feed " + uri, e);
		}
	}

	/** Texto del primer hijo directo con ese nombre, o null */
	private static String text(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (name.equals(children.item(i).getNodeName()))
				return children.item(i).getTextContent().trim();
		}
		return null;
	}
}
