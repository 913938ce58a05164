package com.pelvalia.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvalia.util.EglOffscreenContext;

import java.util.concurrent.CountDownLatch;

/**
 * Runnable that starts the Android Camera.
 */
class StartCameraTask implements Runnable {
  
  final CountDownLatch latch;
  final CameraRenderManager manager;
  
  StartCameraTask(CameraRenderManager manager, CountDownLatch latch) {
    this.manager = manager;
    this.latch = latch;
  }

  /**
   * The handler is bound to this thread's looper, so later tasks posted to it run here.
   */
  public void run() {
    Looper.prepare();
    manager.handler = new Handler();
    
    // The latch is released inside the lock, after the camera is opened and the native side is
    // initialized, or after opening failed: then the handler is dropped, so stop has nothing to
    // stop. The preview itself starts after the caller resumes.
    synchronized (CameraRenderManager.lock) {
      try {
        manager.eglHelper = new EglOffscreenContext(
            manager.contextFactory, 16, 16);
      
        manager.camera = Camera.open();
        Camera.Parameters params = manager.camera.getParameters();      
        manager.autoFocusSupported = params.getSupportedFocusModes().contains(
            Camera.Parameters.FOCUS_MODE_AUTO);
      
        manager.computePreviewSize();
        CameraRenderManager.initialize(manager.ptr, manager.usesSurfaceView(), 
            manager.previewWidth, manager.previewHeight);
      } catch (RuntimeException e) {
        Log.e(CameraRenderManager.TAG, "Could not open the camera", e);
        manager.handler = null;
        return;
      } finally {
        // Signal that the camera is opened and initialized, or failed to
        latch.countDown();
      }
    }

    // Runs outside the lock. Looper.loop() then blocks until quitHandler() is called.
    manager.setupPreview();
    Looper.loop();
  };
}
