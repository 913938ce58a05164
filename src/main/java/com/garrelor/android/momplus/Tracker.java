/*
 * Wraps the analytics tracker singleton for the app. The constructor starts a session, reads the
 * app's label and version name, and tags the session with three custom variables. The track
 * methods then send events whose category and action come from string resources. close sends any
 * queued hits and ends the session, so it belongs after the last track call.
 */
package com.garrelor.android.momplus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Tracker {

	GoogleAnalyticsTracker gat = null;
	String appName = null;
	String appVersion = null;
	
	public Tracker(Context c) {
		gat = GoogleAnalyticsTracker.getInstance();
		
		// Dispatch interval of 60 seconds
		gat.startNewSession(c.getString(R.string.ga_ua_num), 60, c.getApplicationContext());
		try {
			// If the package lookup fails, appName and appVersion stay null and addVars still
			// sends them as null values.
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			appName = c.getResources().getString(packageInfo.applicationInfo.labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		addVars();
	}
	
	public void trackScan(Context c, String codeType, String data, int time, boolean timeToScan) {
		// Timing events use the timer action with the code type as label; other scans use the code
		// type as action and the scanned data as label. Both report time as the value.
		if(timeToScan) {
			gat.trackEvent(
					c.getString(R.string.scan_category), 
					c.getString(R.string.scan_action_timer), 
					codeType, 
					time);

		} else {
			gat.trackEvent(
					c.getString(R.string.scan_category), 
					codeType, 
					data, 
					time);
		}
	}

	
	public void trackPageView(String pageName) {
		gat.trackPageView(pageName);
	}
	
	public void trackTabView(Context c, String tabName) {
		gat.trackEvent(
				c.getString(R.string.screen_category), 
				c.getString(R.string.screen_action_tab), 
				tabName, 
				0);
	}
	
	public void trackBrowser(Context c) {
		gat.trackEvent(
				c.getString(R.string.screen_category), 
				c.getString(R.string.screen_action_browser), 
				"", 
				0);
	}
	
	public void trackTalbemexTut(Context c) {
		gat.trackEvent(
				c.getString(R.string.screen_category), 
				c.getString(R.string.screen_action_tutorial), 
				"", 
				0);
	}
	
	public void trackSplash(Context c) {
		gat.trackEvent(
				c.getString(R.string.screen_category), 
				c.getString(R.string.screen_action_splash), 
				"", 
				0);
	}
	
	/**
	 * type is a string resource id, not a message, and is resolved to become the event action.
	 */
	public void trackError(Context c, int type, String message) {
		gat.trackEvent(c.getString(R.string.error_category), 
				c.getString(type),
				message, 
				0);
	}
	
	private void addVars() {
		// Custom variable slots 1 to 3 with scope 1 tag every later event with platform, app name
		// and version.
		gat.setCustomVar(1, "platform", "Android", 1);
		gat.setCustomVar(2, "client", appName, 1);
		gat.setCustomVar(3, "version", appVersion, 1);
	}
	
	public void close() {
		gat.dispatch();
		gat.stopSession();
	}
}
