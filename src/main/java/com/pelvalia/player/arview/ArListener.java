package com.pelvalia.player.arview;

/**
 * Told by the ArFragment about reference images and QR codes it tracks.
 */
public interface ArListener {

	/**
	 * A QR code target was matched; qrCode is its content.
	 */
	void onImageMatched(String imageKey, String qrCode);

	/**
	 * A matched QR code target is no longer seen.
	 */
	void onImageUnmatched(String imageKey, String qrCode);

	/**
	 * A reference image is now tracked.
	 */
	void onImageTracked(String imageKey);

	/**
	 * A tracked reference image is no longer seen.
	 */
	void onImageLost(String imageKey);

	/**
	 * The layer's POIs changed, so content for tracked images may have become available.
	 */
	void onListenersRefresh();
}
