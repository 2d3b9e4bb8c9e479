/*
 * Shows the saved favourite dispositions as a list, reading them from the inherited database
 * handle and binding them to the list view with dates shown. The remaining overrides set the list
 * title, log the favourites screen to analytics again when the detail view closes, and turn the
 * base-class section filter off and favourite deletion on.
 */
package es.galmelix.iboe;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.custom.DisposicionesListAdapter;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;

public class FavoritosActivity extends ListWithDetailActivity {

	@Override
	protected void delegateOnCreate(Bundle savedInstanceState) {
		
		getDefaultTracker().trackView(getString(R.string.screen_favoritos));
		
		try {

			ArrayList<Disposicion> disposiciones = Disposicion
					.getFavorites(dataBase);

			// The full list and the shown list point to the same list object, so the adapter shows
			// every favourite with no filtering.
			listaDisposiciones = disposiciones;

			listaDisposicionesVista = this.listaDisposiciones;

			ListView favList = (ListView) this.findViewById(R.id.disposicionesList);

			favList.setAdapter(new DisposicionesListAdapter(this,
					this.listaDisposicionesVista, this.getShowDate()));

		} catch (BoeException e) {
			// If reading the favourites fails, the list view gets no adapter and the inherited
			// error handler takes over.
			this.onError(e);
		}

	}

	@Override
	protected void delegateSetTitulo() {

		TextView tv = ((TextView) this.findViewById(R.id.titulo_lista));

		tv.setText(this.getString(R.string.fav_list_title));

	}

	@Override
	public void unDeployDetail() {
		super.unDeployDetail();
		
		// Closing the detail logs the favourites screen again, as on creation.
		getDefaultTracker().trackView(getString(R.string.screen_favoritos));
	}
	
	@Override
	protected boolean allowSectionFilter() {
		return false;
	}

	@Override
	public boolean getShowDate() {
		return true;
	}

	@Override
	protected boolean allowDeleteFavorites() {
		return true;
	}

}
