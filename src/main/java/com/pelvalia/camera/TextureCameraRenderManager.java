package com.pelvalia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;

/**
 * {@link CameraRenderManager} implemented using the Camera.setPreviewTexture API which
 * directly writes to an OpenGL texture.
 */
@SuppressLint("NewApi")
public class TextureCameraRenderManager extends CameraRenderManager {

  private static final String TEXTURE_TAG = 
      TextureCameraRenderManager.class.getSimpleName();
  private int textureId;
  private SurfaceTexture surfaceTexture;
  
  public TextureCameraRenderManager(Context context, GLSurfaceView.EGLContextFactory contextFactory,
      int surfaceWidth, int surfaceHeight) {
    
    super(context, contextFactory, surfaceWidth, surfaceHeight);
    
  }

  @Override
  protected boolean usesSurfaceView() {
    return false;    
  }
    
  @Override
  protected void setPreviewTarget() throws IOException {
    // Called from setupPreview on the camera thread. The texture is generated in whichever GL
    // context is current there.
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);

    textureId = textures[0];

    surfaceTexture = new SurfaceTexture(textureId);
    camera.setPreviewTexture(surfaceTexture);
  }
  
  @Override
  protected void updateFrame() {
    // The matrix is read after updateTexImage, so the native processFrame gets the matrix of the
    // image just latched.
    surfaceTexture.updateTexImage();
    surfaceTexture.getTransformMatrix(transformMatrix);
  }
  
}
