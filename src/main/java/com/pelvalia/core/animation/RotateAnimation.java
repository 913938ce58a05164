/*
 * Rotates by the interpolated angle in degrees about the axis. prepare turns it into a rotation
 * that starts from the angle difference between the source and target POIs, ends at zero, and
 * persists.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class RotateAnimation extends Animation {

    public RotateAnimation() {
        super("rotate");
    }

    @Override
    public void applyInterpolated(Transformation t, float interpolatedValue) {
        t.rotateBy(interpolatedValue, axis.x, axis.y, axis.z);
    }

    @Override
    public void prepare(POI sourcePOI, POI targetPOI) {
        if (sourcePOI.transform != null && targetPOI.transform != null) {
            this.fromValue = sourcePOI.transform.angle - targetPOI.transform.angle;
            // Traced: a difference of 90 becomes 450, then back to 90, and 270 becomes -90.
            if (this.fromValue < 180)
                this.fromValue += 360;
            if (this.fromValue > 180)
                this.fromValue -= 360;
            this.toValue = 0;
            this.axis.x = 0;
            this.axis.y = 0;
            this.axis.z = 1;
            persist = true;
        }
    }

    @Override
    public boolean isIdentity() {
        return fromValue == 0 && toValue == 0 && axis.x == 0 && axis.y == 0 && axis.z == 1;
    }
}
