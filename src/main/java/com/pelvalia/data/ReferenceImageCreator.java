/*
 * Typed Parcelable.Creator for ReferenceImage: createFromParcel passes the Parcel to the
 * ReferenceImage(Parcel) constructor through createReferenceImage, and newArray returns a
 * ReferenceImage array of the given size with every element null, so callers get ReferenceImage
 * types without casting.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ReferenceImageCreator implements Parcelable.Creator<ReferenceImage> {

  public ReferenceImage createReferenceImage(Parcel parcel) {
    return new ReferenceImage(parcel);
  }

  public ReferenceImage[] createReferenceImageArray(int i) {
    return new ReferenceImage[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public ReferenceImage createFromParcel(Parcel source) {
    return createReferenceImage(source);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public ReferenceImage[] newArray(int size) {
    return createReferenceImageArray(size);
  }
}
