/*
 * Untyped Parcelable.Creator for Transform: createFromParcel rebuilds a Transform from the Parcel
 * via its Parcel constructor, and newArray allocates a Transform array of the requested size, both
 * returned as Object.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class TransformCreator implements Parcelable.Creator {

  public Transform createTransform(Parcel parcel) {
    return new Transform(parcel);
  }

  public Transform[] createTransformArray(int i) {
    return new Transform[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    return createTransform(parcel);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public Object[] newArray(int size) {
    return createTransformArray(size);
  }
}
