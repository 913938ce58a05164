/*
 * Shows an Android View as a texture on a native object. The view is created and drawn on the UI
 * thread through runnables posted to uiHandler, into a bitmap of the given pixel size. preRender
 * uploads that bitmap when newFrameDrawn is set and then posts the next draw, so each upload
 * schedules one more repaint. Subclasses supply createView and start the cycle through
 * initializeView. Touch is never handled.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.rendering.ManagedRenderable;

public abstract class ViewRenderable implements ManagedRenderable {

	private static final String TAG = ViewRenderable.class.getSimpleName();

	private long ptr;

	private Bitmap bitmap;
	Canvas canvas;
	Handler uiHandler;
	View view;
	protected int pixelWidth;
	protected int pixelHeight;
	Context context;
	/**
	 * Written on the UI thread and read and cleared in preRender, hence volatile.
	 */
	volatile boolean newFrameDrawn;
	private boolean textureReady;
	Paint paint;

	private Runnable drawRunnable = new ViewDrawer(this);

	public ViewRenderable(Context context, Handler uiHandler, int pixelWidth, int pixelHeight,
			GenericShaderManager shaderManager, TouchHandler closeButton) {
		ptr = alloc(shaderManager, closeButton);
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		// The float cast avoids integer division; for example, 512 by 256 gives an aspect ratio of
		// 2.0.
		setAspectRatio(ptr, pixelWidth / ((float) pixelHeight));
		bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		this.context = context;
		this.uiHandler = uiHandler;
	}

	private native long alloc(GenericShaderManager shaderManager, TouchHandler closeButton);

	private native void updateTexture(long ptr, Bitmap bitmap);

	private native void setAspectRatio(long ptr, float ratio);

	@Override
	protected void finalize() {
		delete(ptr);
	}

	private native void delete(long ptr);

	@Override
	public void reset() {
		reset(ptr);
	}

	private native void reset(long ptr);

	@Override
	public boolean isTouchSupported() {
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}

	protected void initializeView() {
		// The handler runs these two posts in order, so the view exists and is laid out before the
		// first draw runs.
		uiHandler.post(new ViewInitializer(this));
		uiHandler.post(drawRunnable);
	}

	protected abstract View createView(Context context);

	@Override
	public void destroy() {
		destroy(ptr);
	}

	private native void destroy(long ptr);

	protected boolean preRender() {
		// Returns false until the first upload; after that it stays true even on frames with no
		// new bitmap.
		if (newFrameDrawn) {
			updateTexture(ptr, bitmap);
			newFrameDrawn = false;
			textureReady = true;
			uiHandler.post(drawRunnable);
		}
		return textureReady;
	}

	protected void visibilityChanged(boolean visible) {}

	protected void forceDraw() {
		// Posts an extra draw beside the one queued by preRender, so two repaints can wait in the
		// queue together.
		uiHandler.post(drawRunnable);
	}

}
