package com.pelvalia.util;

import android.webkit.WebView;

/**
 * Compatibility helper for hiding / pausing webview browsers.
 */
public class WebViewCompat {
	public static void pauseWebView(WebView webview) {
		try { 
			// Looked up by reflection so the call still compiles and runs on platforms without a
			// public onPause; any failure is only printed.
			WebView.class.getMethod("onPause").invoke(webview); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
