package es.galmelix.iboe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ServidorBoe;

/**
 * Apoyo comun de las pruebas: servidor de contenidos, tareas en segundo plano y gestos.
 */
public final class Apoyo {

	/**
	 * Holds AsyncTasks back until tareas() runs them, so tests decide when downloads happen.
	 */
	private static PausedExecutorService bg;

	/** Arranca el servidor (una vez por JVM), retiene las AsyncTask y fija el tracker como hace el splash */
	public static void preparar() throws Exception {
		ServidorBoe.arrancar();
		// A fresh executor for each test, so tasks queued in an earlier test never run here.
		bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		GoogleAnalytics ga = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
		// Activities call getDefaultTracker().trackView on creation, so a default tracker must be
		// set before any activity is built.
		ga.setDefaultTracker(ga.getTracker("UA-00000000-0"));
	}

	/** Ejecuta las tareas en segundo plano pendientes y lo que dejan en el hilo principal */
	public static void tareas() {
		// Results handled on the main thread can start new background tasks, so this repeats until
		// a pass finds nothing left to run. The last idle delivers the final results.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (bg.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Deja pasar el tiempo de las animaciones */
	public static void animaciones() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Construye y muestra la actividad que la otra ha arrancado */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		// Also fails when nothing was started; the message then shows null.
		if (intent == null || !intent.getComponent().getClassName().equals(clase.getName()))
			throw new AssertionError("Se esperaba " + clase.getSimpleName() + " y se arranco " + intent);
		// setup runs create, start and resume, so the activity is shown before it is returned.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Toque corto sobre una vista */
	public static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The 50 ms between down and up keep this a tap, not a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Deslizamiento horizontal rapido de desdeX a hastaX */
	public static void deslizar(View v, float desdeX, float hastaX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desdeX, 20, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, desdeX + (hastaX - desdeX) * i / 5, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, hastaX, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
