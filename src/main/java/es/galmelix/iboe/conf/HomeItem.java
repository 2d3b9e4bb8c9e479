/*
 * Plain holder for one main-menu entry read from app_conf. It stores an id, an image, a label, the
 * activity class name to launch and named string parameters.
 */
package es.galmelix.iboe.conf;

import java.util.Hashtable;

/**
 * Entrada del menu principal leida de app_conf.
 */
public class HomeItem {
	
	private String id;
	private String image;
	private String label;
	private String intent;
	/**
	 * Hashtable rejects null keys and values, so putParameter with a null throws
	 * NullPointerException. getParameters returns this live table, so changes made through it
	 * alter the item.
	 */
	private Hashtable<String,String> parameters = new Hashtable<String, String>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return nombre completo de la clase de la actividad a abrir
	 */
	public String getIntent() {
		return intent;
	}
	public void setIntent(String intent) {
		this.intent = intent;
	}
	
	public void putParameter(String name, String value){
		this.parameters.put(name, value);
	}
	
	public String getParameter(String name){
		return this.parameters.get(name);
	}
	
	public Hashtable<String,String> getParameters(){
		return this.parameters;
	}
}
