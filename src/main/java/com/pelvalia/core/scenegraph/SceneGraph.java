package com.pelvalia.core.scenegraph;

/**
 * Java handle of the native scene graph owned by the renderer; nodes are linked into it under a
 * parent node.
 */
public class SceneGraph {

	/**
	 * The pointer to the native scene graph.
	 */
	private final long ptr;

	/**
	 * Only instantiated by JNI.
	 */
	private SceneGraph(final long ptr) {
		this.ptr = ptr;
	}

	/**
	 * Links child under parent in the native graph this handle points to; both nodes cross to
	 * native code as Java objects.
	 */
	public void addNode(final Node parent, final Node child) {
		addNode(this.ptr, parent, child);
	}

	/**
	 * Unlinks the node from the same native graph.
	 */
	public void removeNode(final Node node) {
		removeNode(this.ptr, node);
	}

	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native void addNode(long ptr, Node parent, Node child);

	private static native void removeNode(long ptr, Node node);

}
