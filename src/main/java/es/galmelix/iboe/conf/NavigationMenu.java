/*
 * Holds the label and entry list for one navigation level, built either from a channel tree or
 * from a day's diarios. The position constructor treats Integer.MAX_VALUE as the root, listing the
 * whole tree under TEXT_CANALES, and otherwise lists the children of the chosen entry. The diarios
 * constructor makes one entry per diario, labelled with its number and pointing at its sumario
 * URL.
 */
package es.galmelix.iboe.conf;

import android.widget.ListView;

import es.galmelix.iboe.data.Diario;

import java.io.Serializable;
import java.util.ArrayList;

public class NavigationMenu implements Serializable {

	private static final long serialVersionUID = 4038893133763018302L;

	private String id;
	private ListView lv;
	private String label;
	private ArrayList<NavigationItem> items;

	public NavigationMenu() {
		this.items = new ArrayList<NavigationItem>();
	}

	public NavigationMenu(String id, String label,
			ArrayList<NavigationItem> items) {
		this.id = id;
		this.label = label;
		// The list is stored as passed, so later changes by the caller show up here.
		this.items = items;
	}

	public NavigationMenu(ArrayList<NavigationItem> estructuraItems,
			Integer position) {
		// A null position throws NullPointerException, and any other value outside the list throws
		// IndexOutOfBoundsException.
		if (position.equals(Integer.MAX_VALUE)) {
			this.label = BoeConstants.TEXT_CANALES;
			this.items = estructuraItems;
		} else {
			this.label = estructuraItems.get(position).getLabel();
			this.items = estructuraItems.get(position).getItems();
		}
	}
	
	/**
	 * Constructor del menú de navegación por diarios
	 */
	public NavigationMenu(ArrayList<Diario> diarios, String tipoItems) {
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		for (int i = 0; i < diarios.size(); i++) {
			NavigationItem item = new NavigationItem();
			Diario diario = diarios.get(i);
			item.setId(String.valueOf(i));
			item.setTipo(tipoItems);
			item.setLabel(diario.getDiarioNum().toString());
			item.setUrl(BoeUtils.buildSumarioURL(diario.getPubDate()));
			
			if (item.getLabel() != null) {
				items.add(item);
			}
		}
		// The id is left null in this constructor.
		this.label = "canal";
		this.setItems(items);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ListView getLv() {
		return lv;
	}

	public void setLv(ListView lv) {
		this.lv = lv;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ArrayList<NavigationItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<NavigationItem> items) {
		this.items = items;
	}

}
