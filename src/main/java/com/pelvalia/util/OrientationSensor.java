/*
 * Keeps one shared listener for accelerometer, magnetic-field and, when present, gyroscope events,
 * and hands each event to sensorHandler on a looper thread started by start(). It also turns
 * inclination and heading angles into a screen rotation with hysteresis, reporting changes through
 * orientationHandler, and keeps a declination matrix built from the current location. start() must
 * run before any events are processed. stop() unregisters the sensors and ends the looper so that
 * start() can run again.
 */
package com.pelvalia.util;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.pelvalia.ui.ProgressListener;
import com.pelvalia.ui.ProgressProvider;
import com.pelvalia.util.location.LocationTracker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrientationSensor implements SensorEventListener, ProgressProvider {
    /**
     * Created by the first getInstance call, whose context supplies the SensorManager, and
     * returned to every later caller.
     */
    private static OrientationSensor instance;
    private final SensorManager sensorManager;
    /**
     * Checked once in the constructor; start() registers the gyroscope only when this is true.
     */
    boolean hasGyroscope;
    boolean isReady = false;

    float rawValueZ;
    float rawValueY;
    float rawValueX;

    /** The listeners to the sensor state */
    final HashSet<ProgressListener> listeners = new HashSet<ProgressListener>();

    /**
     * Holds one of the Surface rotation constants and starts at ROTATION_0; getProgress reports it
     * as the progress value, not as a fraction of work done.
     */
    int screenRotation = Surface.ROTATION_0;

    /************************* Matrixes *******************************/
    final float[] rotationMatrix = new float[16];
    /**
     * Identity until updateDeclination fills its upper-left block; it stays identity if start()
     * finds no location.
     */
    final float[] declinationMatrix = new float[16];
    public final float[] baseMatrix = new float[16];
    final float[] tempMatrix = new float[16];

    final float[] eulerAngles = new float[3];
    private static final String TAG = OrientationSensor.class.getSimpleName();
    private final Set<MatrixListener> rotationListeners = new HashSet<MatrixListener>();
    float[] orientationMatrix = new float[16];
    private final ListenerNotifier orientationHandler = new ListenerNotifier(this);
    private boolean started;
    /**
     * Assigned on the looper thread by SensorLooperThread.run and read on the sensor callback
     * thread; null before that thread has run and after stop().
     */
    SensorEventHandler sensorHandler = null;

    private OrientationSensor(final Context context) {
        Matrix.setIdentityM(declinationMatrix, 0);
        Matrix.setIdentityM(baseMatrix, 0);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasGyroscope = hasGyroscopeSensor();
    }

    float toDegrees(final float radianAngle) {
        return (float) Math.toDegrees(radianAngle);
    }

    public static OrientationSensor getInstance(final Context context) {
        if (instance == null) {
            instance = new OrientationSensor(context);
        }
        return instance;
    }

    /**
     * Updates and tracks the current screen rotation. The screen rotation status is updated only while the
     * inclination angle is at most 45 degrees. Listeners are notified only when the rotation changes.
     *
     * @param inclinationAngle
     *                the Inclination angle.
     * @param headingAngle
     *                the Heading angle.
     */
    final void updateScreenRotation(final float inclinationAngle, final float headingAngle) {
        // Outside the tracked range of pitch: keep the previous state.
        if (inclinationAngle > 45.f) {
            return;
        }

        // Brings the heading into -180..180, so 270 becomes -90 and -200 becomes 160.
        float normalizedHeading = headingAngle;
        while (normalizedHeading > 180f) {
            normalizedHeading -= 360f;
        }
        while (normalizedHeading < -180f) {
            normalizedHeading += 360f;
        }

        final int lastScreenRotation = screenRotation;
        // Each state has its own thresholds, which gives hysteresis. From ROTATION_0 a heading of
        // 80 switches to ROTATION_90. A later heading of 30 keeps ROTATION_90, because leaving it
        // for ROTATION_0 needs a heading below 15.
        switch (screenRotation) {
        case Surface.ROTATION_0:
            if ((normalizedHeading > 75) && (normalizedHeading < 105)) {
                screenRotation = Surface.ROTATION_90;
            } else if ((normalizedHeading < -75) && (normalizedHeading > -105)) {
                screenRotation = Surface.ROTATION_270;
            }
            break;
        case Surface.ROTATION_90:
            // From ROTATION_90, headings in (-135, -45) go to ROTATION_270, those from -45 up to
            // 15 go to ROTATION_0, and all others keep ROTATION_90.
            if (normalizedHeading < -45) {
                if (normalizedHeading > -135) {
                    screenRotation = Surface.ROTATION_270;
                }
            } else if (normalizedHeading < 15) {
                screenRotation = Surface.ROTATION_0;
            }
            break;
        case Surface.ROTATION_270:
            if (normalizedHeading > 45) {
                // From 270, headings above 135 keep the rotation where it is.
                if (normalizedHeading < 135) {
                    screenRotation = Surface.ROTATION_90;
                }
            } else if (normalizedHeading > -15) {
                screenRotation = Surface.ROTATION_0;
            }
            break;
        // Any other value, such as ROTATION_180, is left as it is by this method.
        default:
            break;
        }
        // Notify the listeners only if needed...
        if (lastScreenRotation != screenRotation) {
            // 1: orientation changed
            orientationHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Make sure we recompute magnetic declination according to given location.
     *
     * @param location
     *                the location
     */
    private void updateDeclination(final Location location) {
        // Declination depends on position and date, so it is computed for the location's
        // coordinates and altitude at the current time.
        final GeomagneticField geoMagField = new GeomagneticField((float) location.getLatitude(), (float) location
                .getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
        // The matrix turns true bearings into magnetic ones (east declination is positive), the
        // frame of the sensors' rotation matrix it is multiplied with in GL (column-major) order.
        // Only the upper-left 2x2 block is set, which rotates about the z axis.
        final float radDeclination = (float) Math.toRadians(geoMagField.getDeclination());
        // A declination of 10 degrees gives about 0.985 at [0] and [5], 0.174 at [1] and -0.174 at
        // [4].
        declinationMatrix[0] = (float) Math.cos(radDeclination);
        declinationMatrix[1] = (float) Math.sin(radDeclination);
        declinationMatrix[4] = (float) -Math.sin(radDeclination);
        declinationMatrix[5] = (float) Math.cos(radDeclination);
    }

    private boolean hasGyroscopeSensor() {
        final List<Sensor> gyroscopeSensor = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        // A null sensor list and an empty one both mean no gyroscope.
        return (gyroscopeSensor != null) && !gyroscopeSensor.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getProgress() {
        return screenRotation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addProgressListener(final ProgressListener listener) {
        // Additions and removals lock on the set itself; a listener added twice is kept once, as
        // in any HashSet.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void addRotationListener(final MatrixListener listener) {
        synchronized (rotationListeners) {
            rotationListeners.add(listener);
        }
    }

    public void removeRotationListener(final MatrixListener listener) {
        synchronized (rotationListeners) {
            rotationListeners.remove(listener);
        }
    }

    public void notifyRotationListeners(final float[] newRotationMatrix) {
        synchronized (rotationListeners) {
            // The lock is held while callbacks run, so a listener must not add or remove rotation
            // listeners from inside onMatrixChanged. The same array goes to every listener without
            // being copied.
            for (final MatrixListener listener : rotationListeners) {
                listener.onMatrixChanged(newRotationMatrix);
            }
        }
    }

    public void start() {
        // A second start() while started does nothing, so repeated calls create no extra thread or
        // registrations.
        if (!started) {
            // The thread creates sensorHandler asynchronously; events that arrive before it exists
            // are dropped by onSensorChanged.
            final Thread calculationThread = new SensorLooperThread(this, "SensorCalculationThread");
            calculationThread.start();

            sensorManager
                    .registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_GAME);
            if (hasGyroscope) {
                // A NullPointerException from this registration is ignored, so start() goes on
                // without gyroscope events.
                try {
                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            SensorManager.SENSOR_DELAY_GAME);
                } catch (final NullPointerException e) {
                }
            }
            AppEnvironment.requireInstance().getLocationHelper();
            final Location location = LocationTracker.getCurrentLocation();
            if (location != null) {
                // Without a location the declination matrix keeps its previous contents, which is
                // identity on the first start.
                updateDeclination(location);
            } else {
                Log.e(TAG, "Location not know. Cannot calculate magnetic declination heading");
            }
            started = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeProgressListener(final ProgressListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void stop() {
        // Unregisters this listener from every sensor at once, then quits the looper so the
        // calculation thread's loop returns.
        sensorManager.unregisterListener(this);
        if (sensorHandler != null) {
            sensorHandler.getLooper().quit();
            // Cleared so onSensorChanged stops posting to the quit looper; a later start() creates
            // a new thread and handler.
            sensorHandler = null;
        }
        started = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // Nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (sensorHandler != null) {
            // 1: new sensor values
            final Message message = sensorHandler.obtainMessage(1, event);
            sensorHandler.sendMessage(message);
        }
    }
}
