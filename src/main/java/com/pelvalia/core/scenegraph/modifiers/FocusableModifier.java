/*
 * Allocates a native modifier in the constructor and deletes it on finalization; it has no
 * settings that Java can reach.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class FocusableModifier implements Modifier {
	private long ptr;

	public FocusableModifier() {
		this.ptr = alloc();
	}

	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################
		
	private static native long alloc();
	
	private static native void delete(long ptr);

}
