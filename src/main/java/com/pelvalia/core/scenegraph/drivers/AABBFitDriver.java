package com.pelvalia.core.scenegraph.drivers;

public class AABBFitDriver implements Driver {
	
	private long ptr;
	
	/**
	 * The native object is handed in from outside; this class frees it on finalization.
	 */
	private AABBFitDriver(final long ptr) {
		this.ptr = ptr;
	}
	
	@Override
	protected void finalize() {
		AABBFitDriver.delete(this.ptr);
	}

	/**
	 * Set the zoom level of the image.
	 * 
	 * @param zoomLevel new zoom level
	 */
	public void setZoomLevel(final float zoomLevel) {
		// The extra offset is always zero and the flag is always false here.
		setZoom(this.ptr, zoomLevel, 0, false);
	}
	
	/**
	 * Get the current zoom value of the image.
	 */
	public float getZoomValue() {
		return getZoom(this.ptr);
	}	
	
	/**
	 * Sets the panning offset for the image.
	 */
	public void setPanningOffset(final float dx, final float dy) {
		// A zero width and height with a false flag give an offset-only pan.
		setPanningRect(dx, dy, 0, 0, false);
	}

	/**
	 * Sets the panning values for the image. 
	 */
	public void setPanningRect(final float dx, final float dy, final float width, final float height,
			final boolean flag) {
		setPanning(this.ptr, dx, dy, width, height, flag);
	}
	
	/**
	 * Gets the current panning values.
	 */
	public float[] getPanningValues() {
		// The layout of the returned array is set by the native side.
		return getPanning(this.ptr);
	}
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native void delete(long ptr);

	private static native float[] getPanning(long ptr);

	private static native float getZoom(long ptr);

	private static native void setPanning(long ptr, float dx, float dy, float width, float height,
			boolean flag);

	private static native void setZoom(long ptr, float zoom, float offset, boolean flag);

}
