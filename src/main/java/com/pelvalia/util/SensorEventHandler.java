package com.pelvalia.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

class SensorEventHandler extends Handler {
    private final OrientationSensor owner;

    SensorEventHandler(OrientationSensor owner) {
        this.owner = owner;
    }
    
    // handle sensor events
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // The message object must be a SensorEvent; any other payload throws ClassCastException
        // here.
        SensorEvent e = (SensorEvent) msg.obj;
        
        // used to determine if rotation is ready to be updated
        owner.isReady = false;
        
        // Only accelerometer and magnetometer events set the ready flag. Gyroscope and light
        // events leave the rotation unrecomputed, but the output matrices are still rebuilt from
        // the last state.
        switch (e.sensor.getType()) {
        // update accel values for rotation
        case Sensor.TYPE_ACCELEROMETER:
            SensorInterpreter.filterAccel(e);
            owner.isReady = true;
            break;
            
        // update mag values for rotation
        case Sensor.TYPE_MAGNETIC_FIELD:
            SensorInterpreter.filterMag(e);
            owner.isReady = true;
            break;
            
        // integrate gyro values for calculating rotation
        case Sensor.TYPE_GYROSCOPE:
            // On this device the gyro reports degrees, so it is converted to radians before
            // integration. The event's own values array is overwritten.
            if (DeviceQuirks.isLgeStar) {
                // update quirks devices
                e.values[0] = (float) Math.toRadians(e.values[0]);
                e.values[1] = (float) Math.toRadians(e.values[1]);
                e.values[2] = (float) Math.toRadians(e.values[2]);
            }
            SensorInterpreter.integrateGyro(e);
            break;
            
        case Sensor.TYPE_LIGHT:
            // light values aren't used by layar app but it can be logged
            SensorInterpreter.logLightLevel(e);
            break;
        }
        
        if (owner.isReady) {
            SensorInterpreter.updateRotation();
        }
        
        // use the fused orientation when a gyroscope is present
        float[] rotation = owner.hasGyroscope
                ? SensorInterpreter.getFusedOrientation(owner.orientationMatrix)
                : SensorInterpreter.getOutMatrix(owner.orientationMatrix);
        
        // copy into the rotation matrix
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X,
                SensorManager.AXIS_Y, owner.rotationMatrix);
        
        /** Matrix management code for AR stuff */

        // combining the declination: Rotation * composite matrix
        Matrix.multiplyMM(owner.baseMatrix, 0, owner.rotationMatrix, 0, owner.declinationMatrix, 0);

        // convert sensor screen coordinate system to HUD coordinate system
        SensorManager.remapCoordinateSystem(owner.baseMatrix, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, owner.tempMatrix);

        // extract Euler angles
        SensorManager.getOrientation(owner.tempMatrix, owner.eulerAngles);

        // convert from radians to degrees (Azimuth: [-180; +180],
        // Pitch: [-90;+90], Roll: [-180; +180])
        owner.rawValueX = owner.toDegrees(owner.eulerAngles[0]);
        // Per the range above, pitch runs from -90 to +90, while yaw and roll each span the full
        // circle.
        owner.rawValueY = owner.toDegrees(owner.eulerAngles[1]);
        owner.rawValueZ = owner.toDegrees(owner.eulerAngles[2]);

        // Handle rotation of the screen. Screen rotation is used to update
        // the rotation matrix according to the rotation of the screen.
        owner.updateScreenRotation(owner.rawValueY, owner.rawValueZ);

        // notify rotation listeners
        owner.notifyRotationListeners(owner.baseMatrix);
    }
}
