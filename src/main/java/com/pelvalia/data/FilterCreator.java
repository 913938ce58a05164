package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator for Filter; the caller casts the Object results of both methods.
 */
final class FilterCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    return new Filter(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    // The array is a real Filter[], so casting the result succeeds.
    return new Filter[size];
  }
}
