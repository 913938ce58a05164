package com.pelvalia.core.rendering;

import android.view.MotionEvent;

/**
 * Base class for renderable objects backed by a native object.
 * 
 */
public class AbstractRenderable implements TouchHandler {

	/**
	 * The pointer to the native renderable object.
	 */
	private long ptr;

	/**
	 * Only instantiated by JNI.
	 */
	private AbstractRenderable(final long ptr) {
		// The native side owns this pointer; this object only borrows it until finalization.
		this.ptr = ptr;
	}

	@Override
	protected void finalize() {
		// Frees the native object when the wrapper is collected, so the pointer must not be used
		// elsewhere after that.
		delete(this.ptr);
	}

	private native void reset(long ptr);

	private native void delete(long ptr);

	/*
	 * Default implementation: touch is not supported.
	 */

	@Override
	public boolean handleTouch(final MotionEvent motionEvent,
			final PickResult pickResult) {
		return false;
	}

	@Override
	public boolean isTouchSupported() {
		return false;
	}

	@Override
	public void reset() {
		reset(this.ptr);
	}
}
