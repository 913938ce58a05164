/*
 * Pairs a view with the bitmap to show and an optional progress bar to hide, applied later on the
 * main thread.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class PendingImageUpdate {

    final Bitmap bitmap;
    final ImageView view;
    final ProgressBar bar;

    public PendingImageUpdate(ImageView view, Bitmap bitmap, ProgressBar bar) {
        this.view = view;
        this.bitmap = bitmap;
        this.bar = bar;
    }

    /**
     * Either field may be null: a null view skips the image, and a null bar skips hiding.
     */
    public void apply() {
        if (view != null) {
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
        }
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (getClass() != other.getClass()) {
            return false;
        } else {
            PendingImageUpdate that = (PendingImageUpdate) other;
            // Compares views by reference, not with View.equals.
            if (this.view != that.view) {
                return false;
            } else {
                return true;
            }
        }
    }
}
