package com.pelvalia.camera;

import android.hardware.Camera;

/**
 * This auto focus callback forwards only the first focus result to the wrapped callback.
 */
class OnceAutoFocusCallback implements Camera.AutoFocusCallback {
  private boolean called;
  private Camera.AutoFocusCallback callback;

  public OnceAutoFocusCallback(Camera.AutoFocusCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // Only the first result is forwarded. The reference is then dropped, so later calls do
    // nothing.
    if (!called) {
      called = true;
      
      callback.onAutoFocus(success, camera);
      
      callback = null;
    }
  }
}
