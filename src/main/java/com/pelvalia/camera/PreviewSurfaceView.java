package com.pelvalia.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * This view handles the Android camera preview callbacks when using the SurfaceCameraRenderManager.
 */
class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  final SurfaceCameraRenderManager owner;
  
  public PreviewSurfaceView(final SurfaceCameraRenderManager owner, Context context) {
    super(context);
    
    this.owner = owner;
    
    // Install a connection to our SurfaceHolder, via Callback   
    getHolder().addCallback(this);
    
    // Push buffers are needed for camera preview on older platform versions.
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }
  
  /**
   * Keeps the preview surface at a tiny fixed size.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
    // Frames are read through the preview callback rather than shown, so a 2x2 view is enough to
    // give the camera a surface.
    setMeasuredDimension(2,2);  
  }
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.d(SurfaceCameraRenderManager.SURFACE_TAG, "surfaceChanged");
  }
  
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d(SurfaceCameraRenderManager.SURFACE_TAG, "surfaceCreated");
    try { 
      // The camera may not be open yet or may already be released, so the surface is attached only
      // when it exists.
      if (owner.camera != null) {
        owner.camera.setPreviewDisplay(holder);
      }
    } catch (IOException exception) { 
      Log.e(SurfaceCameraRenderManager.SURFACE_TAG, "Could not set preview display", exception); 
    } 
  }
  
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d(SurfaceCameraRenderManager.SURFACE_TAG, "surfaceDestroyed");
  }
}
