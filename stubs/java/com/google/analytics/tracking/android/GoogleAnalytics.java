// Sustituto (stand-in) del servicio de analitica de Google: solo las llamadas que hace la app.
// No envia nada a ningun sitio; los trackers solo escriben en el log.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();
	private Tracker defaultTracker;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void setDefaultTracker(Tracker tracker) {
		this.defaultTracker = tracker;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}
}
