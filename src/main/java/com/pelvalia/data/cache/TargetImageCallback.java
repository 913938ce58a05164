/*
 * Delivers a load's bitmap, or the placeholder on error, to one view and progress bar through
 * ImageLoader.postImage, ignoring URIs other than its own.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

class TargetImageCallback implements LoadCallback {
    final ImageLoader owner;
    final String url;
    final ImageView view;
    final ProgressBar bar;

    TargetImageCallback(ImageLoader owner, String url, ImageView view, ProgressBar bar) {
        this.owner = owner;
        this.url = url;
        this.view = view;
        this.bar = bar;
    }

    @Override
    public void onError(String data) {
        // On error the view gets the placeholder and the progress bar is hidden.
        if (url.equals(data)) {
            owner.postImage(view, null, bar);
        }
    }

    public void onBitmap(String url, Bitmap bitmap) {
        if (this.url.equals(url))
            owner.postImage(view, bitmap, bar);
    }

    @Override
    public void onResult(String data, Object result) {
        // The result must be a Bitmap; anything else throws ClassCastException.
        onBitmap(data, (Bitmap) result);
    }
}
