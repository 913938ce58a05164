/*
 * Wraps a native detachment result handle that the native detach call returns, giving access to
 * its fit driver, helper nodes, image nodes and a dimming switch. After creation,
 * registerReferenceNodes maps each reference image name to the helper node at the same index, so
 * getNode can look nodes up by name. The native object is deleted when the wrapper is finalized.
 */
package com.pelvalia.core.scenegraph;

import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.RefImageNode;

import java.util.HashMap;
import java.util.Map;

public class DetachmentResult {
	private final long ptr;
	/**
	 * Keys are reference image names and values are helper nodes; only registerReferenceNodes
	 * fills it.
	 */
	private Map nodesByName = new HashMap();

	/**
	 * No Java code calls this private constructor; instances come back from the native detach call
	 * in SceneGraphUtils.
	 */
	private DetachmentResult(final long ptr) {
		this.ptr = ptr;
	}

	@Override
	protected void finalize() {
		delete(this.ptr);
	}

	public AABBFitDriver getFitDriver() {
		return getAABBFitDriver(this.ptr);
	}

	public JNINode getNode(final String key) {
		return (JNINode) this.nodesByName.get(key);
	}

	void registerReferenceNodes(final RefImageNode... refImageNodes) {
		// The old entries are removed before the count check, so a count mismatch leaves the map
		// empty.
		this.nodesByName.clear();

		// register the new nodes
		final JNINode[] refCenterNodes = listHelperNodes();
		if (refCenterNodes.length != refImageNodes.length) {
			throw new IllegalArgumentException(
					"Mismatch in number of given reference image nodes");
		} else {
			// Pairing is by position: the i-th reference image name maps to the i-th helper node
			// the native result lists.
			for (int i = 0; i < refImageNodes.length; i++) {
				this.nodesByName.put(refImageNodes[i].getRefName(), refCenterNodes[i]);
			}
		}
	}

	public void setImagesDimmed(final boolean flag) {
		DetachmentResult.setImageNodesDimmed(this.ptr, flag);
	}

	public JNINode[] listHelperNodes() {
		return getHelperNodes(this.ptr);
	}

	public JNINode[] listImageNodes() {
		return getImageNodes(this.ptr);
	}

	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native JNINode[] getHelperNodes(long ptr);

	private static native JNINode[] getImageNodes(long ptr);

	private static native void delete(long ptr);

	private static native AABBFitDriver getAABBFitDriver(long ptr);

	private static native void setImageNodesDimmed(long ptr, boolean flag);

}
