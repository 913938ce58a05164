/*
 * Places a POI node by combining its keyframe transform with its active animations and sending the
 * resulting translation, rotation and scale matrices to a native object. Event methods turn
 * animations on the POI on or off by index. update() reads the active animations each time it
 * runs, so an event changes placement only on the next update. The native object is allocated in
 * the constructor, and is released by destroy() or deleted on finalization.
 */
package com.pelvalia.player.scenegraph.drivers;

import android.opengl.Matrix;

import com.pelvalia.core.animation.Animation;
import com.pelvalia.core.animation.Transformation;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.data.POI;
import com.pelvalia.player.scenegraph.POINode;

public class LegacyPOIDriver implements Driver {
	private long ptr;
	private float[] translation;
	private float[] rotation;
	private float[] scale;
	private POINode poiNode;
	private Transformation transformationState;
	
	private final native long alloc();
	private final native void destroy(long ptr);
	private final native void delete(long ptr);
	private final native void setPOITransformation(long ptr, float[] translation, float[] rotation, float[] scale, int anchor);
	
	
	public LegacyPOIDriver(POINode poiNode) {
		translation = new float[16];
		rotation = new float[16];
		scale = new float[16];
		
		ptr = alloc();
		this.poiNode = poiNode;
		transformationState = new Transformation();
	}
	
	public void destroy() {
		destroy(ptr);
	}
	
	@Override
	protected void finalize() {
		delete(ptr);
	}
	

	/**
	 * Events map to animation indexes as follows: create 0, update 1, delete 2, focus 3 and click
	 * 4.
	 */
	public void onClick() {
		poiNode.getPoi().animations.activate(4);
	}

	public void onCreate() {
		poiNode.getPoi().animations.activate(0);
	}

	public void onDelete() {
		poiNode.getPoi().animations.activate(2);
	}

	public void onFocus() {
		poiNode.getPoi().animations.activate(3);
		
	}

	/**
	 * Turns off the same index 3 that onFocus turns on, ending the focus animation.
	 */
	public void onUnFocus() {
		poiNode.getPoi().animations.deactivate(3);
	}
	
	public void onUpdate() {
		poiNode.getPoi().animations.activate(1);
	}

	/**
	 * Rebuilds the transformation from scratch on every call, so nothing carries over between
	 * frames. It resets the state, applies the keyframe translation, the optional rotation and the
	 * uniform scale, then lets each active animation add on top.
	 */
	protected void update() {
		transformationState.reset();

		// reset matrices
		Matrix.setIdentityM(translation, 0);
        Matrix.setIdentityM(rotation, 0);
        Matrix.setIdentityM(scale, 0);

        POI poi = poiNode.getPoi();

        // evaluate keyframe
        if (poi.transform!=null) {
        	float[] position =  poi.transform.translation;
        	transformationState.translateBy(position[0], position[1], position[2]);
        	// A zero angle skips the rotation, so the axis is never read in that case.
        	if (poi.transform.angle!=0) {
        		transformationState.rotateBy(poi.transform.angle, poi.transform.axis[0], poi.transform.axis[1], poi.transform.axis[2]);
        	}
        	transformationState.scaleBy(poi.transform.scale, poi.transform.scale, poi.transform.scale);
        }

        // evaluate animations
		for (Animation anim : poi.animations.getActiveAnimations()) {
			anim.apply(transformationState);
    	}

        // animation is completed. turn this off
        if (poi.animations.isDeleteFinished()) {
    		// Once the delete animation has finished, the node is disabled, but the matrices are
    		// still sent for this call.
    		poiNode.setEnabled(false);
    	}
        
		setPOITransformation(ptr, transformationState.getTranslationMatrix(), transformationState.getRotationMatrix(), transformationState.getScaleMatrix(), poi.anchor);

	}

}
