/*
 * Turns URLs intercepted from a template page into integer action codes, takes the control ID from
 * the URL's last path segment, and pushes JSON back into the page by loading a javascript: URL.
 * RichPayoffView calls getActionType and parseControlID on every intercepted URL, then
 * initWithJson once the page reports it is ready.
 */
package com.talbemex.resolver;

import android.webkit.WebView;

/**
 * This class represents an action defined in a javascript rich payoff.  
 * It provides static functions to parse an HTML event, and then other
 * functions to retrieve data based on that event
 */
public class TemplateAction {
	
	/**
	 * The codes are distinct but not contiguous (EMAIL is 7 while INIT_FROM_JSON is 5), so callers
	 * compare against these constants rather than use them as indexes.
	 */
	public static final int ACTION_INVALID 			= -1;
	public static final int ACTION_REDIRECT			= 0;
	public static final int ACTION_CALL 			= 1;
	public static final int ACTION_MAP				= 2;
	public static final int ACTION_CALENDAR 		= 3;
	public static final int ACTION_VIDEO			= 4;
	public static final int ACTION_EMAIL			= 7;
	public static final int ACTION_INIT_FROM_JSON 	= 5;
	public static final int ACTION_SHARE			= 8;
	public static final int ACTION_NEAREST			= 9;
	public static final int ACTION_FAQ				= 10;
	
	public static int getActionType(String str) {		
		int type = ACTION_INVALID;

		if (str.contains("discover://DocumentIsReady")) {
			type = ACTION_INIT_FROM_JSON;
		} else if (str.contains("discover://ActionLink")) {
			type = ACTION_REDIRECT;
		} else if (str.contains("discover://ActionCall")) {
			type = ACTION_CALL;
		} else if (str.contains("discover://ActionGoogleMapLocation")) {
			type = ACTION_MAP;
		} else if (str.contains("discover://ActionVideo")) {
			type = ACTION_VIDEO;
		} else if (str.contains("discover://ActionEmail")) {
			type = ACTION_EMAIL;
		} else if (str.contains("discover://ActionCalendar")) {
			type = ACTION_CALENDAR;
		} else if (str.contains("discover://ActionShare")) {
			type = ACTION_SHARE;
		} else if (str.contains("discover://ActionGoogleMapNearest")) {
			type = ACTION_NEAREST;
		} else if (str.contains("discover://FAQ")) {
			type = ACTION_FAQ;
		}

		return type;
	}

	public static String parseControlID(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
	
	/**
	 * The json text is pasted verbatim as the JavaScript argument, so it must be a valid object
	 * literal for the page's initializeFromJson.
	 */
	public static void initWithJson(WebView webView, String json) {
		String url = "javascript:initializeFromJson(" + json + ")";
		webView.loadUrl(url);
	}
}
