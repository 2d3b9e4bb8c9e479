package es.galmelix.iboe.conf;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilidades de parseo de los xml descargados.
 */
public class BoeUtilsParser {

	/**
	 * @return el documento parseado o null si el texto no es xml valido
	 */
	public static Document getDomElement(String xml){
		// Any parser failure yields null, so callers must check for null before reading the
		// document.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public static String getAtributeValue(Element element, String name){
		// DOM returns an empty string, not null, when the attribute is absent.
		return element.getAttribute(name);
	}
}
