// Sustituto (stand-in) del lector RSS externo: error al descargar o parsear un feed.
package org.mcsoxford.rss;

public class RSSReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSSReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
