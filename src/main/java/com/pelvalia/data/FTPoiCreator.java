/*
 * Untyped Parcelable.Creator for FTPoi: createFromParcel builds one from a Parcel through
 * createPoi, and newArray allocates an FTPoi array through createPoiArray, both returned as
 * Object.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class FTPoiCreator implements Parcelable.Creator {

  public FTPoi createPoi(Parcel parcel) {
    return new FTPoi(parcel);
  }

  public FTPoi[] createPoiArray(int i) {
    return new FTPoi[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    return createPoi(parcel);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return createPoiArray(size);
  }
}
