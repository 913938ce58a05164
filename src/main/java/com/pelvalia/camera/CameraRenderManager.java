package com.pelvalia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelvalia.util.DeviceInfo;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.EglOffscreenContext;
import com.pelvalia.util.NativeUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Base class for camera preview managers that hand preview frames to the native side.
 */
public abstract class CameraRenderManager implements Camera.PreviewCallback {
  
  /**
   * Held by the start and stop tasks so that opening and releasing the camera for successive
   * requests never interleave.
   */
  final static Object lock = new Object(); // global lock for ordering of camera start/stop requests
  Handler handler;
  
  EglOffscreenContext eglHelper;	
  
  int previewWidth;
  int previewHeight;
  private byte callbackBuffers[][];
  boolean autoFocusSupported;
  private int surfaceWidth;
  private int surfaceHeight;
  
  private boolean started;
  
  protected Camera camera;
  private boolean continuousFocus;
  private Camera.PreviewCallback oneShotPreviewCallback;
  
  /**
   * Handle to native state from alloc(); passed to every native call and released by cleanup()
   * when the camera stops.
   */
  long ptr;
  protected float[] transformMatrix = new float[16];

  public FrameCallback frameCallback;
  
  static final String TAG = CameraRenderManager.class.getSimpleName();
  
  protected abstract boolean usesSurfaceView();
  
  /**
   * Implemented by the subclass to setup Camera preview display.
   */
  protected abstract void setPreviewTarget() throws IOException;
    
  /** 
   * Construct a new CameraRenderManager.
   * 
   * @param context Activity context
   * @param contextFactory the OpenGL context factory shared by our GLSurfaceView
   * @param surfaceWidth width of the GLSurfaceView (typically the screen)
   * @param surfaceHeight height of the GLSurfaceView (typically the screen)
   */
  protected CameraRenderManager(Context context,
                                GLSurfaceView.EGLContextFactory contextFactory,
                                int surfaceWidth,
                                int surfaceHeight) {
    
    this.context = context;
    this.contextFactory = contextFactory;
    this.surfaceWidth = surfaceWidth;
    this.surfaceHeight = surfaceHeight;
    
    Matrix.setIdentityM(transformMatrix, 0); // default
    
    // Allocate the native side state
    ptr = alloc();
  }

  public void setFrameCallback(FrameCallback frameCallback) {
    this.frameCallback = frameCallback;
  }

  private static native long alloc();

  /**
   * Initialize the native side with direct pointers to grab data.
   * 
   * @param fromSurfaceView whether the frames will come from a SurfaceView
   * @param width preview width
   * @param height preview height
   */
  static native void initialize(long ptr, boolean fromSurfaceView,
      int width, int height);

  /**
   * Add a callback that is called once on the next frame, then set back to null.
   * 
   * @param preview The callback to receive the preview
   */
  public void setOneShotPreviewCallback(Camera.PreviewCallback preview) {
    if (camera != null) {
      oneShotPreviewCallback = preview;
    }
  }  
  
