/*
 * Native-backed modifier allocated at construction and deleted on finalization; setBrightnessValue
 * forwards its float to native code unchanged, with no range check on the Java side.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class BrightnessModifier implements Modifier {
	private final long ptr;

	public BrightnessModifier() {
		this.ptr = alloc();
	}
	
	@Override
	protected void finalize() {
		BrightnessModifier.delete(this.ptr);
	}
	
	public void setBrightnessValue(final float value) {
		BrightnessModifier.setBrightness(this.ptr, value);
	}

	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setBrightness(long ptr, float brightness);
}
