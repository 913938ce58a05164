/*
 * Rebuilds an AnchorPoi from a parcel by reading the single POI id string that
 * AnchorPoi.writeToParcel stores.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AnchorPoiCreator implements Parcelable.Creator {
	public AnchorPoi createFromParcel(Parcel parcel) {
		AnchorPoi anchor = new AnchorPoi();
		anchor.poiId = parcel.readString();

		return anchor;
	}

	public AnchorPoi[] newArray(int size) {
		return new AnchorPoi[size];
	}
}
