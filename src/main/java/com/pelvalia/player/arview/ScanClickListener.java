/*
 * Starts a visual search when the scan button is tapped. It drops the previous layer and results,
 * hides the scan button, switches camera and tracking on, and captures a frame.
 */
package com.pelvalia.player.arview;

import android.view.View;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.localytics.LocalyticsLogger;
import com.pelvalia.util.DeviceQuirks;

import java.util.Collections;

class ScanClickListener implements View.OnClickListener {
    final VisionFragment fragment;

    ScanClickListener(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLayerLoaded(null);
        fragment.layers = Collections.emptyList();

        CameraRenderManager cameraRenderManager = fragment.getCameraRenderManager();
        // With no camera render manager the tap only clears old results; awaitingResult stays
        // unchanged.
        if (cameraRenderManager != null) {
            LocalyticsLogger.logScanClick();

            fragment.awaitingResult = true;
            fragment.scanView.setVisibility(View.GONE);

            fragment.arFragment.setCameraEnabled(true);
            fragment.arFragment.setTrackingEnabled(true);

            // Devices flagged with needsSurfaceWorkaround capture one preview frame straight
            // through previewCallback; the others autofocus first, with a ScanAutoFocusCallback.
            if (DeviceQuirks.needsSurfaceWorkaround) {
                cameraRenderManager.setOneShotPreviewCallback(fragment.previewCallback);
            } else {
                cameraRenderManager.autoFocus(new ScanAutoFocusCallback(this, cameraRenderManager));
            }
        }
    }
}
