/*
 * Creates an AnchorReferenceImage from a parcel and fills only its reference image key from the
 * next string. newArray supplies typed arrays.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AnchorReferenceImageCreator implements Parcelable.Creator {
	public AnchorReferenceImage createFromParcel(Parcel parcel) {
		AnchorReferenceImage anchor = new AnchorReferenceImage();
		
		anchor.referenceImageKey = parcel.readString();

		return anchor;
	}

	public AnchorReferenceImage[] newArray(int size) {
		return new AnchorReferenceImage[size];
	}
}
