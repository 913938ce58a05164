/*
 * Native-backed modifier allocated at construction and deleted on finalization; setOpacityValue
 * forwards its float unchanged, because no clamping happens in Java.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class OpacityModifier implements Modifier {
	private long ptr;

	public OpacityModifier() {
		this.ptr = alloc();
	}

	@Override
	protected void finalize() {
		delete(this.ptr);
	}

	public void setOpacityValue(final float opacity) {
		setOpacity(this.ptr, opacity);
	}
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setOpacity(long ptr, float opacity);

}
