/*
 * Allocates a native driver in the constructor and deletes it on finalization; it exposes no
 * settings from Java, so everything it does lives in native code.
 */
package com.pelvalia.core.scenegraph.drivers;

public class TargetSizeDriver implements Driver {
	
	private long ptr;
	
	public TargetSizeDriver() {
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
