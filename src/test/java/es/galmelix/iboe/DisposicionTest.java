package es.galmelix.iboe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.data.FavoritosSQLiteHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ServidorBoe;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class DisposicionTest {

	private SumarioActivity sumario;

	@Before
	public void setUp() throws Exception {
		Apoyo.preparar();
		sumario = SumarioTest.sumarioUltimo();
	}

	/**
	 * getChildAt indexes laid-out children; with every row visible from the top, this matches the
	 * adapter position.
	 */
	private View fila(int n) {
		return ((ListView) sumario.findViewById(R.id.disposicionesList)).getChildAt(n);
	}

	/** Toca la fila n y la despliega */
	private View desplegar(int n) {
		// The row is looked up again after the tap so the caller gets the view as it is after
		// expanding.
		Apoyo.tocar(fila(n).findViewById(R.id.disposicion_data_container));
		return fila(n);
	}

	private static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Pulsa un boton del ultimo dialogo */
	private static void boton(int cual) {
		dialogo().getButton(cual).performClick();
		Apoyo.animaciones();
	}

	private static String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	/** Un visor que abre PDF y EPUB */
	private void instalarVisor() {
		// Registers a fake activity whose filter accepts ACTION_VIEW with CATEGORY_DEFAULT for the
		// PDF and EPUB types, so hasPdfReader and hasEpubReader return true.
		ComponentName visor = new ComponentName("org.lector", "org.lector.Visor");
		shadowOf(sumario.getPackageManager()).addActivityIfNotPresent(visor);
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filtro.addDataType("application/pdf");
			filtro.addDataType("application/epub+zip");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// addDataType declares a checked exception; it cannot happen with these fixed types,
			// so it is rethrown as a test failure.
			throw new AssertionError(e);
		}
		shadowOf(sumario.getPackageManager()).addIntentFilterForActivity(visor, filtro);
	}

	/**
	 * Replaces the active network with a connected one of the given type, for example TYPE_WIFI,
	 * which makes isMobileOnline false.
	 */
	private void red(int tipo) {
		shadowOf((ConnectivityManager) sumario.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipo, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Comprueba el fichero guardado y el visor que lo abre */
	private void abierto(String fichero, String tipo, String origen) throws Exception {
		// origen is relative to the stub server's data directory; the saved copy must match it
		// byte for byte.
		File guardado = new File(sumario.getFilesDir(), fichero);
		assertArrayEquals(Files.readAllBytes(new File(ServidorBoe.datos(), origen).toPath()), Files.readAllBytes(guardado.toPath()));
		Intent visor = shadowOf(sumario).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visor.getAction());
		assertEquals(tipo, visor.getType());
		// el fichero es privado: el visor lo lee por la uri content:// con permiso de lectura
		assertEquals("content", visor.getData().getScheme());
		assertTrue((visor.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading back through the content resolver goes through DescargasProvider.openFile, which
		// keeps only the file name and opens it inside getFilesDir.
		InputStream leido = sumario.getContentResolver().openInputStream(visor.getData());
		assertArrayEquals(Files.readAllBytes(guardado.toPath()), leido.readAllBytes());
		leido.close();
	}

	@Test
	public void despliegaYAbreElDetalle() {
		View fila = desplegar(0);
		// An expanded row shows its toolbar and the combined emisor-and-section label in place of
		// the plain emisor label.
		assertEquals(View.VISIBLE, fila.findViewById(R.id.disposicion_toolbar).getVisibility());
		assertEquals(View.VISIBLE, fila.findViewById(R.id.label_emisor_seccion).getVisibility());
		assertEquals(View.GONE, fila.findViewById(R.id.label_emisor).getVisibility());

		fila.findViewById(R.id.detail_toolbar_image_button).performClick();
		Apoyo.animaciones();
		WebView web = (WebView) sumario.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
		assertEquals(View.GONE, sumario.findViewById(R.id.disposiciones_list_wrapper).getVisibility());
		// The detail loads row 0's raw_txt page, built from its CVE.
		assertEquals("http://galmelix.es/diario_boe/raw_txt.php?id=BOE-A-2026-25001", shadowOf(web).getLastLoadedUrl());
		assertEquals("CVE: BOE-A-2026-25001", SumarioTest.texto(sumario, R.id.titulo_cve_detail));

		// Each press moves one size step: NORMAL becomes LARGER, then two presses of smaller go to
		// NORMAL and then SMALLER.
		sumario.findViewById(R.id.bigger_button).performClick();
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		sumario.findViewById(R.id.smaller_button).performClick();
		sumario.findViewById(R.id.smaller_button).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());

		// The first back only closes the detail and returns to the list; the activity does not
		// finish.
		sumario.onBackPressed();
		Apoyo.animaciones();
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertEquals(View.VISIBLE, sumario.findViewById(R.id.disposiciones_list_wrapper).getVisibility());
		assertFalse(sumario.isFinishing());
	}

	@Test
	public void deslizarAbreYCierraElDetalle() {
		// A right-to-left swipe on row 2 opens its detail, CVE ...25003. A left-to-right swipe on
		// the web view closes it again.
		Apoyo.deslizar(fila(2).findViewById(R.id.disposicion_data_container), 300, 20);
		Apoyo.animaciones();
		WebView web = (WebView) sumario.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
		assertEquals("CVE: BOE-A-2026-25003", SumarioTest.texto(sumario, R.id.titulo_cve_detail));

		Apoyo.deslizar(web, 20, 300);
		Apoyo.animaciones();
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertFalse(sumario.isFinishing());
	}

	@Test
	public void favoritosMarcarQuitarListarYBorrar() throws Exception {
		View fila = desplegar(1);
		fila.findViewById(R.id.favs_toolbar_image_button).performClick();
		Disposicion d = sumario.listaDisposiciones.get(1);
		assertTrue(d.isFavorite(sumario.getDatabaseInstance()));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.image_fav_disposicion).getVisibility());

		// ya es favorita: pregunta antes de quitarla
		fila.findViewById(R.id.favs_toolbar_image_button).performClick();
		assertEquals(sumario.getString(R.string.fav_delete_dialog), mensaje());
		// Confirming removes the favourite from the database.
		boton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isFavorite(sumario.getDatabaseInstance()));

		// Marks row 3, so the favourites list opened from a new home holds one entry, since row 1
		// was removed above. That entry shows its date in the section label.
		desplegar(3).findViewById(R.id.favs_toolbar_image_button).performClick();
		BoeHomeActivity home = SumarioTest.home(null, null);
		SumarioTest.pulsar(home, "Favoritos");
		FavoritosActivity favoritos = Apoyo.siguiente(home, FavoritosActivity.class);
		assertEquals(favoritos.getString(R.string.fav_list_title), SumarioTest.texto(favoritos, R.id.titulo_lista));
		ListView lista = (ListView) favoritos.findViewById(R.id.disposicionesList);
		assertEquals(1, lista.getAdapter().getCount());
		View favorita = lista.getChildAt(0);
		assertEquals(sumario.listaDisposiciones.get(3).getSumario(), ((TextView) favorita.findViewById(R.id.label_titulo)).getText().toString());
		assertEquals("11/12/2026", ((TextView) favorita.findViewById(R.id.label_seccion)).getText().toString());

		favoritos.findViewById(R.id.delete_all_favorites_button).performClick();
		// The first confirmation deletes all favourites. The second dialog reports it, and
		// accepting it finishes the activity.
		boton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(favoritos.getString(R.string.dialog_favs_deleted), mensaje());
		boton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(favoritos.isFinishing());
		assertEquals(0, Disposicion.getFavorites(favoritos.getDatabaseInstance()).size());
	}

	@Test
	public void compartirAbreElSelectorConElEnlace() {
		desplegar(0).findViewById(R.id.share_toolbar_image_button).performClick();
		Intent selector = shadowOf(sumario).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps an ACTION_SEND intent whose text is the public txt.php link of row 0.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("http://www.galmelix.es/diario_boe/txt.php?id=BOE-A-2026-25001", envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void epubYPdfGrandeSeDescarganYAbren() throws Exception {
		instalarVisor();
		desplegar(1).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		// In the formats dialog, item 1 is EPUB and item 0 is PDF. The EPUB is saved as
		// tmp_boe.epub and opened.
		shadowOf(dialogo()).clickOnItem(1);
		Apoyo.tareas();
		abierto("tmp_boe.epub", "application/epub+zip", "diario_boe/epub/BOE-A-2026-25002.epub");

		// 620 KB por la red movil: antes se recomienda la wifi
		desplegar(0).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		shadowOf(dialogo()).clickOnItem(0);
		// The emulated active network counts as mobile here, so a large PDF triggers the warning;
		// accepting it continues the download.
		assertEquals(sumario.getString(R.string.dialog_wifi_recomended), mensaje());
		boton(DialogInterface.BUTTON_POSITIVE);
		Apoyo.tareas();
		abierto("tmp_boe.pdf", "application/pdf", "boe/dias/2026/12/11/pdfs/BOE-A-2026-25001.pdf");
	}

	@Test
	public void sinVisorSeOfreceInstalarUno() {
		desplegar(0).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		shadowOf(dialogo()).clickOnItem(0);
		// With no viewer installed, PDF shows no_pdf_reader. The negative button starts an intent
		// with the PDF reader's store page.
		assertEquals(sumario.getString(R.string.no_pdf_reader), mensaje());
		boton(DialogInterface.BUTTON_NEGATIVE);
		Intent tienda = shadowOf(sumario).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader&hl=es", tienda.getDataString());

		sumario.findViewById(R.id.other_formats_button).performClick();
		shadowOf(dialogo()).clickOnItem(1);
		assertEquals(sumario.getString(R.string.no_epub_reader), mensaje());
		// Only the message is checked; the install button is not pressed, so nothing is started.
		assertNull(shadowOf(sumario).getNextStartedActivity());
	}

	@Test
	public void formatosRestauradosSinSeleccion() {
		// tras girar la pantalla el sistema vuelve a mostrar el dialogo sin disposicion elegida
		instalarVisor();
		// Shows the formats dialog directly, with no disposition chosen. Choosing PDF then starts
		// no download and no viewer.
		sumario.showDialog(ListWithDetailActivity.DIALOG_OTHER_FORMATS);
		shadowOf(dialogo()).clickOnItem(0);
		Apoyo.tareas();
		assertNull(sumario.asyncTaskInExecution);
		assertNull(shadowOf(sumario).getNextStartedActivity());
	}

	@Test
	public void otrosFormatosSoloParaLaSeccionIDesde2010() {
		instalarVisor();
		red(ConnectivityManager.TYPE_WIFI);
		// seccion III: directamente al PDF, que el servidor no tiene (responde text/html)
		desplegar(4).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		Apoyo.tareas();
		assertEquals("El PDF no ha podido descargarse.", mensaje());

		// seccion I anterior a 2010: directamente al PDF, por wifi sin aviso aunque sea grande
		sumario.listaDisposiciones.get(0).setPubDate(SumarioTest.fecha(30, 12, 2009));
		desplegar(0).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		Apoyo.tareas();
		assertEquals("application/pdf", shadowOf(sumario).getNextStartedActivity().getType());
	}

	@Test
	public void avisoWifiSoloDesde500KBEnRedMovil() {
		instalarVisor();
		Disposicion d = sumario.listaDisposiciones.get(1);
		// On mobile, a size of 499 opens straight away, while 500 shows the Wi-Fi warning, so the
		// threshold is 500 inclusive.
		d.setPdfSize(499);
		desplegar(1).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		shadowOf(dialogo()).clickOnItem(0);
		Apoyo.tareas();
		assertEquals("application/pdf", shadowOf(sumario).getNextStartedActivity().getType());

		d.setPdfSize(500);
		sumario.findViewById(R.id.other_formats_button).performClick();
		shadowOf(dialogo()).clickOnItem(0);
		assertEquals(sumario.getString(R.string.dialog_wifi_recomended), mensaje());
	}

	@Test
	public void epubQueNoEstaEnElServidor() {
		instalarVisor();
		// Points the EPUB url at an id the server does not have, which leads to no_epub_found.
		sumario.listaDisposiciones.get(1).setUrlEpub("http://galmelix.es/diario_boe/epub.php?id=BOE-A-2026-99999");
		desplegar(1).findViewById(R.id.other_formats_toolbar_image_button).performClick();
		shadowOf(dialogo()).clickOnItem(1);
		Apoyo.tareas();
		assertEquals(sumario.getString(R.string.no_epub_found), mensaje());
	}

	@Test
	public void favoritosEnLaBaseDeDatos() throws Exception {
		// Uses a separate "prueba.db" at version 1 so this round trip does not touch the
		// activity's own favourites. A stored favourite keeps its CVE, PDF url, size 620 and
		// publication date.
		SQLiteDatabase db = new FavoritosSQLiteHelper(RuntimeEnvironment.getApplication(), "prueba.db", null, 1).getWritableDatabase();
		Disposicion a = sumario.listaDisposiciones.get(0);
		Disposicion b = sumario.listaDisposiciones.get(5);
		a.markAsFavorite(db);
		b.markAsFavorite(db);
		assertTrue(a.isFavorite(db));
		b.unMarkAsFavorite(db);
		assertFalse(b.isFavorite(db));
		ArrayList<Disposicion> guardadas = Disposicion.getFavorites(db);
		assertEquals(1, guardadas.size());
		assertEquals(a.getCve(), guardadas.get(0).getCve());
		assertEquals(a.getUrlPdf(), guardadas.get(0).getUrlPdf());
		assertEquals(620, guardadas.get(0).getPdfSize());
		assertEquals(a.getPubDate(), guardadas.get(0).getPubDate());
		Disposicion.deleteAllFavorites(db);
		assertEquals(0, Disposicion.getFavorites(db).size());
	}
}
