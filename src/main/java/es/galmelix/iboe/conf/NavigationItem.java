/*
 * Serializable tree node for the channel menus. Each node holds a label, a url, a tipo and its
 * child list. CanalesTest shows "canal" nodes that own children and "item" nodes that carry a feed
 * url. Nodes compare by label, so sort orders the direct children alphabetically by that text.
 */
package es.galmelix.iboe.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Elemento de un menu de navegacion (canal, diario o item con url); se ordena por etiqueta.
 */
public class NavigationItem implements Serializable, Comparable<NavigationItem> {

	private static final long serialVersionUID = -2571380498421640466L;

	private String id;
	private String label;
	private String link;
	private String url;
	private String tipo;
	/**
	 * The list is public and getItems returns it directly, so callers add children in place.
	 */
	public ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public ArrayList<NavigationItem> getItems() {
		return items;
	}

	/**
	 * Ordena los hijos por etiqueta
	 */
	public void sort(){
		// Sorts only the direct children; deeper levels keep their order unless their own sort is
		// called.
		Collections.sort(this.items);
	}

	public int compareTo(NavigationItem another) {
		// Case-sensitive String comparison: "Empleo público" sorts before "Legislación" because
		// 'E' < 'L'. A null label on either side throws NullPointerException.
		return this.label.compareTo(another.label);
	}
}
