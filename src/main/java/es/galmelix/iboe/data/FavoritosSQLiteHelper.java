package es.galmelix.iboe.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.galmelix.iboe.BoeActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.exception.BoeException;

import java.io.IOException;

/*
 * Clase SQLiteOpenHelper para DB de favoritos
 */
public class FavoritosSQLiteHelper extends SQLiteOpenHelper {
	//Contexto para la apertura de recursos raw (ficheros)
	private Context context;
	
	/**
	 * Constructor con parámetros que se pasan desde la llamada
	 */
	public FavoritosSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Android calls onCreate only when the database file does not exist; the version decides
		// when onUpgrade runs.
		super(context, name, factory, version);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Creación de la base de datos si no existe
        //Leemos el script sql para la ejecución
        try {
            // The script in create_favs_db holds several statements separated by "####", because
            // execSQL runs only one statement per call.
            String[] sentences = BoeUtils.readRawResource(context, R.raw.create_favs_db).split(BoeConstants.TOKEN_SQL_SENTENCE);
            for(String sentence : sentences){
            	db.execSQL(sentence);
            }
		} catch (IOException e) {
			//Control de error de lectura de fichero
			if(context instanceof BoeActivity)
				((BoeActivity)context).onError(
						new BoeException(e, "Error al leer/escribir en base de datos local",
							BoeException.CATEGORY_ERROR_DB));
			else
				Log.e(BoeConstants.TAG_DB_ERROR, "No se puede crear base de datos por no poder leer el fichero sql de creaci\u00f3n");
		}
	
		Log.i(BoeConstants.TAG_DB_INFO, "onCreate - FIN!");
	}
	
	
	/**
	 * Raising the version keeps the old schema and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Sin migraciones entre versiones
	}
}
