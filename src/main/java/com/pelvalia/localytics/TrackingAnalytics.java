package com.pelvalia.localytics;

import com.pelvalia.player.scenegraph.QRCodeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs each QR code once when the AR view starts tracking it, until it is lost.
 */
public class TrackingAnalytics {

	private final Map nodes = new HashMap();

	public void setNode(String key, QRCodeNode node) {
		// A key is logged once until remove drops it; a null node is neither stored nor logged.
		if (node != null && !nodes.containsKey(key)) {
			nodes.put(key, node);
			LocalyticsHelper.logQrTrack(key);
		}
	}

	public void remove(String key) {
		// After removal the next setNode for this key logs again.
		nodes.remove(key);
	}
}
