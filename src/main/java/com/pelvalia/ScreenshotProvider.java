package com.pelvalia;

import com.pelvalia.player.rendering.ScreenshotCallback;

/**
 * A view that can capture an image of what it shows.
 */
public interface ScreenshotProvider {

    /**
     * Captures the view; the callback gets the image, possibly on another thread.
     */
    void createScreenshot(ScreenshotCallback callback);
}
