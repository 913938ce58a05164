/*
 * Delivers camera preview frames by giving the camera a 2x2 PreviewSurfaceView added to the
 * activity's window. setupPreview calls setPreviewTarget, which attaches that surface and creates
 * a YUVTextureHolder sized to the preview, before it starts the preview. Each frame's bytes then
 * go to that holder.
 */
package com.pelvalia.camera;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class SurfaceCameraRenderManager extends CameraRenderManager {
  
  static final String SURFACE_TAG = SurfaceCameraRenderManager.class.getSimpleName();
  private YUVTextureHolder yuvHolder;
  private PreviewSurfaceView previewView;

  public SurfaceCameraRenderManager(Activity activity, GLSurfaceView.EGLContextFactory contextFactory,
      int surfaceWidth, int surfaceHeight) {
    super(activity.getBaseContext(), contextFactory, surfaceWidth, surfaceHeight);
    
    // Invisible Preview surface that receives Android Camera frames.
    previewView = new PreviewSurfaceView(this, activity.getBaseContext());
    // PreviewSurfaceView measures itself at 2x2, so MATCH_PARENT does not make it cover the
    // content.
    activity.getWindow().addContentView(previewView, 
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
    
    // Flip the image vertically
    transformMatrix[5] = -1.0f;
    // In the column-major matrix, entry 5 is the y scale and entry 13 the y offset, so y maps to 1
    // - y: 0 becomes 1 and 1 becomes 0.
    transformMatrix[13] = 1.0f;
  }

  @Override
  public void onFrameData(long timestamp, byte[] data) {
    yuvHolder.setData(data);
  }
    
  @Override
  protected boolean usesSurfaceView() {
    return true;
  }
  
  @Override 
  protected void setPreviewTarget() throws IOException {
    PixelFormat pixelFormat = new PixelFormat();
    Camera.Parameters parameters = camera.getParameters();
    PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
    Camera.Size previewSize = parameters.getPreviewSize();
    
    // Give the preview surface to Camera
    camera.setPreviewDisplay(previewView.getHolder());
    
    yuvHolder = new YUVTextureHolder(previewSize.width, previewSize.height);
  }
}
