/*
 * Base for single-value animations: start records a start time pushed back by delay, and apply
 * turns elapsed wall-clock time into a value between fromValue and toValue, which a subclass
 * writes into a Transformation. The value comes from clampTime and then the interpolator. A
 * persisting animation keeps applying its end value after it stops or is reset. Subclasses may
 * recompute from, to and axis from two POIs in prepare.
 */
package com.pelvalia.core.animation;

import android.view.animation.Interpolator;

import com.pelvalia.data.POI;

public abstract class Animation implements Cloneable {

    protected float fromValue;
    protected float toValue;
    protected Vector3 axis = new Vector3(0, 0, 1);

    protected boolean persist;

    protected String type;
    protected String interpolationName;
    protected float interpolationParam;

    protected boolean repeat;
    protected long duration;
    protected long delay;

    protected long startTime;
    protected Interpolator interpolator;
    protected boolean started;

    protected Animation(String type) {
        this.type = type;
    }

    /**
     * Negative time, still inside the delay, holds at 0. A repeating animation wraps, so with
     * duration 1000 a time of 1500 gives 500. Otherwise 1500 clamps to 1000 and clears started.
     */
    long clampTime(long time) {
        if (time < 0)
            time = 0;
        else if (repeat)
            time %= duration;
        else {
            if (time >= duration)
                started = false;

            if (time >= duration)
                time = duration;
        }

        return time;
    }

    public void start() {
        startTime = System.currentTimeMillis() + delay;
        started = true;
    }

    public final void apply(Transformation t) {
        if (!started && !persist)
            return;

        if (started) {
            long time = System.currentTimeMillis() - startTime;
            float interpolatedValue = interpolate(time);
            applyInterpolated(t, interpolatedValue);
        } else if (persist) {
            float interpolatedValue = interpolate(duration);
            applyInterpolated(t, interpolatedValue);
        }
    }

    abstract public void applyInterpolated(Transformation t, float interpolatedValue);

    public void prepare(POI sourcePOI, POI targetPOI) {
    }

    float interpolate(long time) {
        // Example: from 0 to 90 with a linear interpolator, 500 ms into 1000 gives 0 + 90 × 0.5 =
        // 45.
        return fromValue + (toValue - fromValue) * interpolator.getInterpolation(clampTime(time) / (float) duration);
    }

    public void reset() {
        started = false;
        startTime = 0;
    }

    public boolean isIdentity() {
        return true;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public boolean isStarted() {
        return started;
    }

    public Animation copy() {
        try {
            Animation copy = (Animation) super.clone();
            // super.clone is shallow. A new axis keeps prepare's axis writes off the original,
            // while the interpolator stays shared.
            copy.axis = new Vector3(axis.x, axis.y, axis.z);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
