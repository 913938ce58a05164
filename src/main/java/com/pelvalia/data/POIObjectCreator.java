/*
 * Untyped Parcelable.Creator for the nested POI.POIObject type: createFromParcel reads one through
 * its Parcel constructor, and newArray returns a POIObject array of the requested size whose slots
 * all start null.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class POIObjectCreator implements Parcelable.Creator {

  public POI.POIObject createPoiObject(Parcel parcel) {
    return new POI.POIObject(parcel);
  }

  public POI.POIObject[] createPoiObjectArray(int i) {
    return new POI.POIObject[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    return createPoiObject(parcel);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return createPoiObjectArray(size);
  }

}
