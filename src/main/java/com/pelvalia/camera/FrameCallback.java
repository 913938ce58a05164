package com.pelvalia.camera;

/**
 * Called on every Camera preview frame.
 */
public interface FrameCallback {
  /**
   * Called on the camera thread. The data array is reused as soon as this returns.
   */
  public void onFrame(long timestamp, byte[] data, int width, int height);
}
