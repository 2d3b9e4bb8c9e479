/*
 * Preferences screen inflated from R.xml.preferences. It records an analytics view when created
 * and plays a reverse slide animation when the user leaves with back.
 */
package es.galmelix.iboe;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Pantalla de configuracion: lineas del sumario, sonidos y ayuda.
 */
public class ConfigurationActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalytics.getInstance(getApplicationContext()).getDefaultTracker().trackView(getString(R.string.screen_configuracion));
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so it replaces the default exit animation of the
		// finishing activity.
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right_reverse);
	}
}
