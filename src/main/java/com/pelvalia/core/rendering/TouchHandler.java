package com.pelvalia.core.rendering;

import android.view.MotionEvent;

/**
 * Interface for touch-handling for a renderable object.
 * 
 */
public interface TouchHandler {

	/**
	 * Whether this renderable is able to handle touch-events.
	 */
	boolean isTouchSupported();

	/**
	 * Lets this renderable to handle a touch-event. Returns whether the event
	 * was a touch-event for this renderable.
	 */
	boolean handleTouch(MotionEvent event, PickResult result);

	/**
	 * Resets this renderable.
	 */
	void reset();
}