  /**
   * Picks the supported size whose height is nearest desiredHeight, within 0.2 of the target
   * aspect ratio and no more than 20% taller. If no size fits the ratio, the nearest height is
   * taken regardless. Returns null only for a null list.
   */
  private Camera.Size chooseOptimalSize(List<Camera.Size> sizeList, int desiredWidth, 
                                        final int desiredHeight) {
    final double ASPECT_TOLERANCE = 0.2;
        
    double targetRatio = (double) desiredWidth / desiredHeight;
    if (sizeList == null) {
        return null; // error
    }
    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    
    // Find the size closest in height within the bounds of the desired ratio.
    for (Camera.Size size : sizeList) {       
      double ratio = (double) size.width / size.height;
      if ((Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)) {
        continue;
      }
      // For example, with desiredHeight 480 a 576-high size is kept (ratio 1.2), but 600 is
      // skipped (1.25).
      if (size.height > desiredHeight && ((double) size.height/desiredHeight) > 1.2) {
        // 20% leeway in favor of the smaller resolution.
        continue;  
      }
      if (Math.abs(size.height - desiredHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - desiredHeight);
      }
    }

    // Cannot find the one match the aspect ratio. Ignore the requirement.
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizeList) {
        if (Math.abs(size.height - desiredHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - desiredHeight);
        }
      }
    }
  
    return optimalSize;
  }  
    
  GLSurfaceView.EGLContextFactory contextFactory;  
  protected Context context;  

  /**
   * Blocks the caller until the camera thread has opened the camera and set up the native side, or
   * failed to. An interrupt ends the wait early, without that guarantee.
   */
  private void startCameraThread() {    
    CountDownLatch signal = new CountDownLatch(1);
    
    // Start camera thread with Looper and a Handler
    Thread cameraThread = new Thread(new StartCameraTask(this, signal), "camera");
    cameraThread.start();   
  
    // Wait for the camera parts to be initialized inside Android camera thread.
    try {
      signal.await();
    } catch (InterruptedException e) {
    }
  }
  
  public void start() {
    Log.d(TAG, "start()");
    // Repeated calls while started do nothing, so only one camera thread exists at a time.
    if (!started){
      startCameraThread();
    }
    started = true;
  }

  final void quitHandler() {
    if (handler != null) {
      handler.getLooper().quit();
      handler = null;
    }
  }

  /**
   * Stop camera preview and camera itself, waiting until both are shut down.
   */
  public void stop() {
    Log.d(TAG, "stop()");

    // The handler exists only after a start, so stopping before that, or twice, must return here.
    if (!started) return;
    
    started = false;
    if (handler == null) return;
    
    CountDownLatch latch = new CountDownLatch(1);
    handler.post(new StopCameraTask(this, latch));
    
    // Wait for camera + handler to be shutdown
    try {
      latch.await();
    } catch (InterruptedException e) {
    }
  }
  
  protected void updateFrame() { 
    // Only supported for some implementations.
  }
  
  /**
   * Must run on the camera thread after computePreviewSize(), since the buffer size and the native
   * setup depend on the chosen preview size.
   */
  @SuppressLint("NewApi")
  final void setupPreview() {    
    // Camera parameters.
    Camera.Parameters params = camera.getParameters();
    params.setPreviewSize(previewWidth, previewHeight);
    if (!DeviceQuirks.isSamsungAdreno225) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        params.setRecordingHint(true);
      }
    }

    if (autoFocusSupported) {
      List<String> supportedFocusModes = params.getSupportedFocusModes();
      String focusMode = "auto";
      if (continuousFocus) {
        // Devices without continuous modes just use auto.
        if (supportedFocusModes.contains("continuous-picture")) {
          focusMode = "continuous-picture";
        } else if (supportedFocusModes.contains("continuous-video")) {
          focusMode = "continuous-video";
        }
      }
      if (supportedFocusModes.contains(focusMode)) {
        params.setFocusMode(focusMode);  
      }
    }
    
    // Set preview frame rate to the maximum supported
    int maxFrameRate = 0;
    List<int[]> supported = params.getSupportedPreviewFpsRange();
    // Picks the range with the highest minimum fps; ties keep the first such range.
    for (int[] minAndMaxPreviewFps : supported) {
      int minPreviewFps = minAndMaxPreviewFps[0];
      if (minPreviewFps > maxFrameRate) { 
        params.setPreviewFpsRange(minAndMaxPreviewFps[0], minAndMaxPreviewFps[1]);
        maxFrameRate = minPreviewFps;
      }
    }

    // Applied after the fps loop so it overrides both the chosen range and the computed preview
    // size.
    if (DeviceQuirks.isGoogleGlass) {
      params.setPreviewFpsRange(15000, 15000);
      params.setPreviewSize(320, 192); // Somewhat smaller size for Glass
      previewWidth = 320;
      previewHeight = 192;
    }

    camera.setParameters(params);
    Log.d(TAG, "Camera params: " + params.flatten());
    
    // Have our queue of buffers for the Camera, one buffer is enough for now
    final int CALLBACK_BUFFER_COUNT = 1;
    callbackBuffers = new byte[CALLBACK_BUFFER_COUNT][]; 
    
    PixelFormat pixelFormat = new PixelFormat();
    // Parameters are read back after setParameters because the camera may adjust the preview size
    // or format. The buffer must match what it will actually deliver.
    Camera.Parameters parameters = camera.getParameters();
    PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
    Camera.Size previewSize = parameters.getPreviewSize();
    // For example, 800x480 with a 12-bit format gives 800*480*12/8 = 576000 bytes.
    final int bufferLen = previewSize.width * previewSize.height * pixelFormat.bitsPerPixel / 8;
    
    for (int i = 0; i < CALLBACK_BUFFER_COUNT; i++) {
      callbackBuffers[i] = new byte[bufferLen];
    }
    
    Log.d(TAG, "preparing to add callback buffer: width=" + previewSize.width + 
          " height=" + previewSize.height + 
          " bufLen=" + bufferLen);

    for (int i = 0; i < CALLBACK_BUFFER_COUNT; i++) {
      camera.addCallbackBuffer(callbackBuffers[i]);
    }
    
    // Start previewing
    camera.setPreviewCallbackWithBuffer(this);
    
    try {
      // A failure here is only logged, and the preview still starts.
      setPreviewTarget();
    } catch (IOException e) {
      Log.e(TAG, "Could not setup camera preview surface", e);
    }
    
    camera.startPreview();
  }

  /**
   * Caps the longer surface side at 800 and keeps the aspect ratio. For example, 1280x720 becomes
   * 800x450, then 400x225 on a low-CPU device. Throws if no size is supported.
   */
  final void computePreviewSize() {
    //Change this to change the camera preview size
    final int desiredPreviewSize = 800;
    int maxWidth = Math.max(surfaceWidth, surfaceHeight);
    int maxHeight = Math.min(surfaceWidth, surfaceHeight);
    
    if (maxWidth > desiredPreviewSize) {
      // Guarantee that the bigger dimension is the desiredPreviewSize
      maxHeight = (int) (maxHeight * (float) desiredPreviewSize / maxWidth);
      maxWidth = desiredPreviewSize;
    }

    // If this is a low cpu and slower platform then scale down preview resolution
    boolean lowCpu = NativeUtil.getCpuCount() < 2 && DeviceInfo.getSpeedRatingBogoMIPS() <= 1000.0f;
    if (lowCpu) {
      maxWidth /= 2;
      maxHeight /= 2;
    }

    Camera.Size previewSize = chooseOptimalSize(camera.getParameters().getSupportedPreviewSizes(), 
        maxWidth, maxHeight);
    previewWidth = previewSize.width;
    previewHeight = previewSize.height;    
  }
  
  private static native long currentTimestamp(long ptr);

  public long getTimestamp() {
    return currentTimestamp(ptr);
  }
  
  /**
   * Return whether the current surface dimensions are such that the height is greater than
   * the width.
   */
  public boolean isPortrait() {
    return surfaceHeight > surfaceWidth;
  }
 
  static native void cleanup(long ptr);
  
  private static native void processFrame(long ptr, long timestamp, float[] transformMtx);
  
  protected void onFrameData(long timestamp, byte[] data) {
  }
  
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Cleared after one use, so the one-shot callback sees exactly one frame.
    if (oneShotPreviewCallback != null) {
      oneShotPreviewCallback.onPreviewFrame(data, camera);
      oneShotPreviewCallback = null;
    }
    
    long timestamp = this.getTimestamp();
    if (frameCallback != null) {
      frameCallback.onFrame(timestamp, data, previewWidth, previewHeight);
    }

    onFrameData(timestamp, data);
    updateFrame();
    processFrame(ptr, timestamp, transformMatrix);
    // With a single callback buffer, returning it is what lets the next frame arrive. Skipping
    // this stalls the preview.
    camera.addCallbackBuffer(data);
  }

  public void autoFocus(final Camera.AutoFocusCallback callback) {
    if (camera != null) {
      Log.d(TAG, "autoFocus");
      Camera.Parameters params = camera.getParameters();
      String focusMode = params.getFocusMode();      
      // Set to auto if not continuous 
      if (autoFocusSupported && !focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
      }
      camera.autoFocus(new OnceAutoFocusCallback(callback));
    }
  }
  
  /**
   * The stored flag is also applied by setupPreview() if the camera is opened later.
   */
  public void setContinuousFocus(boolean continuousFocus) {
    this.continuousFocus = continuousFocus;
    if (camera != null && autoFocusSupported) {
      Camera.Parameters parameters = camera.getParameters();
      Log.e(TAG, "Current parameters: " + parameters.flatten());
      String focusMode = parameters.getFocusMode();
      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      String need = Camera.Parameters.FOCUS_MODE_AUTO; // Lowest common denominator
      if (continuousFocus) {
        if (supportedFocusModes.contains("continuous-picture")) {
          need = "continuous-picture";
        } else if (supportedFocusModes.contains("continuous-video")) {
          need = "continuous-video";
        }
      }
      if (!need.equals(focusMode)) {
        parameters.setFocusMode(need);
        camera.setParameters(parameters);
      }
    }
  }
  
}
