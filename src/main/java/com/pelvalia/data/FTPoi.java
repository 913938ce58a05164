package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POI anchored to a reference image, shown while that image is tracked.
 */
public class FTPoi extends POI
{
	/** Key of the reference image this POI hangs on. */
	public String referenceImage;

	public FTPoi() {
		// Kind 4 marks a tracked POI, as POI documents.
		kind = 4;
	}

	public FTPoi(Parcel parcel)
	{
		super.readFromParcel(parcel);

		// Read after the base fields, in the same order writeToParcel writes them.
		referenceImage = parcel.readString();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(referenceImage);
	}

	public static final Parcelable.Creator CREATOR = new FTPoiCreator();
}
