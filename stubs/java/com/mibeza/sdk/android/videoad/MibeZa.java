package com.mibeza.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the video ad network's client, an ad service that is not rebuilt here: it accepts
 * the app's key and settings and has no ad to show.
 */
public class MibeZa {

	public static void initialize(Context context, String appId) {
	}

	public static void updateSettings(Settings settings) {
	}

	public static void start() {
	}

	/**
	 * @return false: there is no ad
	 */
	public static boolean showAd(Activity activity, int requestCode) {
		return false;
	}
}
