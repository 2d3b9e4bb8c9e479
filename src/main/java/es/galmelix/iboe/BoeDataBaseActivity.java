/*
 * Adds a writable favourites SQLite database to the base activity. It is opened in onCreate with
 * the name and version from ApplicationConf and closed in onDestroy, so getDatabaseInstance is
 * usable only between those two callbacks.
 */
package es.galmelix.iboe;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import es.galmelix.iboe.conf.ApplicationConf;
import es.galmelix.iboe.data.FavoritosSQLiteHelper;

/**
 * Actividad con acceso a la base de datos de favoritos.
 */
public class BoeDataBaseActivity extends BoeActivity {
	
	protected SQLiteDatabase dataBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationConf config = getApplicationConf();
		// getWritableDatabase creates or upgrades the database through the helper according to the
		// configured version. The cursor factory is null, so the default one is used.
		dataBase = new FavoritosSQLiteHelper(this, config.getDbName(), null, config.getDbVersion()).getWritableDatabase();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataBase.close();
	}
	
	public SQLiteDatabase getDatabaseInstance() {
		return dataBase;
	}
}
