package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POI anchor class.
 * 
 */
public class AnchorPoi extends Anchor {

	String poiId;
	
	public AnchorPoi() {
		super(AnchorType.POI);
	}
	
	public int describeContents() {
    	return 0;
    }

	/**
	 * Writes only the id. AnchorPoiCreator reads this single string back.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(poiId);
    }

    /**
     * Creator class, needed by Android runtime for deserialization.
     *
     */
    public static final Parcelable.Creator CREATOR = new AnchorPoiCreator();
}
