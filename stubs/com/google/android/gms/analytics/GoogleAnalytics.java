package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: its trackers write hits to the log and send nothing.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
