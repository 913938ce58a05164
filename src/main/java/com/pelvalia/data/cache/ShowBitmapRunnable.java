package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Helper {@code Runnable} that can be posted to an ImageView 
 * to set a bitmap on it on the UI Thread.
 */
class ShowBitmapRunnable implements Runnable {

  final Bitmap bitmap;
  final ImageView view;
  final ImageTarget owner;
  
  ShowBitmapRunnable(ImageTarget owner, ImageView view, Bitmap bitmap) {
      this.owner = owner;
      this.view = view;
      this.bitmap = bitmap;
  }
  
  /**
   * Must run on the UI thread, which is why it is posted to the view.
   */
  public void run() {
    view.setImageBitmap(bitmap);
  }
}
