/*
 * Wraps a native AR renderer behind GLSurfaceView.Renderer: the constructor allocates a native
 * object whose handle goes to every native call and is freed at most once in finalize. Surface
 * callbacks forward to native code and start the camera render manager; releaseSurface stops it
 * and destroys the native surface, and only does so after onSurfaceCreated. Each onDrawFrame waits
 * out a minimum interval and picks a frame time from the camera timestamp (adjusted by tracking)
 * or the wall clock. It then reports tracked targets, draws, and serves a requested pick and a
 * one-shot screenshot. Scene graph, nodes and shader manager are fetched from the native side on
 * each call.
 */
package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.GlScreenshot;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL renderer for the ARScenegraph.
 */
public class ARRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = ARRenderer.class.getSimpleName();
    private final Context context;
    /**
     * Native renderer handle from alloc; every native method receives it and finalize frees it.
     */
    private final long ptr;
    /**
     * Guards finalize so delete runs at most once for this handle.
     */
    private boolean nativeAllocated;
    private CameraRenderManager cameraRenderManager;
    private TrackingController trackingController;
    private TrackingListener trackingListener;
    private PickListener pickListener;
    private ScreenshotCallback screenshotCallback;
    private int width;
    private int height;
    private long startTime;
    /**
     * Minimum milliseconds between frame starts; 33 holds drawing to about 30 frames per second.
     */
    private int frameIntervalMs = 33;
    /**
     * Starts at 0, so the first frame's elapsed time is large and it does not sleep.
     */
    private long lastFrameTime;
    private long frameStartTime;
    private long frameElapsed;

    public ARRenderer(Context context, CameraRenderManager cameraRenderManager, TrackingController trackingController) {
        // The native object is created before any field is set and holds the camera render manager
        // from the start.
        ptr = alloc(cameraRenderManager);
        nativeAllocated = true;
        startTime = System.currentTimeMillis();
        this.context = context;
        this.cameraRenderManager = cameraRenderManager;
        this.trackingController = trackingController;
    }

    private static native long alloc(CameraRenderManager cameraRenderManager);

    private static native void delete(long ptr);

    private static native void setNearAndFarPlaneRange(long ptr, float nearPlane,
                                                       float farPlane);

    private static native void onSurfaceCreated(long ptr);

    private static native void onSurfaceChanged(long ptr, int width, int height);

    private static native void onDrawFrame(long ptr, long timestamp);

    private static native void onSurfaceDestroyed(long ptr);

    private static native long selectCameraFrame(long ptr, long timestamp);

    private static native PickResult pick(long ptr, float u, float v, float scale);

    private static native PickResult pickFocused(long ptr);

    private static native SceneGraph getSceneGraph(long ptr);

    private static native Node getCameraNode(long ptr);

    private static native Node getWorldNode(long ptr);

    private static native Node getUINode(long ptr);

    private static native Node getDetachNode(long ptr);

    private static native GenericShaderManager getGenericShaderManager(long ptr);

    private static native void setProcessingCamera(long ptr, boolean processingCamera,
                                                   boolean isGalaxyNexus);

    /**
     * Perform a pick at the specified coordinates.
     * @return PickResult relating to the picked point.
     */
    public PickResult pickAt(float u, float v, float scale) {
        // Coordinates and scale go to the native pick unchanged.
        return pick(ptr, u, v, scale);
    }
    
    public void setProcessingCamera(boolean processingCamera) {
        // Passes the device quirk flag along with the caller's choice.
        setProcessingCamera(ptr, processingCamera, DeviceQuirks.isGalaxyNexus);
    }

    public void setNearAndFarPlaneRange(float nearPlane, float farPlane) {
        setNearAndFarPlaneRange(ptr, nearPlane, farPlane);
    }

    /**
     * Does nothing unless onSurfaceCreated has run, which keeps stop() and the native destroy from
     * running twice or before creation.
     */
    public void releaseSurface() {
        if (!surfaceReady) {
            return;
        }

        if (cameraRenderManager != null) {
            cameraRenderManager.stop();
        }
        onSurfaceDestroyed(ptr);
        surfaceReady = false;
    }
    
    public GenericShaderManager getShaderManager() {
        return getGenericShaderManager(ptr);
    }

    public SceneGraph getSceneGraph() {
        return getSceneGraph(ptr);
    }

    public Node getCameraNode() {
        return getCameraNode(ptr);
    }

    public Node getWorldNode() {
        return getWorldNode(ptr);
    }
    
    public Node getDetachNode() {
        return getDetachNode(ptr);
    }
    
    public Node getUINode() {
        return getUINode(ptr);
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    /**
     * Set at the end of onSurfaceCreated and cleared by releaseSurface.
     */
    private boolean surfaceReady = false; 

    @Override
    protected void finalize() {
        // Frees the native object only while nativeAllocated is set, then clears the flag.
        if (nativeAllocated) {
            delete(ptr);
            nativeAllocated = false;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long cameraFrameTimestamp = 0;
        frameStartTime = System.currentTimeMillis();

        // if we limit the rendering frame rate, sleep
        frameElapsed = frameStartTime - lastFrameTime;
        // Example: if 20 ms passed since the last frame, it sleeps 33 - 20 = 13 ms; an interrupt
        // only shortens the wait.
        if (frameElapsed < frameIntervalMs) {
            try {
                Thread.sleep(frameIntervalMs - frameElapsed);
            } catch (InterruptedException e) {
            }
        }

        // Taken after the sleep, so the next interval is measured from here and the fallback frame
        // time uses it.
        lastFrameTime = System.currentTimeMillis();

        if (cameraRenderManager != null) {
            cameraFrameTimestamp = cameraRenderManager.getTimestamp();
        }

        if (trackingController != null) {
            // The tracking controller may replace the camera timestamp with a delay-adjusted one.
            cameraFrameTimestamp = trackingController.getCameraDelayTimestamp(cameraFrameTimestamp);
        }

        long time;
        // A zero timestamp means no camera frame, so the time is wall-clock milliseconds since
        // construction times 1000; for example, 2.5 s gives 2500000.
        if (cameraFrameTimestamp != 0) {
            time = selectCameraFrame(ptr, cameraFrameTimestamp);
        } else {
            time = (lastFrameTime - startTime) * 1000;
        }

        if (trackingListener != null) {
            // Target ids are asked for at the same time value that the frame is drawn with.
            String[] trackedTargetIds = trackingController.getDetectedTargetIds(time);
            trackingListener.onTracking(trackingController, trackedTargetIds);
        }

        onDrawFrame(ptr, time);

        // The pick runs after the draw, on the native focused point, and only when the listener
        // asks for it.
        if (pickListener != null && pickListener.wantsPick()) {
            PickResult result = pickFocused(ptr);
            pickListener.onPicked(result);
        }

        // The callback is cleared after one capture, so each setScreenshotCallback yields one
        // bitmap of the full surface size.
        if (screenshotCallback != null) {
            Bitmap screenshot = GlScreenshot.readPixelsToBitmap(0, 0, width, height);
            screenshotCallback.onCaptured(screenshot);
            screenshotCallback = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        if (trackingController != null) {
            // Portrait only when strictly taller than wide; 720x1280 is portrait, while a square
            // surface is not.
            trackingController.setPortrait(width < height);
        }
        onSurfaceChanged(ptr, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // native
        onSurfaceCreated(ptr);
        if (cameraRenderManager != null) {
            // The camera starts only after the native surface exists; releaseSurface stops it
            // again.
            cameraRenderManager.start();
        }
        surfaceReady = true;
    }

    public void setScreenshotCallback(ScreenshotCallback callback) {
        this.screenshotCallback = callback;
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void setTrackingListener(TrackingListener trackingListener) {
        this.trackingListener = trackingListener;
    }
}
