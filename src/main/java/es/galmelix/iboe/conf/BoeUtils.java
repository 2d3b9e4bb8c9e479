/*
 * Downloads BOE XML over HTTP and turns it into domain objects, along with small helpers for
 * dates, headers, connectivity and raw resources. getUltimoBoeData, getDiarios and
 * buildCanalesItemsObject all fetch through getContentsFromUrl, which returns null for any non-200
 * status. They then parse with BoeUtilsParser.getDomElement and turn a null result or a missing
 * tag into a BoeException. buildListaDiarios walks the sumario tree diario, seccion, departamento,
 * optional epigrafe, item, building one Diario with its Disposicion list per diario element, and
 * sorts them by number. recorrerItems builds the channel tree recursively.
 */
package es.galmelix.iboe.conf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.exception.BoeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BoeUtils {
	
	/**
	 * Alternative getTitle method.
	 */
	public static String getTitleFromFeed(RSSFeed feed){
		// Keeps the text before the first " - " separator, so "A - B - C" yields "A" and a title
		// without the separator is returned whole.
		return(feed.getTitle().split(" - ")[0]);
	}

	
	public static ArrayList<Disposicion> translateFeed(RSSFeed feed) {
		ArrayList<Disposicion> disposiciones = new ArrayList<Disposicion>();
		for(RSSItem item:feed.getItems()){
			Disposicion disposicion = new Disposicion();
			disposicion.setSumario(item.getTitle());
			// The description must split into at least three " - " parts, the third of the form
			// "label: value"; for example "X - Y - Id: 42" gives emisor "X" and cve "42", while
			// fewer parts throw ArrayIndexOutOfBoundsException.
			String[] descripcion = item.getDescription().split(" - ");
			disposicion.setEmisor(descripcion[0]);
			disposicion.setCve(descripcion[2].split(": ")[1]);
			disposicion.setPubDate(item.getPubDate());
			// Feed items carry no section information.
			disposicion.setSeccion(null);
			// The HTML link is derived from the cve just set, while the PDF link is the item's
			// guid.
			disposicion.setUrlHtml("http://galmelix.es/diario_boe/raw_txt.php?id=" + disposicion.getCve());
			disposicion.setUrlPdf(item.getGuid());
			disposiciones.add(disposicion);
		}
		return disposiciones;
	}
	
	/**
	 * Compares year, month and day of month in the device's default time zone and ignores the time
	 * of day, so 10:00 and 23:59 on the same date match. Two separate Calendar instances are
	 * needed because each holds one date.
	 */
	public static final boolean isSameYearDay(final Date date1, final Date date2) {
        boolean result = false;
        final Calendar cal1 = GregorianCalendar.getInstance();
        final Calendar cal2 = GregorianCalendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        if ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
            && (cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))) {
            result = true;
        }
        return result;
    }
	
	/** Obtiene los datos básicos de los últimos contenidos del BOE.
     * 
     * @return Objeto BoeData con la fecha y con el número del último BOE.
     * @throws BoeException 
     */
	public static final BoeData getUltimoBoeData() throws BoeException {
        String ultimoBoeXml = BoeUtils.getContentsFromUrl(BoeConstants.URL_ULTIMO_BOE_DATA);
        
        // A null body means a non-200 status and is reported as a parsing error; transport
        // failures have already been thrown as download errors inside getContentsFromUrl.
        if (ultimoBoeXml == null) {
          throw new BoeException(new Exception(), "", BoeException.CATEGORY_ERROR_PARSING_BOEDATA);
        }
        Document doc = BoeUtilsParser.getDomElement(ultimoBoeXml);
        if (doc == null) {
          throw new BoeException(new Exception(), "", BoeException.CATEGORY_ERROR_PARSING_BOEDATA);
        }
		
        NodeList anyos = doc.getElementsByTagName("anyo");
        NodeList meses = doc.getElementsByTagName("mes");
        NodeList dias = doc.getElementsByTagName("dia");
        NodeList numeros = doc.getElementsByTagName("numBOE");
        // Any missing tag aborts with CATEGORY_ERROR_PARSING_BOEDATA before parsing, so only the
        // first occurrence of each is used; non-numeric text still throws NumberFormatException.
        if (anyos == null || meses == null || dias == null || numeros == null || 
                anyos.getLength() <= 0 ||
                meses.getLength() <= 0 ||
                dias.getLength() <= 0 ||
                numeros.getLength() <= 0) {
            throw new BoeException (new Exception(), "", BoeException.CATEGORY_ERROR_PARSING_BOEDATA);
        }
        int anno = Integer.parseInt(anyos.item(0).getTextContent());
        int mes = Integer.parseInt(meses.item(0).getTextContent());
        int dia = Integer.parseInt(dias.item(0).getTextContent());
        int numero = Integer.parseInt(numeros.item(0).getTextContent());
        
        // BoeData takes day, month and year, the reverse of the order in which they are parsed
        // above.
        BoeData data = new BoeData(dia, mes, anno, numero);
        return data;
    } 
    
    /**
     * Crea la lista de páginas de cada uno de los "Diarios" para una fecha dada.
     * 
     * @param date Fecha de los diarios
     * @return ArrayList de Objetos Diario que contienen una para cada diario del día.
     */
	public static final ArrayList<Diario> getDiarios(final Date date) throws BoeException {
		// Obtener la url del sumario para obtener los datos que la página necesite;
		String sumarioUrl = buildSumarioURL(date);

		// Obtener los contenidos desde la URL
		String sumarioXML = getContentsFromUrl(sumarioUrl);

		// Si no he obtenido respuesta, lanza excepción.
		if (sumarioXML == null) {
		  // Null here means the server answered with a non-200 status, which is treated as there
		  // being no BOE for that date.
		  throw new BoeException(new IOException(),"No se ha podido descargar el sumario BOE \u00bfhay BOE ese d\u00eda?", BoeException.CATEGORY_ERROR_NO_BOE_THAT_DAY);
		}

		return buildListaDiarios(sumarioXML);
	}

	/**
	 * Throws BoeException when the document does not parse, has no fecha element, or its first
	 * fecha does not match FORMAT_DISPOSICION_DATE. A non-numeric nbo, pagPdf or KBsPdf value
	 * throws NumberFormatException instead.
	 */
	private static final ArrayList<Diario> buildListaDiarios(String sumarioXML)
			throws BoeException {
		Document doc = BoeUtilsParser.getDomElement(sumarioXML);
		if (doc == null) {
			throw new BoeException(new Exception(), "", BoeException.CATEGORY_ERROR_PARSING_BOEDATA);
		}

		ArrayList<Diario> listaDiarios = new ArrayList<Diario>();
		Element diarioItem;
		// Recoger fecha del xml
		NodeList fechaItems = doc.getElementsByTagName("fecha");
		if (fechaItems == null || fechaItems.getLength() <= 0) {
			throw new BoeException(new Exception(), "", BoeException.CATEGORY_ERROR_PARSING_BOEDATA);
		}
		Date pubDate;
		// Only the first fecha is read, and every Disposicion in every diario shares this same
		// Date object.
		String pubDateString = fechaItems.item(0).getTextContent();
		SimpleDateFormat dateFormat = new SimpleDateFormat(BoeConstants.FORMAT_DISPOSICION_DATE);
		try {
			pubDate = dateFormat.parse(pubDateString);
		} catch (ParseException e) {
			throw new BoeException(e, "La fecha de una disposici\u00f3n no ha podido ser parseada (" + pubDateString + ")", BoeException.CATEGORY_ERROR_PARSING_DATE);
		}
		// Recorrer cada uno de los diarios
		NodeList diarioItems = doc.getElementsByTagName("diario");
		for (int i = 0; i < diarioItems.getLength(); i++) {
			diarioItem = (Element) diarioItems.item(i);
			// getElementsByTagName matches all descendants, not only direct children.
			NodeList seccionItems = diarioItem.getElementsByTagName("seccion");
			String seccionOld = "";
			// The nbo attribute gives the diario number, which is also the sort key at the end.
			int diario = Integer.parseInt(BoeUtilsParser.getAtributeValue(diarioItem, "nbo"));
			Diario diarioObject = new Diario();
			ArrayList<String> secciones = new ArrayList<String>();
			diarioObject.setDiarioNum(diario);
			diarioObject.setPubDate(pubDate);
			// recorrer cada una de las secciones
			for (int j = 0; j < seccionItems.getLength(); j++) {
				Element seccionItem = (Element) seccionItems.item(j);
				String seccion = BoeUtilsParser.getAtributeValue(seccionItem, "nombre");
				String seccionNum = BoeUtilsParser.getAtributeValue(seccionItem, "num");
				NodeList departamentoItems = seccionItem.getElementsByTagName("departamento");
				
				// A section number is added only when it differs from the one seen just before, so
				// repeats are dropped only if consecutive; seccionOld is reset per diario.
				if (!seccionOld.equals(seccionNum)) {
					// The list keeps a lowercased copy, while setSeccionNum below stores the
					// number in its original case.
					secciones.add(seccionNum.toLowerCase());
					seccionOld = seccionNum;
				}
				// recorrer cada uno de los departamentos
				for (int x = 0; x < departamentoItems.getLength(); x++) {
					Element departamentoItem = (Element) departamentoItems.item(x);
					String departamento = BoeUtilsParser.getAtributeValue(departamentoItem, "nombre");
					NodeList epigrafeItems = departamentoItem.getElementsByTagName("epigrafe");
					// A department with epigrafe elements takes its items from each epigrafe and
					// records the epigrafe name; otherwise items are read straight from the
					// department and epigrafe is set to an empty string.
					if (epigrafeItems.getLength() != 0) {
						for (int y = 0; y < epigrafeItems.getLength(); y++) {
							Element epigrafeItem = (Element) epigrafeItems.item(y);
							String epigrafe = BoeUtilsParser.getAtributeValue(epigrafeItem, "nombre");
							NodeList items = epigrafeItem.getElementsByTagName("item");
							for (int z = 0; z < items.getLength(); z++) {
								Disposicion disposicion = new Disposicion();
								disposicion.setPubDate(pubDate);
								// departamentoItem is reused to hold the current item element. The
								// department name was read before this loop, and the outer loop
								// reassigns the variable from departamentoItems at each step.
								departamentoItem = (Element) items.item(z);
								disposicion.setCve(BoeUtilsParser.getAtributeValue(departamentoItem, "id"));
								String urlHtm = "";
								// Only direct children are scanned and matched by node name; text
								// nodes and other names fall through all branches.
								NodeList itemElement = departamentoItem.getChildNodes();
								for (int index = 0; index < itemElement.getLength(); index++) {
									Node node = itemElement.item(index);
									if (node.getNodeName().contentEquals("titulo")) {
										String titulo = node.getTextContent();
										disposicion.setSumario(titulo);
									} else if(node.getNodeName().contentEquals("urlPdf")){
										String urlPdf = node.getTextContent();
										// Every "../" is removed before STRING_BOE_URL is
										// prefixed, so "../dir/a.pdf" becomes STRING_BOE_URL +
										// "dir/a.pdf".
										urlPdf = urlPdf.replace("../", "");
										urlPdf = BoeConstants.STRING_BOE_URL+urlPdf;
										disposicion.setUrlPdf(urlPdf);
									} else if(node.getNodeName().contentEquals("pagPdf")){
										int pagPdf = Integer.parseInt(node.getTextContent());
										disposicion.setPaginas(pagPdf);
									} else if(node.getNodeName().contentEquals("KBsPdf")){
										int kBsPdf = Integer.parseInt(node.getTextContent());
										disposicion.setPdfSize(kBsPdf);
									} else if (node.getNodeName().contentEquals("urlHtm")){
										// The urlHtm text itself is ignored: its presence alone
										// makes the HTML URL, which is built from the cve read
										// above.
										urlHtm = "http://galmelix.es/diario_boe/raw_txt.php?id="+disposicion.getCve();
										disposicion.setUrlHtml(urlHtm);
									}
								}
								// An item without an urlHtm child gets an empty epub URL.
								String urlEpub = urlHtm.replace(BoeConstants.URL_HTML_PAGE, BoeConstants.URL_EPUB_PAGE);
								disposicion.setUrlEpub(urlEpub);
								disposicion.setDiario(diario);
								disposicion.setSeccion(seccion);
								disposicion.setSeccionNum(seccionNum);
								disposicion.setDepartamento(departamento);
								// The department name also serves as emisor, which translateFeed
								// takes from the first part of the feed description.
								disposicion.setEmisor(departamento);
								disposicion.setEpigrafe(epigrafe);
								diarioObject.getDisposiciones().add(disposicion);
							}
						}
					} else {
						NodeList items = departamentoItem.getElementsByTagName("item");
						for (int z = 0; z < items.getLength(); z++) {
							Disposicion disposicion = new Disposicion();
							disposicion.setPubDate(pubDate);
							departamentoItem = (Element) items.item(z);
							disposicion.setCve(BoeUtilsParser.getAtributeValue(departamentoItem, "id"));
							String urlHtm = "";
							NodeList itemElement = departamentoItem.getChildNodes();
							for (int index = 0; index < itemElement.getLength(); index++) {
								Node node = itemElement.item(index);
								if (node.getNodeName().contentEquals("titulo")) {
									String titulo = node.getTextContent();
									disposicion.setSumario(titulo);
								} else if(node.getNodeName().contentEquals("urlPdf")){
									String urlPdf = node.getTextContent();
									urlPdf = urlPdf.replace("../", "");
									urlPdf = BoeConstants.STRING_BOE_URL+urlPdf;
									disposicion.setUrlPdf(urlPdf);
								} else if(node.getNodeName().contentEquals("pagPdf")){
									int pagPdf = Integer.parseInt(node.getTextContent());
									disposicion.setPaginas(pagPdf);
								} else if(node.getNodeName().contentEquals("KBsPdf")){
									int kBsPdf = Integer.parseInt(node.getTextContent());
									disposicion.setPdfSize(kBsPdf);
								} else if (node.getNodeName().contentEquals("urlHtm")){
									if (node != null){
										urlHtm = "http://galmelix.es/diario_boe/raw_txt.php?id="+disposicion.getCve();
										disposicion.setUrlHtml(urlHtm);	
									}
								}
							}
							String urlEpub = urlHtm.replace(BoeConstants.URL_HTML_PAGE, BoeConstants.URL_EPUB_PAGE);
							disposicion.setUrlEpub(urlEpub);
							disposicion.setDiario(diario);
							disposicion.setSeccion(seccion);
							disposicion.setSeccionNum(seccionNum);
							disposicion.setDepartamento(departamento);
							disposicion.setEmisor(departamento);
							disposicion.setEpigrafe("");
							diarioObject.getDisposiciones().add(disposicion);
						}
					}
				}
			}
			diarioObject.setListaSecciones(secciones);
			listaDiarios.add(diarioObject);
		}
		// Ordenar los diarios
		Collections.sort(listaDiarios, new Comparator<Diario>() {
			@Override
			public int compare(Diario o1, Diario o2) {
				// Orders diarios by ascending number, compared with the boxed value's compareTo.
				return o1.getDiarioNum().compareTo(o2.getDiarioNum());
			}
		});
		return listaDiarios;
	}
	
	/**
	 * Sends a POST with connect and socket timeouts both set to HTTP_CONNECTION_TIMEOUT, using a
	 * new client on each call. It returns the body only for status 200 and null for any other
	 * status. Each transport failure is wrapped in a BoeException with
	 * CATEGORY_ERROR_DOWNLOADING_CONTENTS.
	 */
	private static String getContentsFromUrl(String url) throws BoeException{
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, BoeConstants.HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, BoeConstants.HTTP_CONNECTION_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPost = new HttpPost(url);
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        String xml = null;
        try {
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            // Comprobar que se obtenga la respuesta correcta del servidor
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                xml = EntityUtils.toString(httpEntity);
            }
        } catch (UnsupportedEncodingException e) {
            throw new BoeException(e,"Codificaci\u00f3n de caracteres no soportada. Descargando:" + url, BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
        } catch (ClientProtocolException e) {
            throw new BoeException(e,"Error de protocolo en el cliente. Descargando:"+ url, BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
        } catch (android.net.ParseException e) {
            throw new BoeException(e,"Error al convertir XML descargado a String. Descargando:"+ url, BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
        } catch (IOException e) {
            // This catch must come after the two above because UnsupportedEncodingException and
            // ClientProtocolException are subclasses of IOException; Java rejects the reverse
            // order as unreachable.
            throw new BoeException(e,"El servidor no responde (timeout). Descargando:"+ url, BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
        }
        return xml;
	}


	/**
	 * Built as prefix, date in FORMAT_DISPOSICION_DATE_FOR_URL, then suffix. NavigationMenu calls
	 * this with each diario's pubDate, so all diarios of one day get the same URL.
	 */
	public final static String buildSumarioURL(final Date date) {
		SimpleDateFormat format = new SimpleDateFormat(BoeConstants.FORMAT_DISPOSICION_DATE_FOR_URL);
		return BoeConstants.URL_PREFIX_SUMARIO + format.format(date) + BoeConstants.URL_SUFIX_SUMARIO;
	}

    public final static String readRawResource(Context context, int res)
    		throws IOException {
       // Reads with the platform default charset and appends "\n" to every line, so the result
       // always ends in a newline when any line was read and CRLF endings become LF. Closing the
       // BufferedReader in finally also closes the resource stream.
       InputStream inputStream = context.getResources().openRawResource(res);

       InputStreamReader inputreader = new InputStreamReader(inputStream);
       BufferedReader buffReader = new BufferedReader(inputreader);
       String line;
       StringBuilder sb = new StringBuilder();

       try {
          line = buffReader.readLine();
          while (line != null) {
             sb.append(line + "\n");
             line = buffReader.readLine();
          }
       } finally {
          buffReader.close();
       }
       return sb.toString();
    }
    
	/**
	 * Uses the same ordering as the anonymous comparator in buildListaDiarios; as a non-static
	 * inner class it can only be created through a BoeUtils instance.
	 */
	public class CustomComparator implements Comparator<Diario> {
		  @Override
		  public int compare(Diario obj1, Diario obj2) {
			  return obj1.getDiarioNum().compareTo(obj2.getDiarioNum());
		  }
	}

	/**
	 * Fetches the channel XML and turns each canal element into a NavigationItem tree, drops
	 * entries that end without a label, and sorts the rest with NavigationItem's natural ordering,
	 * which Collections.sort requires.
	 */
	public static ArrayList<NavigationItem> buildCanalesItemsObject(String urlHtml)
			throws BoeException {
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		String xml = getContentsFromUrl(urlHtml);

		// A null body means a non-200 response.
		if (xml == null) {
			throw new BoeException(new IOException(), "No se ha podido descargar la lista de canales. Descargando:" + urlHtml, BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS);
		}
		Document doc = BoeUtilsParser.getDomElement(xml);
		NodeList nodos = doc.getElementsByTagName("canal");
		for (int i = 0; i < nodos.getLength(); i++) {
			Element e = (Element) nodos.item(i);

			NavigationItem item = recorrerItems(e);
			if (item.getLabel() != null ) {
				items.add(item);
			}
		}
		// Ordenar el ArrayList
		Collections.sort(items);
		// devolver los items
		return items;
	}

	/**
	 * Builds one item from the element's direct children. titulo or nombre sets the label, with
	 * the later one winning. url sets the link and switches tipo from TIPO_ITEM_CANAL to
	 * TIPO_ITEM_ITEM. Each item or subcanal child recurses, and its result is added before the
	 * children are sorted.
	 */
	public static NavigationItem recorrerItems(Element e) {
		// crear el item
		NavigationItem item = new NavigationItem();
		item.items = new ArrayList<NavigationItem>();
		NodeList childNodes = e.getChildNodes();
		item.setTipo(BoeConstants.TIPO_ITEM_CANAL);
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// The id is overwritten on each pass and ends as the index of the last child node,
			// text nodes included; an element with three child nodes gets id "2".
			item.setId(String.valueOf(i));
			if (node.getNodeName().contentEquals("titulo")
					|| node.getNodeName().contentEquals("nombre")) {
				item.setLabel(node.getTextContent());
			} else if (node.getNodeName().contentEquals("url")) {
				item.setUrl(node.getTextContent());
				item.setTipo(BoeConstants.TIPO_ITEM_ITEM);
			} else if (node.getNodeName().contentEquals("item")
					|| node.getNodeName().contentEquals("subcanal")) {
				NavigationItem subItem = recorrerItems((Element) node);
				item.items.add(subItem);
			}
		}
		item.sort();
		return item;
	}

	/**
	 * Matches the header name case-insensitively, so "Content-Type" finds "content-type". The loop
	 * stops at the first match with a non-empty value and returns "" when none is found.
	 */
	public static final String getHeader(HttpResponse response, String name) {
		String val = name.toLowerCase();
		String result = "";
		Header[] heads = response.getAllHeaders();
		int count = 0;
		while (result.equals("") && count < heads.length) {
			if (heads[count].getName().toLowerCase().equals(val)) {
				result = heads[count].getValue();
			}
			count ++;
		}
		return result;
	}
	
	public static boolean isOnline(ConnectivityManager cm) {
		// With no active network getActiveNetworkInfo returns null, which gives false here.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
