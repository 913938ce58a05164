/*
 * Runs a native detach of reference image nodes from the renderer's scene, then names the
 * resulting helper nodes after those reference images.
 */
package com.pelvalia.core.scenegraph;

import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.RefImageNode;

public class SceneGraphUtils {

	public static native void clearDetachNode(ARRenderer renderer);

	public static DetachmentResult detach(final ARRenderer renderer,
			final long targetFlags,
			final RefImageNode... refImages) {
		final Node[] nodes = new Node[refImages.length];
		// Each row is replaced by the 16-float transform that getTransform returns.
		final float[][] nodeWorldMatrices = new float[refImages.length][16];

		for (int i = 0; i < refImages.length; i++) {
			nodes[i] = refImages[i];
			nodeWorldMatrices[i] = refImages[i].getTransform();
		}

		final DetachmentResult result = detachWithBestFacingCameraHelper(renderer,
				renderer.getDetachNode(), nodes, nodeWorldMatrices,
				renderer.getCameraNode(), targetFlags);
		// Throws IllegalArgumentException if the native result has a different number of helper
		// nodes than refImages.
		result.registerReferenceNodes(refImages);
		return result;
	}

	private static native DetachmentResult detachWithBestFacingCameraHelper(
			ARRenderer renderer,
			Node detachNode,
			Node[] nodes,
			float[][] nodeWorldMatrices, Node camNode, long targetFlag);
}
