// Sustituto (stand-in) del tracker de analitica de Google: escribe en el log, no envia nada.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void trackView(String screen) {
		Log.d("Tracker", trackingId + " vista: " + screen);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", trackingId + " evento: " + category + "/" + action + "/" + label + "/" + value);
	}
}
