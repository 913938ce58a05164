package com.pelvalia.util;

import android.os.Looper;

/**
 * <p>
 * Runs the processing of the sensor values in a separate thread and gives it a looper, so the sensor handler can be
 * created on it.
 * </p>
 */
class SensorLooperThread extends Thread {

    /**
     * The thread sets owner.sensorHandler once its looper is ready.
     */
    final OrientationSensor owner;

    SensorLooperThread(final OrientationSensor orientationSensor, final String threadName) {
        super(threadName);
        owner = orientationSensor;
    }

    /**
     * <p>
     * Prepares the looper, installs the sensor handler and runs the loop.
     * </p>
     *
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Must come before the handler is created, because a Handler binds to the looper of the
        // thread that creates it.
        Looper.prepare();

        // Handler that receives new sensor values via the SensorListener callback
        owner.sensorHandler = new SensorEventHandler(owner);

        // Run the Looper loop of this thread
        Looper.loop();
    }

}
