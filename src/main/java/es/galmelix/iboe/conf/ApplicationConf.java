package es.galmelix.iboe.conf;

import android.app.Activity;

import es.galmelix.iboe.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Clase singleton que da acceso a la configuracion de la aplicacion iBOE.
 */
public class ApplicationConf {
	
	//propiedades privadas
	private static ApplicationConf instance;
	private ArrayList<HomeItem> homeItems;
	private Hashtable<String,NavigationMenu> navigationMenus;
	private Activity context;
	private String dbName;
	private Number dbVersion;
	
	/**
	 * Constructor privado, solo por patron singleton.
	 */
	private ApplicationConf(Activity context){
		this.homeItems =  new ArrayList<HomeItem>();
		this.navigationMenus = new Hashtable<String, NavigationMenu>();
		this.context = context;
		init();
	}
	
	
	/**
	 * Se encarga del uso coherente de una unica instancia de esta clase.
	 */
	public static ApplicationConf getInstance(Activity context){
		// The first caller's Activity is kept for the process lifetime; later contexts are
		// ignored, and nothing here synchronises concurrent first calls.
		if(instance == null)instance = new ApplicationConf(context);
		return instance;
	}
	
	/**
	 * Leer datos de configuracion.
	 */
	private void init(){
		// Any parse failure is only printed, so whatever was read before the error stays, and
		// dbVersion may remain null. The resource stream is closed either way.
		InputStream in = null;
		try{
			//obtenemos una referencia al raw
			in = this.context.getResources().openRawResource(R.raw.app_conf);

			//creamos el objeto que nos da acceso a documentos xml
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	    	builderFactory.setNamespaceAware(true);
	    	DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(in);

			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression;
			Node node;
			NodeList itemsNodeSet;
			NodeList parametersNodeSet;
			
			//home items
			expression = "/conf/home/item";
			itemsNodeSet = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
			for(int i=0; i < itemsNodeSet.getLength(); i++) {
				//obtenemos el nodo
				node = itemsNodeSet.item(i);
				
				//creamos un item home
				HomeItem homeItem = new HomeItem();
				
				//id
				homeItem.setId((String) xpath.evaluate("@id", node, XPathConstants.STRING));
				
				//image
				homeItem.setImage((String) xpath.evaluate("image/text()", node, XPathConstants.STRING));
				
				//label
				homeItem.setLabel((String) xpath.evaluate("label/text()", node, XPathConstants.STRING));
				
				//intent
				homeItem.setIntent((String) xpath.evaluate("intent/text()", node, XPathConstants.STRING));

				//obtenemos los parametros
				expression = "parameters/parameter";
				// This reuses node inside the loop and overwrites the item node, so every item
				// field must be read before this point.
				parametersNodeSet = (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);

				if(parametersNodeSet != null){
					for(int j=0; j < parametersNodeSet.getLength(); j++) {
						//obtenemos los datos
						node = parametersNodeSet.item(j);
						String parameterName = (String) xpath.evaluate("@name", node, XPathConstants.STRING);
						String parameterValue = (String) xpath.evaluate("@value", node, XPathConstants.STRING);
						
						//guardamos el parametro
						homeItem.putParameter(parameterName, parameterValue);
					}
				}
				
				//guardamos el item
				this.homeItems.add(homeItem);
			}

			//tree
			expression = "/conf/tree/menu";
			itemsNodeSet = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
			for(int i=0; i < itemsNodeSet.getLength(); i++) {
				//obtenemos el nodo
				node = itemsNodeSet.item(i);
				
				//creamos un menu de navegacion
				NavigationMenu navMenu = new NavigationMenu();
				
				//id
				String menuId = (String) xpath.evaluate("id/text()", node, XPathConstants.STRING); 
				navMenu.setId(menuId);
				
				//label
				navMenu.setLabel((String) xpath.evaluate("label/text()", node, XPathConstants.STRING));

				//obtenemos los items
				expression = "items/item";
				// As with home items, node is overwritten here, so the menu id and label must
				// already be read.
				parametersNodeSet = (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);

				for(int j=0; j < parametersNodeSet.getLength(); j++) {
					//obtenemos los datos
					node = parametersNodeSet.item(j);
					
					//creamos un item de navegacion
					NavigationItem navItem = new NavigationItem();
					navItem.setId((String) xpath.evaluate("id/text()", node, XPathConstants.STRING));
					navItem.setLabel((String) xpath.evaluate("label/text()", node, XPathConstants.STRING));
					navItem.setLink((String) xpath.evaluate("link/text()", node, XPathConstants.STRING));
					navItem.setUrl((String) xpath.evaluate("url/text()", node, XPathConstants.STRING));
					
					//agregamos el item al menu
					navMenu.getItems().add(navItem);
				}
				
				//guardamos el menu
				this.navigationMenus.put(menuId, navMenu);
			}
			
			//db
			this.dbName = (String) xpath.evaluate("/conf/db/name/text()", document, XPathConstants.STRING);	
			// A missing or non-numeric version evaluates to NaN, which intValue turns into 0.
			this.dbVersion = (Number) xpath.evaluate("/conf/db/version/text()", document, XPathConstants.NUMBER);
			
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Obtener un menu cargado a partir de su id
	 * 
	 * @param menuId
	 * @return
	 */
	public NavigationMenu getNavigationMenu(String menuId){
		return this.navigationMenus.get(menuId);
	}
	
	/**
	 * Obtener el listado de items home
	 * 
	 * @return
	 */
	public ArrayList<HomeItem> getHomeItems(){
		return this.homeItems;
	}
	
	/**
	 * Obtener el nombre de la base de datos
	 * 
	 * @return
	 */
	public String getDbName(){
		return this.dbName;
	}
	
	/**
	 * Obtener el numero de la version de la base de datos
	 * 
	 * @return
	 */
	public int getDbVersion(){
		// This throws if init failed before dbVersion was set.
		return this.dbVersion.intValue();
	}
}
