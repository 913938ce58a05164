/*
 * Estimates device orientation from sensor events in static state, so every caller shares one
 * estimate. filterAccel and filterMag store vectors. updateRotation turns the raw vectors into a
 * rotation matrix, smooths it as a quaternion and writes outMatrix. integrateGyro accumulates
 * angle increments, and getFusedOrientation consumes them, applying them to the previous fused
 * quaternion and pulling slightly toward the magnetometer quaternion. Read results through
 * getOutMatrix or getFusedOrientation after the corresponding update.
 */
package com.pelvalia.util;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorInterpreter {
    
    /**
     * Zero means no gyroscope event has been seen yet, so the first event only records its time.
     */
    private static long lastTimestamp = 0;
    
    // sensor base values
    private static float[] accelRaw = { 0f, 0f, 0f };
    private static float[] accelFiltered = { 0f, 0f, 0f };
    private static float[] accelPrev = { 0f, 0f, 0f };
    private static float[] magRaw = { 0f, 0f, 0f };
    private static float[] magFiltered = { 0f, 0f, 0f };
    private static float[] magPrev = { 0f, 0f, 0f };
    /**
     * Sixteen elements make SensorManager.getRotationMatrix write a 4x4 matrix.
     */
    private static float[] rotationMatrix = new float[16];
    private static float[] rotationMatrixAlt = new float[16];
    private static float[] outMatrix = new float[16];
    /**
     * Quaternions store w at index 0, which the sign and speed logic in updateRotation relies on.
     */
    private static float[] quatCurrent = { 1, 0, 0, 0 };
    private static float[] quatSmoothed = { 1, 0, 0, 0 };
    /**
     * Angles in radians, accumulated as rate times seconds since the last resetGyro.
     */
    private static float[] gyroIntegral = { 0, 0, 0 };
    private static float gyroElapsed = 0;
    private static double[] orientationAngles = {0, 0, 0, 0};
    private static boolean gyroReady = false;
    
    // sensor fusion temp values
    private static double[] quatFromSensor = {1.0, 0, 0, 0};
    private static float[] remapEuler = {0, 0, 0};
    private static float[] scratchVec = {0, 0, 0};
    private static float[] remapMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static float[] quatMag = { 1, 0, 0, 0 };
    private static float[] quatRemap = { 1, 0, 0, 0 };
    private static float[] quatFused = { 1, 0, 0, 0 };
    private static float[] quatDelta = { 1, 0, 0, 0 };
    private static float[] quatTemp = { 1, 0, 0, 0 };
    private static float[] fusedMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static float[] identityMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static float[] zeroVec = { 0, 0, 0 };
    private static float[] quatIdentity = {1, 0, 0, 0};
    private static float[] quatIdentity2 = {1, 0, 0, 0};
    
    // lower bound of the interpolation speed
    private static final float MIN_UPDATE_SPEED = 0.0002f;
    
    // gyro contribution to fused output
    private static final float GYRO_CONTRIBUTION = 0.995f;
    
    // update current rotation
    public static void updateRotation() {
        // get rotation matrix from accelerometer and magnetic field vector
        SensorManager.getRotationMatrix(rotationMatrix, null, accelRaw, magRaw);
        SensorManager.getRotationMatrix(rotationMatrixAlt, null, accelFiltered, magFiltered);
       
        // transform current orientation to quaternion
        AngleUtils.transfMatrixToQuat(rotationMatrix, quatCurrent);

        // truncate quaternion sign
        if (quatCurrent[0] < 0.f) {
            // q and -q are the same rotation. Forcing w to be non-negative keeps the blend with
            // quatSmoothed from cancelling out or taking the long way round.
            for (int i = 0; i < 4; ++i) {
                quatCurrent[i] = -quatCurrent[i];
            }
        }

        // compute speed of interpolation
        float speed;
        // speed is four times the change in w, clamped to [MIN_UPDATE_SPEED, 1]. Smoothed w 0.9
        // against current w 0.8 gives 0.4: 60% old plus 40% new. A change of 0.25 or more jumps
        // straight to the new value.
        if (quatSmoothed[0] > quatCurrent[0]) {
            speed = 4 * (quatSmoothed[0] - quatCurrent[0]);
        }
        else {
            speed = 4 * (quatCurrent[0] - quatSmoothed[0]);
        }
        speed = Math.min(1.f, speed);
        // The lower bound keeps tiny differences converging: a w change of 0.00001 would give
        // 0.00004, which is raised to 0.0002.
        speed = Math.max(MIN_UPDATE_SPEED, speed);
        
        // update current rotation with interpolation
        for (int i = 0; i < 4; ++i) {
            // A linear blend of unit quaternions is shorter than unit length, so it is normalized
            // next.
            quatSmoothed[i] =
                    quatSmoothed[i] * (1.f - speed) + quatCurrent[i] * speed;
        }

        // normalize quaternion
        Quaternion.normalizeQuaternion(quatSmoothed);

        // transform quaternion to matrix
        AngleUtils.quatToTransfMatrix(quatSmoothed, outMatrix);
    }
    
    // filter accel values
    public static void filterAccel(SensorEvent e) {
        // get current values from sensor
        System.arraycopy(e.values, 0, accelRaw, 0, accelRaw.length);

        // apply filtering
        for (int i = 0; i < 3; ++i) {
            // Low-pass blend of 0.666 new and 0.334 previous. Raw 9.0 with previous 6.0 gives
            // 5.994 + 2.004 = 7.998.
            accelFiltered[i] = accelRaw[i] * 0.666f + (1.f - 0.666f) * accelPrev[i];
        }
        accelPrev = accelFiltered;
    }
    
    // convert euler to transform matrix
    private static void toTransformMatrix(float[] eulerAng,
            float[] transfMatrix) {
        // Rotates the caller's array in place, (a, b, c) to (b, c, a), before the native call with
        // axis order 2, 0, 1.
        float temp = eulerAng[0];
        eulerAng[0] = eulerAng[1];
        eulerAng[1] = eulerAng[2];
        eulerAng[2] = temp;
        
        AngleUtils.eulerToTransformationMatrix(eulerAng,
                2,
                0,
                1,
                true,
                true,
                false,
                transfMatrix);
    }
    
    // return the current rotation matrix
    public static float[] getOutMatrix(float[] outVector) {
        // Copies into the caller's buffer, which must hold 16 floats, or returns a clone so the
        // internal matrix is not exposed.
        if (null != outVector) {
            System.arraycopy(outMatrix, 0, outVector, 0, outMatrix.length);
            return outVector;
        }
        return outMatrix.clone();
    }
    
    /**
     * lastTimestamp is kept, so the next interval is still measured from the latest gyroscope
     * event.
     */
    public static void resetGyro() {
        gyroElapsed = 0;
        gyroIntegral[0] = 0;
        gyroIntegral[1] = 0;
        gyroIntegral[2] = 0;
    }
    
    // filter mag values
    public static void filterMag(SensorEvent e) {
        // get current values from sensor
        System.arraycopy(e.values, 0, magRaw, 0, magRaw.length);

        for (int i = 0; i < 3; ++i) {
            magFiltered[i] = magRaw[i] * 0.666f + (1.f - 0.666f) * magPrev[i];
        }
        magPrev = magFiltered;
    }

    // apply sensor fusion, get output matrix
    public static float[] getFusedOrientation(float[] outVector) {
        // apply sensor fusion (matrix -> quaternion -> blend -> matrix)
        // convert angle to transform matrix and then to quaternion
        System.arraycopy(gyroIntegral, 0, remapEuler, 0, gyroIntegral.length);
        // Together with toTransformMatrix, this turns integral (x, y, z) into (-x, y, -z). (0.1,
        // 0.2, 0.3) becomes (-0.3, -0.1, 0.2) here, then (-0.1, 0.2, -0.3).
        float temp = remapEuler[0];
        float temp1 = remapEuler[1];
        remapEuler[0] = -remapEuler[2];
        remapEuler[1] = -temp;
        remapEuler[2] = temp1;
        toTransformMatrix(remapEuler, remapMatrix);
        AngleUtils.transfMatrixToQuat(remapMatrix, quatRemap);
        
        // get current magnetometer orientation
        AngleUtils.transfMatrixToQuat(getRotationMatrix(), quatMag);
        
        // apply gyro rotation to the previous fused orientation
        Quaternion.multiplyQuaternions(quatFused, quatRemap, quatDelta);
        Quaternion.normalizeQuaternion(quatDelta);
        
        // truncate quaternion sign
        float dot = quatDelta[0] * quatMag[0]
                + quatDelta[1] * quatMag[1]
                + quatDelta[2] * quatMag[2]
                + quatDelta[3] * quatMag[3];
        // When the dot product is negative, flipping quatDelta puts both quaternions in the same
        // hemisphere, so the blend below moves toward quatMag rather than away.
        if (dot < 0) {
            for (int i = 0; i < 4; i++)
                quatDelta[i] = -quatDelta[i];
        }
        
        // average with magnetometer
        for (int i = 0; i < 4; i++) {
            // Weights of 99.5% gyroscope and 0.5% magnetometer: w 1.0 against 0.9 gives 0.995 +
            // 0.0045 = 0.9995 before normalizing, so drift is corrected slowly.
            quatFused[i] = quatDelta[i] * GYRO_CONTRIBUTION + 
                    (1-GYRO_CONTRIBUTION) * quatMag[i];
        }
        Quaternion.normalizeQuaternion(quatFused);
        
        // reset gyro
        resetGyro();
        
        // transform to matrix
        AngleUtils.quatToTransfMatrix(quatFused, fusedMatrix);

        // return matrix
        if (null != outVector) {
            System.arraycopy(fusedMatrix, 0, outVector, 0, fusedMatrix.length);
            return outVector;
        }
        return fusedMatrix.clone();
    }
    
    // integrate gyro values
    public static void integrateGyro(SensorEvent e) {
        
        // integrate
        if (lastTimestamp != 0) {
            // Timestamps are nanoseconds. Events 20 ms apart at 0.5 rad/s add 0.01 rad.
            final float dT = (e.timestamp - lastTimestamp) * 0.000000001f;
            gyroIntegral[0] += e.values[0] * dT;
            gyroIntegral[1] += e.values[1] * dT;
            gyroIntegral[2] += e.values[2] * dT;
            gyroElapsed += dT;
        }
        
        lastTimestamp = e.timestamp;
    }
    
    /**
     * Returns the internal array itself, not a copy.
     */
    private static float[] getRotationMatrix() {
        return rotationMatrix;
    }
    
    // log the current light level
    public static void logLightLevel(SensorEvent e) {
        Log.d("SensorInterpreter", "LIGHT LEVEL = " + e.values[0]);
    }

}
