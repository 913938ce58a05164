/*
 * Untyped Parcelable.Creator for GeoPOI: createFromParcel rebuilds one through the GeoPOI(Parcel)
 * constructor, and newArray returns a GeoPOI array of the given size with every slot null.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class GeoPOICreator implements Parcelable.Creator {

  public GeoPOI createGeoPoi(Parcel parcel) {
    return new GeoPOI(parcel);
  }

  public GeoPOI[] createGeoPoiArray(int i) {
    return new GeoPOI[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    return createGeoPoi(parcel);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return createGeoPoiArray(size);
  }
}
