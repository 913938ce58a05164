/*
 * Receives each location that LocationNotifier reports to registered listeners.
 */
package com.pelvalia.util.location;

import android.location.Location;

public interface LocationCallback {

	void onLocationUpdated(Location location);

}
