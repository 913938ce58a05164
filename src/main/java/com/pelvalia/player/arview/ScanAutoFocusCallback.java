package com.pelvalia.player.arview;

import android.hardware.Camera;

import com.pelvalia.camera.CameraRenderManager;

/**
 * Takes the scan frame once the camera has focused, whether or not focusing succeeded.
 */
class ScanAutoFocusCallback implements Camera.AutoFocusCallback {
    /**
     * The listener gives access to the fragment whose preview callback takes the frame.
     */
    final ScanClickListener listener;
    final CameraRenderManager cameraRenderManager;

    ScanAutoFocusCallback(ScanClickListener listener, CameraRenderManager cameraRenderManager) {
        this.listener = listener;
        this.cameraRenderManager = cameraRenderManager;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The success flag is ignored, so a failed focus still leads to a frame being taken.
        cameraRenderManager.setOneShotPreviewCallback(listener.fragment.previewCallback);
    }
}
