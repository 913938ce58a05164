package com.pelvalia.player.arview;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.camera.FrameCallback;
import com.pelvalia.camera.SurfaceCameraRenderManager;
import com.pelvalia.camera.TextureCameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.EglContextFactory;

/**
 * Base of the AR view: a GL surface drawn by the ARRenderer over the camera preview, with the
 * camera frames fed to the image tracker, and touches picked in the scene.
 */
public abstract class BaseArFragment extends Fragment implements View.OnTouchListener {

	/**
	 * Feeds camera frames to the tracker while active.
	 */
	static class FrameScanner implements FrameCallback {
		private final TrackingController trackingController;
		/**
		 * Volatile so a change is seen at once by whichever thread delivers frames.
		 */
		private volatile boolean active = true;

		FrameScanner(TrackingController trackingController) {
			this.trackingController = trackingController;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		@Override
		public void onFrame(long timestamp, byte[] data, int width, int height) {
			if (active) {
				trackingController.onFrame(timestamp, data, width, height);
			}
		}
	}

	protected ARRenderer renderer;
	FrameScanner scanner;
	private GLSurfaceView surfaceView;
	private TrackingController trackingController;
	private CameraRenderManager cameraRenderManager;

	/**
	 * Handles a touch on the AR view; the pick result is null when no node is under the touch.
	 * 
	 * @return whether the touch was consumed
	 */
	protected abstract boolean onTouch(MotionEvent ev, PickResult pickResult);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs before onCreateView, because the view setup hands both
		// to the camera manager and the renderer.
		trackingController = new TrackingController();
		scanner = new FrameScanner(trackingController);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		EglContextFactory contextFactory = new EglContextFactory();
		// Devices whose preview texture fails get the preview through an invisible surface view.
		if (DeviceQuirks.needsSurfaceWorkaround) {
			cameraRenderManager = new SurfaceCameraRenderManager(getActivity(), contextFactory,
					metrics.widthPixels, metrics.heightPixels);
		} else {
			cameraRenderManager = new TextureCameraRenderManager(getActivity(), contextFactory,
					metrics.widthPixels, metrics.heightPixels);
		}
		// The scanner is attached before the renderer is built, so frames reach the tracker from
		// the start.
		cameraRenderManager.setFrameCallback(scanner);
		renderer = new ARRenderer(getActivity(), cameraRenderManager, trackingController);

		surfaceView = new GLSurfaceView(getActivity());
		// GLSurfaceView requires the client version and context factory to be set before
		// setRenderer, which throws otherwise.
		surfaceView.setEGLContextClientVersion(2);
		// The same factory as the camera manager, so both get their contexts from one source.
		surfaceView.setEGLContextFactory(contextFactory);
		surfaceView.setRenderer(renderer);
		surfaceView.setOnTouchListener(this);

		FrameLayout view = new FrameLayout(getActivity());
		view.addView(surfaceView);
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The pick takes the touch point as a fraction of the view, scaled by the density.
		PickResult pickResult = renderer.pickAt(ev.getX() / v.getWidth(), ev.getY() / v.getHeight(),
				getResources().getDisplayMetrics().density);
		return onTouch(ev, pickResult);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scanner is enabled before the GL thread resumes.
		scanner.setActive(true);
		surfaceView.onResume();
	}

	@Override
	public void onPause() {
		// GLSurfaceView.onPause stops the render thread first, so the renderer lets go of its
		// surface while nothing draws.
		surfaceView.onPause();
		renderer.releaseSurface();
		super.onPause();
	}

	public TrackingController getTrackingController() {
		return trackingController;
	}

	public CameraRenderManager getCameraRenderManager() {
		// Null until onCreateView has run.
		return cameraRenderManager;
	}
}
