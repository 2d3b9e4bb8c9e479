/*
 * Adapts the item list of a NavigationMenu to a ListView, where each row shows one item's label.
 * Every method reads navigationMenu.getItems() again on each call, so changes to that list appear
 * the next time the list is redrawn.
 */
package es.galmelix.iboe.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.NavigationItem;
import es.galmelix.iboe.conf.NavigationMenu;

import java.util.ArrayList;

/*
 * Adaptador para ListViews de navegación
 */
public class NavigationListAdapter extends BaseAdapter {
	private Context context;
	private NavigationMenu navigationMenu;
	
	public NavigationListAdapter(Context context, NavigationMenu navigationMenu){
		this.context = context;
		this.navigationMenu = navigationMenu;
	}

	@Override
	public int getCount() {
		return this.navigationMenu.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return this.navigationMenu.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the hash of the item's id, so two ids with the same hash give the same row
		// id, and a null id would throw here.
		return this.navigationMenu.getItems().get(position).getId().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the old text until it is set below, so every shown field must be
		// set again on each call.
		View item = convertView;
		
		// if it's not recycled, inflate the layout
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.navigation_list_item, null);
        }
        ArrayList<NavigationItem> navigationMenuItems = this.navigationMenu.getItems();
        
        //Ponemos el texto que corresponda (página)
        NavigationItem currentNavigationMenuItem = navigationMenuItems.get(position);
        TextView navigationItemText = (TextView)item.findViewById(R.id.navigationMenuItemText);
        navigationItemText.setText(currentNavigationMenuItem.getLabel());
		
		return item;
	}

}
