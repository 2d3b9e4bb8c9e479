/*
 * Base activity that the app's screens extend to share sound effects, connectivity checks, viewer
 * detection, error dialogs, analytics and configuration access. onCreate builds a SoundPool and
 * loads three clips, and subclasses pass the returned ids to playSound; onDestroy releases that
 * pool. A background task stored in asyncTaskInExecution is cancelled by cancelLoadListener when a
 * loading dialog is cancelled. onError turns a BoeException category into a localized message.
 * When a PDF or EPUB viewer is missing, it adds a button that opens a store listing, or its web
 * page if nothing can open the store link.
 */
package es.galmelix.iboe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import es.galmelix.iboe.conf.ApplicationConf;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.exception.BoeException;

/**
 * Actividad base de la app: sonidos, red, lectores, errores y analitica.
 */
public class BoeActivity extends Activity {
	
	/** Clave de la preferencia de sonidos */
	public static final String PREF_SONIDOS = "pref_sonidos";
	
	/** Tarea asincrona en ejecucion */
	public AsyncTask<?, ?, ?> asyncTaskInExecution = null;
	
	//sonidos
	private SoundPool soundPool;
	/**
	 * Ids returned by SoundPool.load for this activity's own pool, meant to be passed to
	 * playSound. SoundPool loads asynchronously, so the clips may not be ready immediately after
	 * onCreate.
	 */
	public int idClickSound;
	public int idSlideSound;
	public int idExpandSound;
	
	/** Cancela la tarea en curso al cancelar un dialogo de carga */
	protected DialogInterface.OnCancelListener cancelLoadListener = new DialogInterface.OnCancelListener() {
		// The null check covers a cancelled dialog with no task running. Clearing the field
		// afterwards stops a later cancel from reaching a task that has already been dealt with.
		public void onCancel(DialogInterface dialog) {
			if(asyncTaskInExecution != null)
				asyncTaskInExecution.cancel(true);
			asyncTaskInExecution = null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STREAM_MUSIC ties the effects to the media volume. The last argument is the sample-rate
		// quality, where 0 is the default.
		soundPool = new SoundPool(BoeConstants.MAX_SIMULTANEOUS_SOUNDS, AudioManager.STREAM_MUSIC, 0);
		idClickSound = soundPool.load(this, R.raw.click, 1);
		idSlideSound = soundPool.load(this, R.raw.slide, 1);
		idExpandSound = soundPool.load(this, R.raw.expand, 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after the superclass teardown, so the ids loaded in onCreate no longer refer to
		// anything.
		soundPool.release();
	}
	
	/**
	 * Reproduce un sonido si estan activados en las preferencias
	 */
	public void playSound(int idSound){
		// The preference is read on every call, so a change made in ConfigurationActivity applies
		// without a restart. It defaults to true, so sounds play until the user turns them off.
		// play uses full left and right volume, priority 0, no loop (0) and normal rate (1).
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_SONIDOS, true))
			soundPool.play(idSound, 1, 1, 0, 0, 1);
	}
	
	public boolean isOnline() {
		return BoeUtils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
	}
	
	/**
	 * @return si la conexion activa es de red movil
	 */
	public boolean isMobileOnline() {
		// getActiveNetworkInfo returns null when there is no connection, which yields false rather
		// than an exception.
		NetworkInfo netInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	public boolean hasPdfReader() {
		return hasReader(BoeConstants.PDF_MIMETYPE);
	}
	
	public boolean hasEpubReader() {
		return hasReader(BoeConstants.EPUB_MIMETYPE);
	}
	
	/**
	 * Builds an ACTION_VIEW intent with only a MIME type and returns true when at least one
	 * activity resolves it. Flags 0 means no MATCH_DEFAULT_ONLY filtering is applied.
	 */
	private boolean hasReader(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(mimeType);
		return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
	
	/**
	 * Informa al usuario del error; si falta un lector se ofrece instalar uno
	 */
	public void onError(BoeException e) {
		String mensaje;
		// Known categories map to string resources. Any other category falls back to the
		// exception's own text, for example the "Error descargando RSS url:..." message checked in
		// CanalesTest.
		switch (e.getCategory()) {
			case BoeException.CATEGORY_NO_NETWORK: mensaje = getString(R.string.no_network); break;
			case BoeException.CATEGORY_NO_PDF_READER: mensaje = getString(R.string.no_pdf_reader); break;
			case BoeException.CATEGORY_NO_EPUB_READER: mensaje = getString(R.string.no_epub_reader); break;
			case BoeException.CATEGORY_NO_EPUB_FOUND: mensaje = getString(R.string.no_epub_found); break;
			case BoeException.CATEGORY_ERROR_NO_BOE_THAT_DAY: mensaje = getString(R.string.no_diario_that_day); break;
			case BoeException.CATEGORY_ERROR_PARSING_BOEDATA: mensaje = getString(R.string.no_diario_download); break;
			default: mensaje = e.getMessage();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mensaje);
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton(getString(R.string.dialog_aceptar_button), null);
		if(e.getCategory() == BoeException.CATEGORY_NO_PDF_READER || e.getCategory() == BoeException.CATEGORY_NO_EPUB_READER){
			// Declared final so the anonymous click listener below can capture which store link to
			// use.
			final boolean pdf = e.getCategory() == BoeException.CATEGORY_NO_PDF_READER;
			builder.setNegativeButton(getString(R.string.dialog_instalar_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf ? BoeConstants.MARKET_LINK_ADOBE_PDF_READER : BoeConstants.MARKET_LINK_EPUB_READER));
					//sin tienda de aplicaciones se abre la version web
					if(getPackageManager().queryIntentActivities(market, 0).isEmpty())
						market.setData(Uri.parse(pdf ? BoeConstants.HTTP_LINK_ADOBE_PDF_READER : BoeConstants.HTTP_LINK_EPUB_READER));
					startActivity(market);
				}
			});
		}
		// show is called last so the optional install button is already attached.
		builder.show();
	}
	
	public Tracker getDefaultTracker() {
		// Returns whatever default tracker was registered on the GoogleAnalytics singleton. In the
		// tests, Apoyo.preparar registers one before any screen is built.
		return GoogleAnalytics.getInstance(getApplicationContext()).getDefaultTracker();
	}
	
	public ApplicationConf getApplicationConf() {
		return ApplicationConf.getInstance(this);
	}
	
	public DisplayMetrics getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	public int dp2px(int dp) {
		// Scales by screen density and rounds to the nearest pixel. For example, 10 dp at density
		// 1.5 gives 15 px, and at density 1.33 gives 13.3, which rounds to 13.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * @return numero de lineas del sumario plegado segun las preferencias
	 */
	public int getSumaryNumberLines() {
		// The preference is stored as a string and defaults to "5", so a value that is not numeric
		// would throw NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_lineas_sumario", "5"));
	}
}
