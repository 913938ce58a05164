/*
 * Posted by stop() onto the camera thread's handler, it undoes what StartCameraTask set up,
 * holding the shared lock so it cannot overlap a start.
 */
package com.pelvalia.camera;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

class StopCameraTask implements Runnable {
  final CountDownLatch latch;
  final CameraRenderManager manager;
  
  StopCameraTask(CameraRenderManager manager, CountDownLatch latch) {
    this.manager = manager;
    this.latch = latch;
  }
  
  public void run() {
    synchronized (CameraRenderManager.lock) {  
      Log.d(CameraRenderManager.TAG, "stop() runnable");
      // The camera is nulled after release so that autoFocus and setOneShotPreviewCallback skip
      // it.
      manager.camera.stopPreview();
      manager.camera.release();
      manager.camera = null;
      manager.eglHelper.destroy();
      CameraRenderManager.cleanup(manager.ptr);
      
      // Quit the handler / shutdown the looper
      manager.quitHandler();
      
      // Signal that everything has been shutdown
      latch.countDown();
    }
  }
}
