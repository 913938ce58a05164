/*
 * Wraps a reference image as a scene-graph node that starts disabled. A single constant driver
 * sets its placement, and anchor, opacity and depth-group modifiers shape how it looks. The
 * transform, anchor and opacity setters pass their values to the driver and modifiers built in the
 * constructor. The ready flag is only stored and returned.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.AnchorModifier;
import com.pelvalia.core.scenegraph.modifiers.DepthGroupModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;

public class RefImageNode extends JNINode {

	private String refName;
	private String source;
	private ConstantDriver constantDriver;
	private AnchorModifier anchorModifier;
	private OpacityModifier opacityModifier;
	private boolean ready;


	
	public RefImageNode(String refName, String source) {
		this.refName = refName;
		this.source = source;
		
		constantDriver = new ConstantDriver();
		anchorModifier = new AnchorModifier();
		opacityModifier = new OpacityModifier();
		setDrivers(new Driver[] { constantDriver });
		
		// OR-ing the name's hash into 1 always sets the lowest bit, so the id is odd; a hash of 4
		// gives 5, and a hash of 7 stays 7.
		int groupId = 1;
		if (refName != null) {
			// this should make some id that is not 0, and not constantly changing
			groupId |= refName.hashCode();
		}
		
		setModifiers(new Modifier[] { anchorModifier, opacityModifier, new DepthGroupModifier(groupId) });
		setLabel("refimage:" + refName);
		setEnabled(false);
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public void setAnchorPosition(float[] pos) {
		// Needs at least two values, and skips the update when either is negative; NaN passes,
		// since comparisons with NaN are false.
		if (!(pos[0] < 0) && !(pos[1] < 0))
			anchorModifier.setTargetSizeFromArray(pos);
	}

	public void setTransform(float[] mat) {
		constantDriver.setTransformMatrix(mat);
	}
	
	public float[] getTransform() {
		return constantDriver.getTransformMatrix();
	}
	
	public String getRefName() {
		return refName;
	}
	
	public void setOpacity(float opacity) {
		opacityModifier.setOpacityValue(opacity);
	}
	
	public boolean isReady() {
		return ready;
	}
}
