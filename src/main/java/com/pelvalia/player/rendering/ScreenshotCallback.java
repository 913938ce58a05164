package com.pelvalia.player.rendering;

import android.graphics.Bitmap;

/**
 * Receive screenshot event via
 * {@link ARRenderer#setScreenshotCallback(ScreenshotCallback)}.
 */
public interface ScreenshotCallback {
    /**
     * Called when a screenshot has been captured
     */
    void onCaptured(Bitmap screenshot);
}
