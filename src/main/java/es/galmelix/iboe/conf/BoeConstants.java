package es.galmelix.iboe.conf;

import es.galmelix.iboe.R;
import es.galmelix.iboe.data.SeccionBoe;

/**
 * Esta clase contiene diferentes configuraciones para la aplicacion iBOE.
 */
public class BoeConstants {
	/**	Secciones del BOE */
	public static final SeccionBoe[] SECCIONES_BOE = new SeccionBoe[] {
		new SeccionBoe("0", R.string.secc_completo, R.string.secc_title_completo),
		new SeccionBoe("1", R.string.secc_1, R.string.secc_title_1),
		new SeccionBoe("2A", R.string.secc_2A, R.string.secc_title_2A),
		new SeccionBoe("2B", R.string.secc_2B, R.string.secc_title_2B),
		new SeccionBoe("3", R.string.secc_3, R.string.secc_title_3), 
		new SeccionBoe("4", R.string.secc_4, R.string.secc_title_4),
		new SeccionBoe("5A", R.string.secc_5A, R.string.secc_title_5A),
		new SeccionBoe("5B", R.string.secc_5B, R.string.secc_title_5B),
		new SeccionBoe("5C", R.string.secc_5C, R.string.secc_title_5C),
		new SeccionBoe("T", R.string.secc_constitucional, R.string.secc_title_constitucional),
	};
	
	/** Tiempo para las conexiones http: 5 minutos */
	public static final int HTTP_CONNECTION_TIMEOUT = 300000;
	
	/** Limite de tamaño para descargar cuando NO estamos conectados por wifi. */
	public static final int MAX_NO_WIFI_DOWNLOAD_SIZE_KB = 500;

	/** Nombre del fichero de preferencias compartidas */
	public static final String SHARED_PREFS_FILE = "preferencias";
	
	/** Formato para los diarios y para las disposiciones */
	public static final String FORMAT_DISPOSICION_DATE = "dd/MM/yyyy";
	
	/** Formato de fecha para las urls */
	public static final String FORMAT_DISPOSICION_DATE_FOR_URL = "yyyy/MM/dd";
	
    /** URL para acceder al texto de una disposicion */
    public static final String URL_BOE_DATA = "http://www.galmelix.es/diario_boe/txt.php?id=";
    
    /** URL con los datos del ultimo BOE */
    public static final String URL_ULTIMO_BOE_DATA = "http://www.galmelix.es/diario_boe/ultimoBOE.php";

    /** URL de raw para las disposiciones. */
	public static final String URL_DISPOSICION_SUFIX = "diario_boe/raw_txt.php?id=";

	/** URL de preguntas frecuentes */
	public static final String URL_BOE_FAQ = "http://www.galmelix.es/movil/boe-app/faq-android.php";
	
	/** URLs para obtener los sumarios de los diarios */
	public static final String URL_PREFIX_SUMARIO = "http://galmelix.es/boe/dias/";
	public static final String URL_SUFIX_SUMARIO = "/sumario.xml";
	
	//urls para los diferentes modos de lectura de una disposicion
	public static final String STRING_BOE_URL = "http://galmelix.es";
	/**
	 * Page of each reading mode; the epub url is the html one with its page swapped.
	 */
	public static final String URL_HTML_PAGE = "raw_txt.php";
	public static final String URL_EPUB_PAGE = "epub.php";	
	
	
	//mime types
	public static final String PDF_MIMETYPE = "application/pdf";
	public static final String EPUB_MIMETYPE = "application/epub+zip";
	
	//links al market para los readers de epubs y pdfs
	public static final String MARKET_LINK_EPUB_READER = "market://search?q=epub+reader&c=apps";
	/**
	 * The market links open in the store app, and the matching https links below are the web form
	 * of the same searches.
	 */
	public static final String MARKET_LINK_ADOBE_PDF_READER = "market://details?id=com.adobe.reader&hl=es";
	public static final String HTTP_LINK_EPUB_READER = "https://play.google.com/store/search?q=epub+reader&c=apps";
	public static final String HTTP_LINK_ADOBE_PDF_READER = "https://play.google.com/store/apps/details?id=com.adobe.reader&hl=es";
	
	/** Textos para el titulo de pagina html */
	public static final String CVE_TITLE_PREFIX = "CVE: ";
	
	/** Numero maximo de sonidos que pueden sonar a la vez */
	public static final int MAX_SIMULTANEOUS_SOUNDS = 2;
	
	/** Desplazamiento vertical maximo para considerar un gesto fling */
	public static final int MAX_Y_INTERVAL_FOR_FLING = 50;
	
	//Constantes de texto
	public static final String PARAM_DIARIO_BOE_DATA = "diario_boe_data";
	public static final String PARAM_DIARIO_BOE = "diario_boe";
	public static final String PARAM_NAVIGATION_MENU = "navigation_menu";
	public static final String PARAM_DIARIO_NAVIGATION_MENU = "diario_navigation_menu";
	public static final String PARAM_MENU_ID = "menu_id";
	public static final String PARAM_SECCION_BOE = "seccion_boe";
	public static final String PARAM_DISPOSICION = "disposicion";
	public static final String PARAM_HELP_PAGE = "help_page";
	public static final String PARAM_HELP_TEXT = "help_text";
	public static final String PARAM_DIALOG_ID = "dialog_id";
	/**
	 * This token marks a split point between SQL sentences inside one string.
	 */
	public static final String TOKEN_SQL_SENTENCE = "####";
	public static final String TAG_DB_ERROR = "db_error";
	public static final String TAG_DB_INFO = "db_info";
	public static final String TAG_APP_ERROR = "app_error";
	public static final String TEXT_CANALES = "Canales";
	
	public static final String ID_ITEM_BUSQUEDA = "busqueda";
	public static final String ID_ITEM_BOE_HOY = "boe_hoy";
	public static final String ID_ITEM_BOE_ANTERIOR = "boe_anterior";
	public static final String ID_ITEM_CANALES_TEMATICOS = "canales_tematicos";
	public static final String ID_ITEM_FAVORITOS = "favoritos";
	
	public static final String TIPO_ITEM_CANAL = "canal";
	public static final String TIPO_ITEM_DIARIO = "diarios";
	public static final String TIPO_ITEM_ITEM = "item";
	public static final String TIPO_ITEM_DIARIO_ANTERIOR = "diario_anterior";
}
