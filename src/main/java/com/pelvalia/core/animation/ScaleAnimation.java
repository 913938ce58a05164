/*
 * Scales each axis by blending between no scale and the interpolated factor according to that
 * axis's weight. prepare runs the factor from the source-to-target scale ratio down to 1.
 */
package com.pelvalia.core.animation;

import com.pelvalia.data.POI;

public class ScaleAnimation extends Animation {

    public ScaleAnimation() {
        super("scale");
    }

    @Override
    public void applyInterpolated(Transformation t, float interpolatedValue) {
        // A weight of 1 uses the value and a weight of 0 gives 1, so axis (1,0,1) with value 2
        // scales by (2,1,2).
        t.scaleBy((1 - axis.x) + (axis.x * interpolatedValue), (1 - axis.y) + (axis.y * interpolatedValue), (1 - axis.z) + (axis.z * interpolatedValue));
    }

    @Override
    public void prepare(POI sourcePOI, POI targetPOI) {
        if (sourcePOI.transform != null && targetPOI.transform != null) {
            // Example: a source scale of 2 over a target of 1 starts at 2 and shrinks to 1.
            this.fromValue = sourcePOI.transform.scale / targetPOI.transform.scale;
            this.toValue = 1;
            this.axis.x = 1;
            this.axis.y = 1;
            this.axis.z = 1;
            persist = true;
        }
    }

    @Override
    public boolean isIdentity() {
        return fromValue == 1 && toValue == 1 && axis.x == 1 && axis.y == 1 && axis.z == 1;
    }
}
