package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.PickResult;

/**
 * Polled by the renderer after each frame is drawn; a true answer triggers a pick at the focused
 * point.
 */
public interface PickListener {
    /**
     * True if a recent request was made to process a pick in the renderer.
     */
    boolean wantsPick();

    /**
     * Passed the result of a recent pick request.
     */
    void onPicked(PickResult result);
}
