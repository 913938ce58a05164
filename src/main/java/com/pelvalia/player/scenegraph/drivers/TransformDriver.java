/*
 * Driver whose transform is the orientation sensor's base matrix, read from the sensor field on
 * each call.
 */
package com.pelvalia.player.scenegraph.drivers;

import com.pelvalia.util.OrientationSensor;

public class TransformDriver extends JNIDriver {

	private OrientationSensor sensor;

	public TransformDriver(OrientationSensor sensor) {
		super();
		this.sensor = sensor;
	}

	@Override
	protected float[] transform() {
		return sensor.baseMatrix;
	}



}
