package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reference image anchor class. The anchor is the image with the given key.
 * 
 */
public class AnchorReferenceImage extends Anchor {

	/**
	 * The only state written to the parcel; the anchor type comes from the constructor and is not
	 * parceled.
	 */
	String referenceImageKey;

	public AnchorReferenceImage() {
		super(AnchorType.REFERENCE_IMAGE);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes only the key. AnchorReferenceImageCreator reads this single string back.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(referenceImageKey);
	}

	/**
	 * Creator class, needed by Android runtime for deserialization.
	 *
	 */
	public static final Parcelable.Creator CREATOR = new AnchorReferenceImageCreator();
}
