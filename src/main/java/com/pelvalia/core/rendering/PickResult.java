package com.pelvalia.core.rendering;

import com.pelvalia.core.scenegraph.Node;

/**
 * Result of a pick in the scene: the node hit and the touch point on its plane, centred on the
 * node with y up.
 */
public class PickResult {

	public final Node node;
	public final float touchX;
	public final float touchY;

	public PickResult(final Node node, final float touchX, final float touchY) {
		this.node = node;
		this.touchX = touchX;
		this.touchY = touchY;
	}
}
