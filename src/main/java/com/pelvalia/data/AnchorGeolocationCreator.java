/*
 * Rebuilds an AnchorGeolocation from a parcel in the same order that
 * AnchorGeolocation.writeToParcel writes it.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AnchorGeolocationCreator implements Parcelable.Creator {
	public AnchorGeolocation createFromParcel(Parcel parcel) {
		AnchorGeolocation anchor = new AnchorGeolocation();
		anchor.latitude = parcel.readDouble();
		anchor.longitude = parcel.readDouble();
		// The altitude float is in the parcel only when this flag byte is nonzero. Otherwise
		// altitude stays 0.
		anchor.hasAltitude = parcel.readByte() > 0;
		if (anchor.hasAltitude) {
			anchor.altitude = parcel.readFloat();
		}

		return anchor;
	}

	public AnchorGeolocation[] newArray(int size) {
		return new AnchorGeolocation[size];
	}
}
