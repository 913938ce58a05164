package com.pelvalia.core.rendering.opengl.shaders;

/**
 * Handle of the renderer's native shader manager, which the native renderables draw with.
 */
public class GenericShaderManager {

	/**
	 * The pointer to the native shader manager.
	 */
	private final long ptr;

	/**
	 * Only instantiated by JNI.
	 */
	private GenericShaderManager(final long ptr) {
		// The value means nothing to Java; it is only handed back to native code.
		this.ptr = ptr;
	}
}
