package com.pelvalia.data;

import android.annotation.SuppressLint;
import android.os.Parcelable;

/**
 * Abstract class for an experience anchor. Those can represent an image,
 * geolocation or a POI anchor.
 * 
 */
@SuppressLint("ParcelCreator")
public abstract class Anchor implements Parcelable {
	@SuppressWarnings("unused")
	private static final String TAG = Anchor.class.getSimpleName();
	/**
	 * Set once by each subclass constructor. AnchorGeolocation uses GEOLOCATION and AnchorPoi uses
	 * POI.
	 */
	private AnchorType type;

	/**
	 * Constructor, protected
	 * 
	 * @param type
	 *            Corresponding type for this object.
	 */
	protected Anchor(AnchorType type) {
		this.type = type;
	}
}
