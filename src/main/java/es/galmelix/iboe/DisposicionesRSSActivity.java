/*
 * List screen for one topic channel, filled through ListWithDetailActivity's hooks. Rows come from
 * the serialized Disposicion list in the PARSED_FEED extra, and the title comes from TITLE_FEED.
 * Rows show dates, while section filtering and deleting all favourites are turned off.
 */
package es.galmelix.iboe;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.custom.DisposicionesListAdapter;
import es.galmelix.iboe.data.Disposicion;

import java.util.ArrayList;

/**
 * Lista de las disposiciones de un canal tematico (feed RSS).
 */
public class DisposicionesRSSActivity extends ListWithDetailActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void delegateOnCreate(Bundle extras) {
		getDefaultTracker().trackView(getString(R.string.screen_rss));
		// Both list fields refer to the same list, because no section filter applies on this
		// screen.
		listaDisposiciones = (ArrayList<Disposicion>) getIntent().getSerializableExtra("PARSED_FEED");
		listaDisposicionesVista = listaDisposiciones;
		ListView lv = (ListView) findViewById(R.id.disposicionesList);
		lv.setAdapter(new DisposicionesListAdapter(this, listaDisposicionesVista, getShowDate()));
	}

	@Override
	protected void delegateSetTitulo() {
		((TextView) findViewById(R.id.titulo_lista)).setText(getIntent().getStringExtra("TITLE_FEED"));
	}

	@Override
	protected boolean getShowDate() {
		// Makes rows show the publication date in the section label; CanalesTest expects
		// "11/12/2026" there.
		return true;
	}

	@Override
	protected boolean allowSectionFilter() {
		return false;
	}

	@Override
	protected boolean allowDeleteFavorites() {
		return false;
	}
}
