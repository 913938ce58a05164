/*
 * Typed Parcelable.Creator for the nested ReferenceImage.Link type: createFromParcel rebuilds a
 * Link from the Parcel through createReferenceImageLink, and newArray returns an all-null Link
 * array of the given size through createReferenceImageLinkArray; the generic type spares callers a
 * cast.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ReferenceImageLinkCreator implements Parcelable.Creator<ReferenceImage.Link> {

  public ReferenceImage.Link createReferenceImageLink(Parcel parcel) {
    return new ReferenceImage.Link(parcel);
  }

  public ReferenceImage.Link[] createReferenceImageLinkArray(int i) {
    return new ReferenceImage.Link[i];
  }

  /**
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  @Override
  public ReferenceImage.Link createFromParcel(Parcel source) {
    return createReferenceImageLink(source);
  }

  /**
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  @Override
  public ReferenceImage.Link[] newArray(int size) {
    return createReferenceImageLinkArray(size);
  }
}
