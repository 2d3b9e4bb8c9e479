/*
 * Drives the home screen and the summary screen under Robolectric, and checks where each menu path
 * ends: a summary, a submenu of diaries or an alert. It also checks the titles and row counts
 * shown, section and text filtering, and reload. The static helpers build a home from the extras a
 * launch would carry, tap menu entries by their visible label and list rows by position, and read
 * back titles and the latest alert. Tests that fetch data rely on Apoyo.preparar() in setUp and
 * call Apoyo.tareas() after the triggering tap, before reading the next activity.
 */
package es.galmelix.iboe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.data.SeccionBoe;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SumarioTest {

	@Before
	public void setUp() throws Exception {
		Apoyo.preparar();
	}

	/**
	 * mes is 1-based, but GregorianCalendar months are 0-based, so 12 becomes month index 11.
	 */
	static Date fecha(int dia, int mes, int anno) {
		return new GregorianCalendar(anno, mes - 1, dia).getTime();
	}

	/** Home con los datos que le pasaria el splash */
	static BoeHomeActivity home(ArrayList<Diario> diarios, BoeData data) {
		// Passing null for both extras gives a home with nothing preloaded, so "BOE de hoy" has to
		// fetch the latest diary itself.
		Intent intent = new Intent();
		intent.putExtra("diario_boe", diarios);
		intent.putExtra("diario_boe_data", data);
		return Robolectric.buildActivity(BoeHomeActivity.class, intent).setup().get();
	}

	/** Pulsa la entrada del menu principal con esa etiqueta */
	static void pulsar(BoeHomeActivity home, String etiqueta) {
		// Entries are matched on their exact visible text, so renaming a menu string breaks every
		// test that taps it. The loop ends in fail() when no label matches.
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.home_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			if (((TextView) item.findViewById(R.id.menu_home_item_text)).getText().toString().equals(etiqueta)) {
				item.performClick();
				return;
			}
		}
		fail("No hay entrada " + etiqueta);
	}

	/** Pulsa la fila n de una lista */
	static void elegir(ListView lv, int n) {
		// The row view comes from the adapter and the id from getItemId(n), so the click listener
		// receives the same position and id as a real tap.
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, lv.getAdapter().getItemId(n));
	}

	static String texto(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String ultimoMensaje() {
		// Reads the most recent AlertDialog, so the dialog must already have been shown. Call this
		// right after the action that raises it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** El ultimo BOE desde la home, que lo descarga al no tenerlo */
	static SumarioActivity sumarioUltimo() {
		BoeHomeActivity home = home(null, null);
		pulsar(home, "BOE de hoy");
		// Runs between the tap and reading the next activity, because with no preloaded data the
		// summary opens only after the fetch.
		Apoyo.tareas();
		return Apoyo.siguiente(home, SumarioActivity.class);
	}

	static BoeData hoy(int numero) {
		Calendar c = GregorianCalendar.getInstance();
		// BoeData takes a 1-based month, hence the +1 on Calendar.MONTH. Title assertions come
		// from the diaries passed alongside, not from this date.
		return new BoeData(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), numero);
	}

	@Test
	public void boeDeHoyConUnDiarioAbreSuSumario() throws Exception {
		BoeHomeActivity home = home(BoeUtils.getDiarios(fecha(11, 12, 2026)), hoy(298));
		pulsar(home, "BOE de hoy");
		SumarioActivity sumario = Apoyo.siguiente(home, SumarioActivity.class);
		// With a single diary that day, the tap opens the summary directly instead of a submenu.
		assertEquals("BOE 298, 11/12/2026", texto(sumario, R.id.titulo_lista));
		assertEquals(6, ((ListView) sumario.findViewById(R.id.disposicionesList)).getAdapter().getCount());
	}

	@Test
	public void boeDeHoyConVariosDiariosDespliegaElSubmenu() throws Exception {
		BoeHomeActivity home = home(BoeUtils.getDiarios(fecha(10, 12, 2026)), hoy(297));
		pulsar(home, "BOE de hoy");
		ListView opciones = (ListView) home.findViewById(R.id.opciones_list);
		assertEquals(home.getString(R.string.titulo_diarios), texto(home, R.id.titulo_lista_canales));
		// Two diaries on the same day give a two-row submenu. Row 1 is the second diary, 297.
		assertEquals(2, opciones.getAdapter().getCount());
		elegir(opciones, 1);
		assertEquals("BOE 297, 10/12/2026", texto(Apoyo.siguiente(home, SumarioActivity.class), R.id.titulo_lista));
	}

	@Test
	public void boeDeHoySinDatosDelDiaLoDescarga() {
		SumarioActivity sumario = sumarioUltimo();
		assertEquals("BOE 298, 11/12/2026", texto(sumario, R.id.titulo_lista));
		assertEquals(298, sumario.boeData.getNumero());
		assertEquals(View.VISIBLE, sumario.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void sinRedElBoeDeHoyAvisa() {
		BoeHomeActivity home = home(null, null);
		// A null active network makes the app see no connection, so the tap must end in an alert
		// and start no activity.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pulsar(home, "BOE de hoy");
		assertEquals(home.getString(R.string.no_network), ultimoMensaje());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Elige una fecha en el calendario del BOE de otro dia */
	static void elegirFecha(BoeHomeActivity home, Date fecha) {
		pulsar(home, "BOE de otro día");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(fecha);
		// DatePicker and Calendar.MONTH are both 0-based, so the month passes through with no
		// adjustment, unlike in fecha().
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apoyo.tareas();
	}

	@Test
	public void boeDeOtroDiaConVariosDiariosAbreElElegido() {
		BoeHomeActivity home = home(null, null);
		elegirFecha(home, fecha(10, 12, 2026));
		ListView opciones = (ListView) home.findViewById(R.id.opciones_list);
		// The submenu rows show only the diary number; row 0 is the lower one, 296.
		assertEquals("296", ((TextView) opciones.getAdapter().getView(0, null, opciones)).getText().toString());
		elegir(opciones, 0);
		SumarioActivity sumario = Apoyo.siguiente(home, SumarioActivity.class);
		assertEquals("BOE 296, 10/12/2026", texto(sumario, R.id.titulo_lista));
		// A summary reached from a picked date carries no boeData and hides reload, unlike the one
		// from "BOE de hoy" below.
		assertNull(sumario.boeData);
		assertEquals(View.GONE, sumario.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void boeDeOtroDiaFuturoOSinBoeAvisa() {
		BoeHomeActivity home = home(null, null);
		// Three days ahead (3 × 86400000 ms) is always in the future, whatever day the test runs.
		elegirFecha(home, new Date(System.currentTimeMillis() + 3 * 86400000L));
		assertEquals(home.getString(R.string.dialog_future_date_button), ultimoMensaje());

		// The same home is reused: after the future-date alert, a fixture day without a diary must
		// give the no-diary alert. Neither path may start an activity.
		elegirFecha(home, fecha(5, 12, 2026));
		assertEquals(home.getString(R.string.no_diario_that_day), ultimoMensaje());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void sumarioFiltraPorSeccionBuscaYRecarga() {
		SumarioActivity sumario = sumarioUltimo();
		ListView lista = (ListView) sumario.findViewById(R.id.disposicionesList);
		View fila = lista.getAdapter().getView(2, null, lista);
		assertEquals("MINISTERIO DEL INTERIOR", ((TextView) fila.findViewById(R.id.label_emisor)).getText().toString());
		assertEquals("Secc. II.A", ((TextView) fila.findViewById(R.id.label_seccion)).getText().toString());

		// secciones presentes y filtro
		sumario.findViewById(R.id.secciones_button).performClick();
		assertEquals(View.VISIBLE, sumario.findViewById(R.id.secciones_menu).getVisibility());
		ListView secciones = (ListView) sumario.findViewById(R.id.secciones_menu_options);
		assertEquals(6, secciones.getAdapter().getCount());
		// The six options are the five sections from parseoDelSumario plus one more entry. The
		// title check shows that index 3 selects section II.B, which holds one disposition.
		elegir(secciones, 3);
		// The menu is expected to be GONE only after Apoyo.animaciones(), so its hiding completes
		// there rather than on the tap.
		Apoyo.animaciones();
		assertEquals(View.GONE, sumario.findViewById(R.id.secciones_menu).getVisibility());
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("BOE 298, Secc. II.B, 11/12/2026", texto(sumario, R.id.titulo_lista));

		// busqueda: la consulta llega por onNewIntent; la segunda pulsacion devuelve la lista entera
		sumario.findViewById(R.id.search_button).performClick();
		Intent busqueda = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hacienda");
		// The query reaches the open activity through onNewIntent, not through a new activity.
		// "hacienda" matches a single disposition.
		new Instrumentation().callActivityOnNewIntent(sumario, busqueda);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("BOE-A-2026-25002", ((Disposicion) lista.getAdapter().getItem(0)).getCve());
		// A second tap on the search button clears the query and brings back all six rows.
		sumario.findViewById(R.id.search_button).performClick();
		assertEquals(6, lista.getAdapter().getCount());

		// recarga del ultimo BOE, de un solo diario: en la misma pantalla
		elegir(secciones, 1);
		sumario.findViewById(R.id.reload_button).performClick();
		Apoyo.tareas();
		assertEquals(6, lista.getAdapter().getCount());
		assertEquals("BOE 298, 11/12/2026", texto(sumario, R.id.titulo_lista));
		// A latest diary with only one diary that day reloads in place, so no new activity is
		// started.
		assertNull(shadowOf(sumario).getNextStartedActivity());
	}

	@Test
	public void parseoDelSumario() throws Exception {
		ArrayList<Diario> hoy = BoeUtils.getDiarios(fecha(11, 12, 2026));
		assertEquals("[1, 2a, 2b, 3, 5a]", hoy.get(0).getListaSecciones().toString());
		Disposicion sinEpigrafe = hoy.get(0).getDisposiciones().get(0);
		Disposicion conEpigrafe = hoy.get(0).getDisposiciones().get(1);
		// A disposition without an epigraph yields an empty string, not null.
		assertEquals("", sinEpigrafe.getEpigrafe());
		assertEquals("Impuestos", conEpigrafe.getEpigrafe());
		assertEquals("MINISTERIO DE HACIENDA", conEpigrafe.getEmisor());
		assertEquals("http://galmelix.es/diario_boe/raw_txt.php?id=BOE-A-2026-25001", sinEpigrafe.getUrlHtml());
		assertEquals("http://galmelix.es/diario_boe/epub.php?id=BOE-A-2026-25001", sinEpigrafe.getUrlEpub());
		assertEquals("http://galmelix.es/boe/dias/2026/12/11/pdfs/BOE-A-2026-25001.pdf", sinEpigrafe.getUrlPdf());
		assertEquals(620, sinEpigrafe.getPdfSize());
		assertEquals(30, sinEpigrafe.getPaginas());
		assertEquals(298, sinEpigrafe.getDiario());
		assertTrue(BoeUtils.isSameYearDay(fecha(11, 12, 2026), sinEpigrafe.getPubDate()));

		ArrayList<Diario> dos = BoeUtils.getDiarios(fecha(10, 12, 2026));
		// The two diaries of the same day come back ordered by number: 296, then 297.
		assertEquals(296, dos.get(0).getDiarioNum().intValue());
		assertEquals(297, dos.get(1).getDiarioNum().intValue());
		assertEquals("[1]", dos.get(1).getListaSecciones().toString());
	}

	@Test
	public void sumarioQueNoSeParseaODiaSinBoe() {
		try {
			BoeUtils.getDiarios(fecha(1, 12, 2026));
			// fail() throws an AssertionError, which the BoeException catch below does not trap.
			// So a call that returns normally still fails the test.
			fail();
		} catch (BoeException e) {
			assertEquals(BoeException.CATEGORY_ERROR_PARSING_BOEDATA, e.getCategory());
		}
		try {
			BoeUtils.getDiarios(fecha(5, 12, 2026));
			fail();
		} catch (BoeException e) {
			assertEquals(BoeException.CATEGORY_ERROR_NO_BOE_THAT_DAY, e.getCategory());
		}
	}

	@Test
	public void filtrosDeSeccionYDeTexto() {
		SumarioActivity sumario = sumarioUltimo();
		ArrayList<Disposicion> todas = sumario.listaDisposiciones;
		// Section "0" returns all six dispositions.
		assertEquals(6, sumario.getDisposicionesBySeccion(todas, new SeccionBoe("0", 0, 0)).size());
		// The code is given uppercase as "2A", while parseoDelSumario lists it as "2a", and it
		// still matches exactly one disposition.
		assertEquals("BOE-A-2026-25003", sumario.getDisposicionesBySeccion(todas, new SeccionBoe("2A", 0, 0)).get(0).getCve());
		assertEquals(1, sumario.getDisposicionesBySeccion(todas, new SeccionBoe("2A", 0, 0)).size());
		// sin distinguir mayusculas, en el titulo o en el emisor
		assertEquals(4, sumario.applyFilter(todas, "ministerio de").size());
		assertEquals(1, sumario.applyFilter(todas, "Faro de cabo").size());
		assertEquals(0, sumario.applyFilter(todas, "no aparece").size());
		assertEquals(6, sumario.applyFilter(todas, "").size());
	}

	@Test
	public void seccionIVYFechaQueNoSeParsea() {
		BoeHomeActivity home = home(null, null);
		elegirFecha(home, fecha(10, 12, 2026));
		elegir((ListView) home.findViewById(R.id.opciones_list), 0);
		ListView lista = (ListView) Apoyo.siguiente(home, SumarioActivity.class).findViewById(R.id.disposicionesList);
		// Row 2 of diary 296 belongs to section IV, which diary 298 does not contain, so the label
		// is checked here.
		assertEquals("Secc. IV", ((TextView) lista.getAdapter().getView(2, null, lista).findViewById(R.id.label_seccion)).getText().toString());

		try {
			BoeUtils.getDiarios(fecha(2, 12, 2026));
			fail();
		} catch (BoeException e) {
			// The category is compared by its number, not a named constant.
			assertEquals(4, e.getCategory());
			assertTrue(e.getMessage().contains("disposición"));
		}
		elegirFecha(home, fecha(2, 12, 2026));
		// The same parse error reaches the user through the date picker, in an alert whose message
		// contains the same word.
		assertTrue(ultimoMensaje().contains("disposición"));
	}
}
