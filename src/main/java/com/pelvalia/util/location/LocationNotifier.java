package com.pelvalia.util.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Notifies callbacks and the resolver when the new fix comes from GPS, is the first one, or has a
 * smaller accuracy value (is more accurate) than the last reported.
 */
class LocationNotifier implements Runnable {
	final LocationTracker tracker;

	LocationNotifier(LocationTracker owner) {
		this.tracker = owner;
	}


	@Override
	public void run() {
		// In fixed mode this returns the fixed location, so live fixes are not passed on.
		Location currentLocation = LocationTracker.getCurrentLocation();
		boolean notify = false;
		if (tracker.lastReported == null || LocationManager.GPS_PROVIDER.equals(currentLocation.getProvider())) {
			notify = true;
		}
		else {
			float currentAccuracy = currentLocation.getAccuracy();
			notify = tracker.lastReported.getAccuracy() > currentAccuracy;
		}

		if (notify) {
			synchronized (tracker.listeners) {
				for (Object object : tracker.listeners) {
					LocationCallback listener = (LocationCallback) object;
					listener.onLocationUpdated(currentLocation);
				}
			}

			tracker.lastReported = currentLocation;
			LocationTracker.resolver.updateLocation(currentLocation);
		}
	}
}
