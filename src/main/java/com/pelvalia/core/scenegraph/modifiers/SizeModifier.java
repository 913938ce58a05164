/*
 * Native-backed modifier allocated at construction and deleted on finalization. setSizeEnabled
 * switches it on or off and setSizeValue passes a size in pixels, each through its own native
 * call.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class SizeModifier implements Modifier {
	private long ptr;

	public SizeModifier() {
		this.ptr =alloc();
	}
	
	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	public void setSizeEnabled(final boolean flag) {
		setEnabled(this.ptr, flag);
	}
	
	public void setSizeValue(final float sizeInPixels) {
		setSize(this.ptr, sizeInPixels);
	}
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setEnabled(long ptr, boolean flag);

	private static native void setSize(long ptr, float sizeInPixels);

}
