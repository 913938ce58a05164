/*
 * Wraps a native tracking engine that is reached through an opaque handle, allocated in the
 * constructor and freed in finalize. Every public method except isTrackingEnabled forwards to a
 * static native call that takes this handle. Camera frames arrive through onFrame, which
 * configures the camera matrix and image smoothing once, from the first frame's size, and then
 * passes each frame on. Targets are added from image files or as linked targets with a transform.
 * They can then be activated, unlinked, queried for pose, size and QR data, or read back as
 * detected ids for a timestamp.
 */
package com.pelvalia.tracking;

import com.pelvalia.camera.FrameCallback;
import com.pelvalia.util.DeviceQuirks;

public class TrackingController implements FrameCallback {

    private static native long alloc();

    private static native void addFrame(long ptr, long timestamp, byte[] image, int width, int height);

    private static native void addTargetFromFile(long ptr, String filename, String id);

    private static native void addTargetLink(long ptr, String imageFile, String targetId, float[] transform);

    private static native float[] getModelViewMatrix(long ptr, String targetId);

    private static native float[] getTargetSize(long ptr, String targetId);

    private static native void setCameraMatrix(long ptr, int imageWidth, int imageHeight, float horizontalFieldOfView);

    private static native void setTargetActive(long ptr, String targetId, boolean active);

    private static native boolean hasTarget(long ptr, String id);

    private static native void removeTargetLinks(long ptr, String targetId);

    private static native void removeAllTargets(long ptr);

    private static native boolean isQRCode(long ptr, String targetId);

    private static native String[] getDetectedKeys(long ptr, long timestamp);

    private static native void setPortraitOrientation(long ptr, boolean portrait);

    private static native void setTrackingEnabled(long ptr, boolean enabled);

    private static native void delete(long ptr);

    private static native long computeCameraDelayTimestamp(long ptr, long intervalStart);

    private static native void setCameraDelayBoundaries(long ptr, int lower, int upper);

    private static native void setQRTrackingActive(long ptr, boolean active);

    private static native void setImageSmoothing(long ptr, boolean imageSmoothing);

    private static native String getQRCodeData(long ptr, String targetId);

    private static final String logTag = TrackingController.class.getSimpleName();

    /**
     * Handle returned by alloc and passed to every native call; it is not changed after
     * construction.
     */
    private long ptr;
    /**
     * Java-side copy of the enabled state. setTracking keeps it current so isTrackingEnabled needs
     * no native call; it starts true and is never read back from the engine.
     */
    private boolean trackingEnabled = true;
    /**
     * Set after the first frame, so configuration happens only once; frames of a different size
     * arriving later do not reconfigure the camera matrix.
     */
    private boolean cameraConfigured;

    public TrackingController() {
        ptr = alloc();
    }

    public long getCameraDelayTimestamp(long intervalStart) {
        return computeCameraDelayTimestamp(ptr, intervalStart);
    }

    public void clearTargets() {
        removeAllTargets(ptr);
    }

    public void setCameraDelayBounds(int lower, int upper) {
        setCameraDelayBoundaries(ptr, lower, upper);
    }

    @Override
    public void onFrame(long timestamp, byte[] image, int width, int height) {
        if (!cameraConfigured) {
            // The horizontal field of view is fixed at 70 degrees and passed in radians, about
            // 1.22.
            setCameraMatrix(ptr, width, height, (float) Math.toRadians(70));
            // Whether smoothing is on depends on a device flag from DeviceQuirks.
            setImageSmoothing(ptr, DeviceQuirks.isNexus4);
            cameraConfigured = true;
        }
        addFrame(ptr, timestamp, image, width, height);
    }

    public void addTarget(String filename, String targetId) {
        addTargetFromFile(ptr, filename, targetId);
    }

    public void addLinkedTarget(String imageFile, String targetId, float[] transform) {
        addTargetLink(ptr, imageFile, targetId, transform);
    }

    public void activateTarget(String targetId, boolean active) {
        setTargetActive(ptr, targetId, active);
    }

    public void setPortrait(boolean enabled) {
        setPortraitOrientation(ptr, enabled);
    }

    public boolean containsTarget(String id) {
        return hasTarget(ptr, id);
    }

    public void enableQRTracking(boolean enabled) {
        setQRTrackingActive(ptr, enabled);
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public float[] getTargetDimensions(String targetId) {
        return getTargetSize(ptr, targetId);
    }

    public String[] getDetectedTargetIds(long timestamp) {
        return getDetectedKeys(ptr, timestamp);
    }

    public void unlinkTarget(String targetId) {
        removeTargetLinks(ptr, targetId);
    }

    public void setTracking(boolean enabled) {
        trackingEnabled = enabled;
        setTrackingEnabled(ptr, enabled);
    }

    public float[] getModelView(String targetId) {
        return getModelViewMatrix(ptr, targetId);
    }

    public boolean isQrTarget(String targetId) {
        return isQRCode(ptr, targetId);
    }

    public String getQrData(String targetId) {
        return getQRCodeData(ptr, targetId);
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }
}
