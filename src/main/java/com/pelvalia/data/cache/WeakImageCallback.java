/*
 * Posts a loaded bitmap to its view, with no progress bar, if the weak reference still holds it;
 * errors do nothing.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class WeakImageCallback implements LoadCallback {
    final ImageLoader owner;
    final ImageView view;
    WeakReference viewRef;

    public WeakImageCallback(ImageLoader owner, ImageView parent, ImageView child) {
        this.owner = owner;
        this.view = child;
        this.viewRef = new WeakReference(view);
    }

    public void onBitmap(String uri, Bitmap bitmap) {
        // A cleared reference drops the result silently.
        if ((viewRef != null) && (viewRef.get() != null))
            owner.postImage((ImageView) viewRef.get(), bitmap, null);
    }

    @Override
    public void onResult(String uri, Object result) {
        // A non-Bitmap result throws ClassCastException.
        onBitmap(uri, (Bitmap) result);
    }

    @Override
    public void onError(String uri) {

    }
}
