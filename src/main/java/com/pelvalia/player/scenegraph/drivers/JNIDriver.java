/*
 * Base driver that owns a native object. The constructor allocates it, destroy() releases it on
 * demand and finalization deletes it, while subclasses supply the transform matrix.
 */
package com.pelvalia.player.scenegraph.drivers;

import com.pelvalia.core.scenegraph.drivers.Driver;

public abstract class JNIDriver implements Driver {
	private final native long alloc();
	private final native void destroy(long ptr);
	private final native void delete(long ptr);
	
	private long ptr;
	
	public JNIDriver() {
		ptr = alloc();
	}

	public void destroy() {
		destroy(ptr);
	}
	
	@Override
	protected void finalize() {
		delete(ptr);
	}
	
	protected abstract float[] transform();
}
