/*
 * Translates along axis scaled by the interpolated value. prepare sets axis to the offset between
 * two POIs and runs the value from -1 to 0, so the shift starts at minus that offset, ends at
 * none, and then persists.
 */
package com.pelvalia.core.animation;

import android.location.Location;

import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;

public class TranslateAnimation extends Animation {

    public TranslateAnimation() {
        super("translate");
    }

    @Override
    public void applyInterpolated(Transformation t, float interpolatedValue) {
        t.translateBy(axis.x * interpolatedValue, axis.y * interpolatedValue, axis.z * interpolatedValue);
    }

    @Override
    public void prepare(POI sourcePOI, POI targetPOI) {
        this.fromValue = -1;
        this.toValue = 0;

        float[] sourceTranslation = sourcePOI.transform != null ? sourcePOI.transform.translation : new float[3];
        float[] targetTranslation = targetPOI.transform != null ? targetPOI.transform.translation : new float[3];

        // The axis is the offset from target to source. A missing transform counts as the origin.
        axis.x = targetTranslation[0] - sourceTranslation[0];
        axis.y = targetTranslation[1] - sourceTranslation[1];
        axis.z = targetTranslation[2] - sourceTranslation[2];

        // When both are kind 3 they are cast to GeoPOI, and the ground offset between their
        // coordinates and the difference in their alt values are added.
        if (sourcePOI.kind == targetPOI.kind && sourcePOI.kind == 3) { // handle geo poi
            GeoPOI source = (GeoPOI) sourcePOI;
            GeoPOI target = (GeoPOI) targetPOI;

            float[] distanceResult = new float[2];
            // distanceBetween writes metres into [0] and the initial bearing in degrees into [1].
            Location.distanceBetween(source.latitude, source.longitude, target.latitude, target.longitude, distanceResult);

            // convert bearing to radians
            float angle = (float) ((distanceResult[1] / 180.0) * Math.PI);

            // Bearing runs clockwise from north, so cosine goes to y and sine to x. For example,
            // 10 m at 90 degrees adds about 10 to x and 0 to y.
            axis.y += distanceResult[0] * ((float) Math.cos(angle));
            axis.x += distanceResult[0] * ((float) Math.sin(angle));
            axis.z += (targetPOI.alt - sourcePOI.alt);
        }

        persist = true;
    }

    @Override
    public boolean isIdentity() {
        return fromValue == 0 && toValue == 1 && axis.x == 0 && axis.y == 0 && axis.z == 0;
    }
}
