/*
 * Robolectric tests of app start-up. SplashActivity is run against the ServidorBoe stub server,
 * and the test checks the extras it hands to BoeHomeActivity and the home menu labels. A second
 * test stops the server and checks that home still opens with no data. It restarts the server in
 * finally so later tests find it running.
 */
package es.galmelix.iboe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.data.Diario;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorBoe;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Before
	public void setUp() throws Exception {
		// Starts the stub server, holds AsyncTasks in a paused executor until Apoyo.tareas runs
		// them, and registers the default tracker.
		Apoyo.preparar();
	}

	/** Etiquetas del menu principal */
	static ArrayList<String> menu(BoeHomeActivity home) {
		// Collects the text of each home_menu child in order; ArranqueApp also uses it to print
		// the menu.
		ArrayList<String> etiquetas = new ArrayList<String>();
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.home_menu);
		for (int i = 0; i < menu.getChildCount(); i++)
			etiquetas.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_home_item_text)).getText().toString());
		return etiquetas;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void arrancaConElUltimoBoeDelServidor() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the splash's queued downloads and what they post to the main thread, which ends
		// with home being started.
		Apoyo.tareas();

		assertEquals(splash.getString(R.string.splash_progress_1),
				((TextView) splash.findViewById(R.id.load_progress_text)).getText().toString());
		// Splash leaves the favourites database created and the default preferences written,
		// including "5" summary lines.
		assertTrue(splash.getDatabasePath("favoritos.db").exists());
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(splash).getString("pref_lineas_sumario", null));
		// peek does not consume the intent, so Apoyo.siguiente can still take it below.
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		BoeData data = (BoeData) intent.getSerializableExtra("diario_boe_data");
		// Issue 298 of day 11, with one journal of six dispositions, matches the stub server's
		// data.
		assertEquals(298, data.getNumero());
		assertEquals(11, data.getDia());
		ArrayList<Diario> diarios = (ArrayList<Diario>) intent.getSerializableExtra("diario_boe");
		assertEquals(1, diarios.size());
		assertEquals(6, diarios.get(0).getDisposiciones().size());

		BoeHomeActivity home = Apoyo.siguiente(splash, BoeHomeActivity.class);
		assertEquals(298, home.lastBoeData.getNumero());
		assertEquals("[BOE de hoy, BOE de otro día, Canales temáticos, Favoritos]", menu(home).toString());
	}

	@Test
	public void sinServidorLaHomeArrancaSinDatos() throws Exception {
		ServidorBoe.parar();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Apoyo.tareas();
			BoeHomeActivity home = Apoyo.siguiente(splash, BoeHomeActivity.class);
			assertNull(home.diarios);
			assertNull(home.lastBoeData);
			// The menu keeps its four entries even with no BOE data.
			assertEquals(4, menu(home).size());
		} finally {
			ServidorBoe.arrancar();
		}
	}
}
