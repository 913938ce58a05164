/*
 * Wraps the Google Analytics tracker singleton. The constructor opens a session, each event first
 * sets three custom variables, and close dispatches pending hits and stops the session, with the
 * next event reopening it.
 */
package com.dorromex.android.video;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * 
 * Base class for using Google Analytics API
 * 
 * 
 */
public class Tracker {

	String appName = "Dorromex Video Player SDK";
	String appVersion = "1.0";

	GoogleAnalyticsTracker gat = null;
	private String ua = null;
	private Context context = null;
	private boolean closed = false;

	protected Tracker(Context c, String ua) {
		gat = GoogleAnalyticsTracker.getInstance();
		this.ua = ua;
		// The application context is kept rather than the caller's, so no activity is held.
		context = c.getApplicationContext();
		// The 60 is the dispatch period in seconds.
		gat.startNewSession(ua, 60, context);
	}

	protected void trackEvent(String category, String action, String label,
			int value) {
		// The first event after close() (a restart) begins a new session.
		if (closed) {
			closed = false;
			gat.startNewSession(ua, 60, context);
		}
		addVars();
		gat.trackEvent(category, action, label, value);
	}

	private void addVars() {

		gat.setCustomVar(1, "platform", "Android");
		gat.setCustomVar(2, "client", appName);
		gat.setCustomVar(3, "version", appVersion);
	}

	protected void close() {
		gat.dispatch();
		gat.stopSession();
		closed = true;
	}
}
