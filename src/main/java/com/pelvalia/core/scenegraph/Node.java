package com.pelvalia.core.scenegraph;

/**
 * A node of the native scene graph.
 */
public interface Node {

	/**
	 * Resets the renderables this node holds.
	 */
	void resetRenderables();
}
