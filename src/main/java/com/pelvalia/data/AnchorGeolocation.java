package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geolocation anchor class. Geolocation anchors are geographic locations, with
 * latitude and longitude and optionally an altitude.
 * 
 */
public class AnchorGeolocation extends Anchor {

	double latitude;
	double longitude;
	float altitude;
	boolean hasAltitude;

	public AnchorGeolocation() {
		super(AnchorType.GEOLOCATION);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The altitude is written only when hasAltitude is set, so the reader must check the same flag
	 * byte before reading it.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
		parcel.writeByte((byte) (hasAltitude ? 1 : 0));
		if (hasAltitude) {
			parcel.writeFloat(altitude);
		}
	}

	/**
	 * Creator class, needed by Android runtime for deserialization.
	 * 
	 */
	public static final Parcelable.Creator CREATOR = new AnchorGeolocationCreator();
}
