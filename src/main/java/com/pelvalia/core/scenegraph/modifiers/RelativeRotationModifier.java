/*
 * Native-backed modifier allocated at construction and deleted on finalization, with a single
 * boolean switch, setRelativeRotationEnabled, forwarded straight to the native object.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class RelativeRotationModifier implements Modifier {
	private long ptr;

	public RelativeRotationModifier() {
		this.ptr = alloc();
	}

	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	public void setRelativeRotationEnabled(final boolean flag) {
		setRelativeRotation(this.ptr, flag);
	}
	
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################
	
	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setRelativeRotation(long ptr, boolean flag);

}
