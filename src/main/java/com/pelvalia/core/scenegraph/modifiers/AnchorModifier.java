/*
 * Native-backed modifier allocated at construction and freed on finalization, set up through a
 * target size and two on/off switches, each forwarded straight to the native object.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class AnchorModifier implements Modifier {
	private long ptr;
	
	public AnchorModifier() {
		this.ptr = alloc();
	}
	
	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	/**
	 * Reads the width from size[0] and the height from size[1]; a shorter array throws
	 * ArrayIndexOutOfBoundsException and any extra elements are ignored.
	 */
	public void setTargetSizeFromArray(final float[] size) {
		setTargetSize(this.ptr, size[0], size[1]);
	}

	public void setStickUpFlatEnabled(final boolean flag) {
		setStickUpFlatThings(this.ptr, flag);
	}
	
	public void setClampSizeOnScreenEnabled(final boolean flag) {
		setClampSizeOnScreen(this.ptr, flag);
	}
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setClampSizeOnScreen(long ptr, boolean flag);

	private static native void setStickUpFlatThings(long ptr, boolean flag);

	private static native void setTargetSize(long ptr, float width, float height);

}
