package es.galmelix.iboe;

import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Arranque de la app (no es una prueba): SplashActivity con el servidor de contenidos, y la home
 * que abre. Imprime lo que muestran las dos pantallas. Se lanza con el comando del README.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueApp {

	@Test
	public void arrancar() throws Exception {
		Apoyo.preparar();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the splash downloads before reading its text or the home it started.
		Apoyo.tareas();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.load_progress_text)).getText());
		BoeHomeActivity home = Apoyo.siguiente(splash, BoeHomeActivity.class);
		System.out.println("Home: " + ArranqueTest.menu(home));
		// lastBoeData is null when the server gave no data.
		if (home.lastBoeData == null)
			System.out.println("Ultimo BOE: ninguno");
		else
			System.out.println("Ultimo BOE: n. " + home.lastBoeData.getNumero() + ", "
					+ new SimpleDateFormat("dd/MM/yyyy").format(home.lastBoeData.getDate())
					+ " (" + home.diarios.size() + " diario/s)");
	}
}
