/*
 * Tests of the channel tree inside BoeHomeActivity. setUp builds home, presses "Canales temáticos"
 * and runs the tasks so the channel list is downloaded from the stub server. The tests walk the
 * levels, open a feed in DisposicionesRSSActivity, and favourite a row there. They also cover a
 * second visit without network, a feed and a channel list that fail to download, and direct checks
 * of BoeUtils' tree building and feed conversion.
 */
package es.galmelix.iboe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.NavigationItem;
import es.galmelix.iboe.data.Disposicion;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;
import org.robolectric.RobolectricTestRunner;

import stubs.ServidorBoe;

@RunWith(RobolectricTestRunner.class)
public class CanalesTest {

	private BoeHomeActivity home;

	@Before
	public void setUp() throws Exception {
		Apoyo.preparar();
		home = SumarioTest.home(null, null);
		SumarioTest.pulsar(home, "Canales temáticos");
		Apoyo.tareas();
	}

	/** Etiquetas de la lista de canales que se ve */
	private String canales() {
		ArrayList<String> etiquetas = new ArrayList<String>();
		for (int i = 0; i < home.lv.getAdapter().getCount(); i++)
			etiquetas.add(((NavigationItem) home.lv.getAdapter().getItem(i)).getLabel());
		return SumarioTest.texto(home, R.id.titulo_lista_canales) + " " + etiquetas;
	}

