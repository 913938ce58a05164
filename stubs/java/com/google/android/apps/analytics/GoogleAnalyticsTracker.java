package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker, an analytics service that is not rebuilt here. It
 * records what it is given (events, page views and custom variables, under the session's
 * account) and dispatch writes the recorded hits to the log instead of sending them.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance = null;

	private final List<String> hits = new ArrayList<String>();
	private final String[] customVars = new String[6];
	private String accountId = null;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		// dispatchPeriod is ignored: the real tracker sends on that period, while here hits wait
		// for dispatch().
		this.accountId = accountId;
	}

	public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
		if (index < 1 || index >= customVars.length) {
			return false;
		}
		customVars[index] = name + "=" + value;
		return true;
	}

	public boolean setCustomVar(int index, String name, String value) {
		return setCustomVar(index, name, value, 3);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		record("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public synchronized void trackPageView(String page) {
		record("pageview " + page);
	}

	public synchronized boolean dispatch() {
		for (String hit : hits) {
			Log.i(TAG, hit);
		}
		hits.clear();
		return true;
	}

	/**
	 * Activities overlap (the next one starts its session before the last one stops), so hits
	 * tracked after this keep the account last given.
	 */
	public synchronized void stopSession() {
	}

	private void record(String hit) {
		StringBuilder vars = new StringBuilder();
		for (String var : customVars) {
			if (var != null) {
				vars.append(' ').append(var);
			}
		}
		hits.add(accountId + ": " + hit + " [" + vars.toString().trim() + "]");
	}
}
