/*
 * Holds a transform matrix in a native driver that is allocated at construction and deleted on
 * finalization; the setter and getter pass the float array straight through to native code.
 */
package com.pelvalia.core.scenegraph.drivers;

public class ConstantDriver implements Driver {

	private final long ptr;

	public ConstantDriver() {
		this.ptr = alloc();
	}
	
	@Override
	protected void finalize() {
		ConstantDriver.delete(this.ptr);
	}

	public void setTransformMatrix(final float[] matrix) {
		setTransform(this.ptr, matrix);
	}
	
	public float[] getTransformMatrix() {
		return getTransform(this.ptr);
	}
	
	private static native long alloc();

	private static native float[] getTransform(long ptr);

	private static native void delete(long ptr);

	private static native void setTransform(long ptr, float[] transform);

}
