package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvalia.util.AppEnvironment;

/**
 * Base implementation of {@link LoadCallback}, to be used by objects in the SDK
 * that need to load a single image.
 * 
 * Loading and cancelling are delegated to the image loader of the
 * {@link AppEnvironment}; a loaded bitmap can be shown on an ImageView
 * through a <code>Runnable</code> posted to that view.
 */
public abstract class ImageTarget implements LoadCallback {
 
  /**
   * Url being loaded. If null, nothing is being loaded.
   */
  protected String url;
  
  /**
   * Does nothing when no load is pending; url is cleared once a result or error arrives.
   */
  public void cancel() {
    if (url != null) {
      AppEnvironment.requireInstance().getCacheManager().cancel(url, this);
    }
  }

  /**
   * Called when the requested bitmap has been loaded.
   */
  protected abstract void onBitmapLoaded(Bitmap bitmap);
  
  /**
   * Sets the bitmap on the specified ImageView on the main/UI Thread
   */
  protected void postBitmap(ImageView target, Bitmap bitmap) {
      if (target != null) {
          target.post(new ShowBitmapRunnable(this, target, bitmap));
      }
  }
  
  /**
   * Asks the image loader to load the url specified.
   */
  public void load(String url) {
    // Stored before the request is made, so a synchronous callback still matches the url.
    this.url = url;

    if (url != null) {
      // Passing null only clears url, which drops any earlier pending result.
      AppEnvironment.requireInstance().getCacheManager().load(url, this,
              ScaleMode.RESIZE_100);
    }
  }
  
  /**
   * Passes the bitmap to {@link #onBitmapLoaded(Bitmap)} if it belongs to the
   * url being loaded.
   */
  public void onLoaded(String url, Bitmap bitmap) {
    // Results for an older url are ignored, so a replaced load cannot overwrite the newer one.
    if (this.url != null && this.url.equals(url)) {
      // Cleared before the callback so that onBitmapLoaded can start a new load.
      this.url = null;  
      onBitmapLoaded(bitmap);
    }
  }
  
  @Override
  public void onResult(String key, Object result) {
    // Assumes the loader delivers only Bitmap results to this callback.
    onLoaded(key, (Bitmap) result);
  }
  
  protected void onCleared() {
    
  }
  
  @Override
  public void onError(String key) {
    // Errors for stale keys are ignored, as in onLoaded.
    if (url != null && url.equals(key)) {
      this.url = null;
      onCleared();
    }
  }
  
}
