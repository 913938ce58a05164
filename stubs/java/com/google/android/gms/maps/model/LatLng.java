/*
 * Stand-in for Google Play services maps, a map renderer and service that is not rebuilt here.
 * It draws nothing: it records what the app puts on the map and calls the click listeners.
 */
package com.google.android.gms.maps.model;

/** A point on the map in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the real LatLng clamps latitude to -90..90 and wraps longitude into
        // -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
