package com.garrelor.android.momplus;

import android.app.Application;

/**
 * Holds the state shared by the screens for the life of the process.
 */
public class DorromexApplication extends Application {
	/**
	 * Page of the last scan; while it is set, the scanner tab reopens it instead of the scanner.
	 */
	public static String scanBrowserUrl = null;
	/**
	 * Page of a scan opened again from the history; HistoryActivity reopens it while it is set.
	 */
	public static String scanHistUrl = null;
	/**
	 * Display width in pixels; screenshots are scaled to a quarter of it.
	 */
	public static int screenWidth = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}
}
