package com.pelvalia.player.rendering;

import com.pelvalia.tracking.TrackingController;

/**
 * Called on the render thread once per frame, before that frame is drawn.
 */
public interface TrackingListener {
    /**
     * @param trackedTargetIds
     *            that were active in the received frame.
     */
    void onTracking(TrackingController trackingController, String[] trackedTargetIds);
}
