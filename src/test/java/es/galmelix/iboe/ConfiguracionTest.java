/*
 * Tests of ConfigurationActivity, opened from home's configuration button. They check that the
 * summary-lines choice changes the folded titles of a new summary, that turning sounds off stops
 * playSound, and that the help entry opens HelpActivity with eight swipeable pages.
 */
package es.galmelix.iboe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	private BoeHomeActivity home;
	private ConfigurationActivity configuracion;

	@Before
	public void setUp() throws Exception {
		Apoyo.preparar();
		home = SumarioTest.home(null, null);
		home.findViewById(R.id.configuration_button).performClick();
		configuracion = Apoyo.siguiente(home, ConfigurationActivity.class);
	}

	/** Pulsa la fila n de la pantalla de preferencias (las categorias cuentan) */
	private void pulsar(int n) {
		SumarioTest.elegir(configuracion.getListView(), n);
		Apoyo.animaciones();
	}

	private ShadowSoundPool sonidos(BoeActivity actividad) {
		// Reads BoeActivity's private soundPool by reflection because it has no getter.
		return shadowOf((SoundPool) ReflectionHelpers.getField(actividad, "soundPool"));
	}

	@Test
	public void lineasDelSumarioPlegado() {
		pulsar(1);
		// Item 1 of the lines dialog results in titles limited to 2 lines in a summary built
		// afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Apoyo.animaciones();
		SumarioActivity sumario = SumarioTest.sumarioUltimo();
		View fila = ((ListView) sumario.findViewById(R.id.disposicionesList)).getChildAt(0);
		assertEquals(2, ((TextView) fila.findViewById(R.id.label_titulo)).getMaxLines());
	}

	@Test
	public void sonidosSiYNo() {
		ShadowSoundPool pool = sonidos(home);
		home.playSound(home.idClickSound);
		// With the preference at its default of true, the click clip is played.
		assertTrue(pool.wasResourcePlayed(R.raw.click));

		// Toggles the sounds preference off. clearPlayed resets the record so the next check only
		// sees new plays.
		pulsar(3);
		pool.clearPlayed();
		home.playSound(home.idClickSound);
		assertFalse(pool.wasResourcePlayed(R.raw.click));
	}

	@Test
	public void ayudaConSusPaginas() {
		pulsar(5);
		HelpActivity ayuda = Apoyo.siguiente(configuracion, HelpActivity.class);
		ViewPager pager = (ViewPager) ayuda.findViewById(R.id.help_pager);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(ayuda.getString(R.string.help_title_1), titulo(ayuda));
		assertEquals(ayuda.getString(R.string.help_text_1), pagina(ayuda, pager));

		// A quick right-to-left swipe from x 300 to x 20 moves to the next page, index 1.
		Apoyo.deslizar(pager, 300, 20);
		Apoyo.animaciones();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(ayuda.getString(R.string.help_title_2), titulo(ayuda));
		assertEquals(ayuda.getString(R.string.help_text_2), pagina(ayuda, pager));

		ayuda.onBackPressed();
		assertTrue(ayuda.isFinishing());
	}

	/** Titulo central de la tira de titulos */
	private static String titulo(HelpActivity ayuda) {
		PagerTitleStrip tira = (PagerTitleStrip) ayuda.findViewById(R.id.pager_title_strip);
		return ((TextView) tira.getChildAt(1)).getText().toString();
	}

	/** Texto de la pagina que se ve */
	private static String pagina(HelpActivity ayuda, ViewPager pager) {
		// Finds the current page's fragment by the tag "android:switcher:<pager id>:<position>",
		// which the pager's adapter is expected to have given it.
		View vista = ayuda.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.help_pager + ":" + pager.getCurrentItem()).getView();
		return ((TextView) vista.findViewById(R.id.help_text)).getText().toString();
	}
}
