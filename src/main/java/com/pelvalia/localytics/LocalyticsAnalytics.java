/*
 * Passes the AR view's image-tracking starts to the analytics log, tagged with the layer set last;
 * the other tracking callbacks are ignored.
 */
package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.arview.ArListener;

/**
 * Logs the start of image tracking in the open layer.
 */
public class LocalyticsAnalytics implements ArListener {

	private Layer20 layer;

	public void setLayer(Layer20 layer) {
		this.layer = layer;
	}

	@Override
	public void onImageTracked(String imageKey) {
		// Tracking reported before any layer is set is dropped.
		if (layer != null) {
			LocalyticsHelper.logTrackingStart(layer, imageKey);
		}
	}

	@Override
	public void onImageMatched(String imageKey, String qrCode) {
	}

	@Override
	public void onImageUnmatched(String imageKey, String qrCode) {
	}

	@Override
	public void onImageLost(String imageKey) {
	}

	@Override
	public void onListenersRefresh() {
	}
}
