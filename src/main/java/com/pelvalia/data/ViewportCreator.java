/*
 * Untyped Parcelable.Creator for the nested POI.Viewport type: createFromParcel rebuilds a
 * Viewport through its Parcel constructor, and newArray returns a Viewport array of the given size
 * whose slots start null.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ViewportCreator implements Parcelable.Creator {

  public POI.Viewport createViewport(Parcel parcel) {
    return new POI.Viewport(parcel);
  }

  public POI.Viewport[] createViewportArray(int i) {
    return new POI.Viewport[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    return createViewport(parcel);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return createViewportArray(size);
  }

}