	@Test
	public void arbolNivelesYFeedDeUnCanal() {
		assertEquals("Canales temáticos [Empleo público, Legislación]", canales());
		// la lista recibe la pulsacion: se marca mientras se mantiene
		long t = SystemClock.uptimeMillis();
		// Touch down on the first row, held for 300 ms so the pressed state appears, then released
		// at the same point to select that row.
		home.lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(home.lv.isPressed());
		home.lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
		Apoyo.animaciones();
		// Selecting a "canal" node replaces the header with its label and lists its children.
		assertEquals("Empleo público [Nombramientos, Oposiciones y concursos]", canales());

		home.onBackPressed();
		// Back from a child level returns to the root channels, now titled "Canales".
		assertEquals("Canales [Empleo público, Legislación]", canales());
		// Row 0 opens "Empleo público", then row 1 is the "Oposiciones y concursos" item, whose
		// feed is downloaded and shown in a new activity.
		SumarioTest.elegir(home.lv, 0);
		SumarioTest.elegir(home.lv, 1);
		Apoyo.tareas();
		DisposicionesRSSActivity rss = Apoyo.siguiente(home, DisposicionesRSSActivity.class);
		assertEquals("Oposiciones y concursos", SumarioTest.texto(rss, R.id.titulo_lista));
		ListView lista = (ListView) rss.findViewById(R.id.disposicionesList);
		assertEquals(1, lista.getAdapter().getCount());
		View fila = lista.getChildAt(0);
		assertEquals("11/12/2026", ((TextView) fila.findViewById(R.id.label_seccion)).getText().toString());
		// The sections button is hidden because DisposicionesRSSActivity disallows section
		// filtering.
		assertEquals(View.GONE, rss.findViewById(R.id.secciones_button).getVisibility());

		// sus filas se despliegan y se hacen favoritas como en las demas listas
		Apoyo.tocar(fila.findViewById(R.id.disposicion_data_container));
		fila.findViewById(R.id.favs_toolbar_image_button).performClick();
		assertTrue(rss.listaDisposiciones.get(0).isFavorite(rss.getDatabaseInstance()));

		// atras: sube un nivel, pliega el submenu y sale
		home.onBackPressed();
		home.onBackPressed();
		Apoyo.animaciones();
		assertEquals(View.GONE, ((View) home.findViewById(R.id.titulo_lista_canales).getParent()).getVisibility());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void segundaVisitaSinRedYFeedQueFalla() throws Exception {
		// Closes the channel panel opened in setUp so the next press is a second visit.
		home.onBackPressed();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo red = cm.getActiveNetworkInfo();
		// Removes the active network; red keeps the previous value to restore it later.
		shadowOf(cm).setActiveNetworkInfo(null);
		SumarioTest.pulsar(home, "Canales temáticos");
		// The tree still appears with no network, which is consistent with reusing the list
		// downloaded on the first visit.
		assertEquals("Canales temáticos [Empleo público, Legislación]", canales());
		SumarioTest.elegir(home.lv, 1);
		// Row 1, "Legislación", is an item, and opening its feed offline shows no_network.
		assertEquals(home.getString(R.string.no_network), SumarioTest.ultimoMensaje());

		shadowOf(cm).setActiveNetworkInfo(red);
		// The network is back but the server is stopped, so the feed download fails. The message
		// comes from the exception's own text, and no activity is started.
		ServidorBoe.parar();
		try {
			SumarioTest.elegir(home.lv, 1);
			Apoyo.tareas();
		} finally {
			ServidorBoe.arrancar();
		}
		assertEquals("Error descargando RSS url:/rss/legislacion.xml", SumarioTest.ultimoMensaje());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void listaDeCanalesQueNoSeDescarga() throws Exception {
		// A fresh home that has not downloaded the channel list yet.
		BoeHomeActivity otra = SumarioTest.home(null, null);
		String datos = System.getProperty("stubs.data");
		// Points the stub server at an empty directory so the channel file is not found; the
		// previous value is restored in finally.
		System.setProperty("stubs.data", Files.createTempDirectory("sin_datos").toString());
		try {
			SumarioTest.pulsar(otra, "Canales temáticos");
			Apoyo.tareas();
		} finally {
			System.setProperty("stubs.data", datos);
		}
		assertEquals("No se ha podido descargar la lista de canales. Descargando:http://www.galmelix.es/rss/canales_rss.xml",
				SumarioTest.ultimoMensaje());
		// After the failed download, no task is left registered on the activity.
		assertNull(otra.asyncTaskInExecution);
	}

	@Test
	public void arbolDeCanales() throws Exception {
		// The first root node is a "canal" with children, including an "item" that carries a
		// relative feed url. The second root is an "item" with no children.
		ArrayList<NavigationItem> arbol = BoeUtils.buildCanalesItemsObject("http://www.galmelix.es/rss/canales_rss.xml");
		assertEquals(2, arbol.size());
		NavigationItem empleo = arbol.get(0);
		assertEquals("canal", empleo.getTipo());
		assertEquals("Nombramientos", empleo.getItems().get(0).getLabel());
		assertEquals("item", empleo.getItems().get(1).getTipo());
		assertEquals("/rss/oposiciones.xml", empleo.getItems().get(1).getUrl());
		assertEquals("item", arbol.get(1).getTipo());
		assertEquals(0, arbol.get(1).getItems().size());
	}

	@Test
	public void feedADisposiciones() throws Exception {
		// Loads the feed through the stub server and converts it. Feed entries keep emisor, CVE,
		// html and pdf urls and the publication day, but have no section.
		RSSFeed feed = new RSSReader().load("http://galmelix.es/rss/legislacion.xml");
		assertEquals("Legislación", BoeUtils.getTitleFromFeed(feed));
		ArrayList<Disposicion> disposiciones = BoeUtils.translateFeed(feed);
		assertEquals(2, disposiciones.size());
		Disposicion d = disposiciones.get(1);
		assertEquals("MINISTERIO DE HACIENDA", d.getEmisor());
		assertEquals("BOE-A-2026-25002", d.getCve());
		assertEquals("http://galmelix.es/diario_boe/raw_txt.php?id=BOE-A-2026-25002", d.getUrlHtml());
		assertEquals("http://galmelix.es/boe/dias/2026/12/11/pdfs/BOE-A-2026-25002.pdf", d.getUrlPdf());
		assertTrue(BoeUtils.isSameYearDay(SumarioTest.fecha(11, 12, 2026), d.getPubDate()));
		assertNull(d.getSeccion());
	}
}
