/*
 * Tracks the device location through LocationManager and passes it to LocationCallback listeners
 * and the shared AddressResolver. The constructor seeds the static current location from
 * LastLocationFinder and loads preferences. Those preferences can switch to a fixed user-entered
 * point, which getCurrentLocation then returns instead of live fixes. start requests updates and,
 * if no location is known, asks the finder for a last or one-off fix delivered to
 * onLocationChanged; stop undoes both. Because resolver and currentLocation are static,
 * constructing another tracker replaces them for every caller.
 */
package com.pelvalia.util.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;

public class LocationTracker implements LocationListener {

	private static Location currentLocation = null;
	private static boolean useFixed;
	private static Location fixedLocation;

	private final static String TAG = LocationTracker.class.getSimpleName();
	static AddressResolver resolver;

	private final LastLocationFinder finder;
	private boolean started;
	private final LocationManager locationManager;
	Location lastReported = null;
	private final Location defaultLocation = new Location(TAG);

	HashSet listeners = new HashSet();
	private Runnable notifier = new LocationNotifier(this);

	public LocationTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		finder = new LastLocationFinder(context);
		// The resolver must exist before loadPreferences runs, because that method calls
		// resolver.updateLocation when the fixed setting changes.
		resolver = new AddressResolver(context);
		finder.setListener(this);
		// With both limits set to 0, the most accurate last-known fix is taken. A one-off update
		// is requested when its accuracy is above 0 or no fix exists, and this needs the listener
		// set on the line above.
		currentLocation = finder.getLastLocation(0, 0);
		LocationTracker.loadPreferences(context);
	}

	public static void loadPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean newUseFixed = prefs.getBoolean("prefs.location.fixed", false);
		AddressResolver.loadCountryCode(context);

		try {
			if (fixedLocation == null) {
				fixedLocation = new Location("FIXED_LOCATION");
			}
			// Missing preferences default to 0,0. An unparsable string throws
			// NumberFormatException, which turns the fixed location off.
			String lat = prefs.getString("prefs.location.lat", "0");
			String lon = prefs.getString("prefs.location.lon", "0");
			fixedLocation.setLatitude(Double.parseDouble(lat));
			fixedLocation.setLongitude(Double.parseDouble(lon));
			// The resolver re-runs only when the fixed setting toggles, not when only its
			// coordinates change.
			if (newUseFixed != useFixed) {
				useFixed = newUseFixed;
				resolver.updateLocation(getCurrentLocation());
			}
		}
		catch (NumberFormatException e) {
			useFixed = false;
		}



	}

	public static Location getCurrentLocation() {
		if (useFixed) {
			return fixedLocation;
		}
		else {
			return currentLocation;
		}
	}

	/**
	 * Removes earlier registrations first so that repeated calls do not stack. With a known
	 * location, only the best enabled fine-accuracy provider is used. Without one, every enabled
	 * provider is requested with zero time and distance limits.
	 */
	private void requestUpdates() {
		removeUpdates();
		if (currentLocation != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
			}
		}
		else {
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}

	private void removeUpdates() {
		locationManager.removeUpdates(this);
	}

	public AddressResolver getResolver() {
		return resolver;
	}
	public void addListener(LocationCallback callback) {
		synchronized (listeners) {
			// In fixed mode the callback receives the fixed point once but is not registered, so
			// it gets no later fixes.
			if (useFixed) {
				if (fixedLocation != null) {
					callback.onLocationUpdated(fixedLocation );
				}
			}
			else if ( !listeners.contains(callback)) {
				listeners.add(callback);
				if (currentLocation != null) {
					callback.onLocationUpdated(currentLocation );
				}
			}
		}
	}

	public void removeListener(LocationCallback callback) {
		synchronized (listeners) {
			listeners.remove(callback);
		}
	}

	public boolean hasEnabledProvider() {
		boolean ret = false;

		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			// The passive provider only relays fixes from other providers, so it does not count.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				if (locationManager.isProviderEnabled(provider)) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	public void start() {
		// The started guard keeps repeated start calls from re-requesting updates.
		if (!started) {
			requestUpdates();
			if (currentLocation == null) {
				finder.setListener(this);
				currentLocation = finder.getLastLocation(0, 0);
			}
			started = true;
		}
	}

	public void stop() {
		finder.stop();
		removeUpdates();
		started = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			currentLocation = location;
			// The notifier runs synchronously on the thread that delivered the fix.
			notifier.run();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status change re-registers updates, which may pick a different best provider.
		requestUpdates();
	}

}
