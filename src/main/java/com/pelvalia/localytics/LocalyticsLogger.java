package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;

import java.util.HashMap;

/**
 * Analytics calls of the vision (scan) screen, handed on to LocalyticsHelper's session.
 */
public class LocalyticsLogger {

	public static void logScanClick() {
		LocalyticsHelper.logScanClick();
	}

	public static void logScanResponse(int code, boolean visible, int resultCount) {
		LocalyticsHelper.logScanResult(code, visible, resultCount);
	}

	/**
	 * The user asked to track content, e.g. "detach" from "track" or "scan" mode in "ar_view".
	 */
	public static void logTrackRequest(String request, String fromMode, String view) {
		// The attribute keys and the "- et: ui\n" prefix are passed on as they are; all three UI
		// events share that prefix.
		HashMap attributes = new HashMap();
		attributes.put("er", request);
		attributes.put("erv", fromMode);
		attributes.put("or", view);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "track_request", attributes);
	}

	public static void logReattach(String view, String fromState) {
		HashMap attributes = new HashMap();
		attributes.put("erv", fromState);
		attributes.put("or", view);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "reattach", attributes);
	}

	/**
	 * A layer from a visual search result was opened; the entry id is optional.
	 */
	public static void logSearchResponseUsed(Layer20 layer, String view, String entryId) {
		HashMap attributes = new HashMap();
		// The layer must not be null, since its name is read here.
		attributes.put("ev", layer.getName());
		// Without an entry id the key is left out rather than sent empty.
		if (entryId != null) attributes.put("es", entryId);
		attributes.put("or", view);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "search_response_used", attributes);
	}
}
