package es.galmelix.iboe.custom;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.SplashActivity;
import es.galmelix.iboe.conf.ApplicationConf;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.data.FavoritosSQLiteHelper;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;

/**
 * Clase que se utiliza para hacer todas las tareas necesarias 
 * para arrancar la app:
 * - Obtener último BOE
 * - Obtener diarios
 * - Comprobar si es necesario crear la base de datos o no
 * Actualiza el splashScreen con el mensaje de progreso
 *
 */
public class InitAsyncTask extends AsyncTask<Void, String, Void> {
	/**
	 * Tag for the Log calls in this task.
	 */
	private static final String LOG_TAG = "InitAsyncTask";
	/**
	 * Milliseconds the splash is kept on screen at minimum, even when every step finishes sooner.
	 */
	private static final long MIN_EXEC_TIME = 1500;
	private ArrayList<Diario> diarios;
	/**
	 * Never assigned in this class, so the "seccion_boe" extra is always sent as null.
	 */
	private ArrayList<String> secciones;
	/**
	 * Stays null when offline or when fetching the latest BOE fails; the home activity receives
	 * that null.
	 */
	private BoeData ultimoBoeData = null;
	private SplashActivity splashActivity;

	public InitAsyncTask(SplashActivity splashActivity){
		this.splashActivity = splashActivity;
	}

	/* Marcamos al principio el tiempo de inicio y el mínimo tiempo que tiene que tomar la ejecución del 
	 * método para dar opción al usuario a ver la pantalla de bienvenida. 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		// Published before any work so the splash shows a message at once; onProgressUpdate reads
		// only the first string.
		this.publishProgress(splashActivity.getString(R.string.splash_progress_1));
		Log.i(LOG_TAG, "Starting Init async task!!!");
		long tiempo = System.currentTimeMillis();
		
		//Obtenemos el fichero de configuración de la app
		Log.i(LOG_TAG, "Leyendo fichero de configuraci\u00f3n!!!");
		ApplicationConf config = ApplicationConf.getInstance(splashActivity);
		
		//Obtenemos el último BOE si es posible
		try {
			// When offline, diarios and ultimoBoeData stay null and startup continues without
			// network data.
			if(splashActivity.isOnline()){
				//Obtenemos datos del último BOE
				Log.i(LOG_TAG, "Pidiendo datos \u00faltimo BOE!!!");
				this.ultimoBoeData = BoeUtils.getUltimoBoeData();
				//Obtenemos el último BOE
				Log.i(LOG_TAG, "Pidiendo \u00faltimo BOE!!!");
				// Runs only after ultimoBoeData is set; if getDiarios throws, ultimoBoeData is
				// kept but diarios stays null.
				this.diarios = BoeUtils.getDiarios(this.ultimoBoeData.getDate());
			}
			
		} catch (BoeException e) {
			e.printStackTrace();
		}

		//Comprobamos si hay que crear bbdd de favoritos
		Log.i(LOG_TAG, "Leyendo base de datos!!!");
		FavoritosSQLiteHelper entryDbHelper = 
	        new FavoritosSQLiteHelper(this.splashActivity, config.getDbName(), null, config.getDbVersion());
		// Opening the database writable makes the helper run onCreate when the file does not exist
		// yet; the connection is only needed for that and is closed right away.
		SQLiteDatabase con = entryDbHelper.getWritableDatabase();
		con.close();
		
		/* Control para consumir el tiempo mínimo para bienvenida */
		Log.i(LOG_TAG, "Esperando tiempo m\u00ednimo!!!");
		try {
			long tiempoActual = System.currentTimeMillis();
			// Example: if 400 ms have passed, the task waits 1100 ms more, so the whole run takes
			// about 1500 ms.
			if((tiempoActual - tiempo) < MIN_EXEC_TIME)
				synchronized (this) {
					// wait needs the monitor of this object, hence the synchronized block.
					wait(MIN_EXEC_TIME - (tiempoActual - tiempo));
				}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		/*
		 * GOOGLE ANALYTICS
		 */
		//Obtenemos el objeto con el que hacemos tracking
		GoogleAnalytics ga = GoogleAnalytics.getInstance(splashActivity.getApplicationContext());
		Tracker t = ga.getTracker("UA-00000000-0");
		ga.setDefaultTracker(t);
		
		/*
		 * GENERAL
		 */
		//Inicializamos las preferencias por defecto de la app
		PreferenceManager.setDefaultValues(splashActivity, R.xml.preferences, false);
		
		return null;
	}
	
	/**
	 * Runs on the UI thread after the background work and passes whatever was loaded, which may be
	 * null, to the home screen.
	 */
	@Override
	protected void onPostExecute(Void result){
		Log.i(LOG_TAG, "Lanzando actividad principal!!!");
		//Arrancamos la aplicación
		Intent intent = new Intent(this.splashActivity, BoeHomeActivity.class);
		//Pasamos los diarios boe, las secciones y los datos del último boe
		//a la activity principal
		intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, this.diarios);
		intent.putExtra(BoeConstants.PARAM_SECCION_BOE, this.secciones);
		intent.putExtra(BoeConstants.PARAM_DIARIO_BOE_DATA, this.ultimoBoeData);
		this.splashActivity.startActivity(intent);
		//Activamos transición personalizada
		splashActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_from_left_reverse);
	}
	
	@Override
	protected void onProgressUpdate(String... message){
		this.splashActivity.onProgressUpdate(message[0]);
	}
}
