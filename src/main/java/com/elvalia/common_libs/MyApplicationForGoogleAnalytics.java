/*
 * Creates a tracker the first time each TrackerName is asked for, then returns the cached one.
 */
package com.elvalia.common_libs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker a kind.
 */
public class MyApplicationForGoogleAnalytics extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized, so two threads can't both create a tracker for the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!trackers.containsKey(trackerName)) {
			// Every name gets a tracker with the same analytics_id.
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_id)));
		}
		return trackers.get(trackerName);
	}
}
