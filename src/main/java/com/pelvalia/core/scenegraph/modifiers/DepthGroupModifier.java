/*
 * Native-backed modifier whose z-order goes to alloc once at construction. There is no setter, so
 * a different order needs a new modifier. The native object is deleted on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class DepthGroupModifier implements Modifier {
	private long ptr;

	public DepthGroupModifier(final int zOrder) {
		this.ptr = alloc(zOrder);
	}
	
	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc(int zOrder);

	private static native void delete(long ptr);
}
