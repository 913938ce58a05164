package com.pelvalia.util.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Picks the best cached fix across providers and can request a one-off coarse update delivered by
 * broadcast.
 */
public class LastLocationFinder {
	protected static String UPDATE_ACTION = "com.pelvalia.SINGLE_LOCATION_UPDATE_ACTION";
	protected static String TAG = "LastLocationFinder";
	
	protected LocationManager locationManager;
	protected Criteria criteria;
	protected PendingIntent pendingIntent;
	protected LocationListener listener;
	protected Context context;
	protected SingleUpdateReceiver receiver = new SingleUpdateReceiver(this);
		
	public LastLocationFinder(Context context) {
		this.context = context;

		// Get the location manager
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Find the best location provider
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		
		// The package restriction keeps the broadcast inside this app.
		Intent updateIntent = new Intent(UPDATE_ACTION);
		updateIntent.setPackage(context.getPackageName());
		pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	//Returns the most accurate and timely previously detected location. Where the last result is beyond the specified maximum distance or latency a one-off location update is returned via the {@link LocationListener} specified in { {@link #setListener(LocationListener) setListener}.
	public Location getLastLocation (int minDistance, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		// Iterate through all the providers on the system, keeping
		// note of the most accurate result within the acceptable time limit.
		// If no result is found within maxTime, return the newest Location.
		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider: matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A fix newer than minTime wins on accuracy; older fixes count only until a fresh
				// one is found, then the newest old one is kept. A fix whose time equals minTime
				// matches neither branch.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				}
				else if (time < minTime && 
						 bestAccuracy == Float.MAX_VALUE && time > bestTime){
					bestResult = location;
					bestTime = time;
				}
			}
		}
		// If the best result is beyond the allowed time limit, or the accuracy of the 
		// best result is wider than the acceptable maximum distance, request a single update
		// when a provider matching the criteria is enabled.
		if (listener != null && (bestTime < minTime || bestAccuracy > minDistance)
				&& !locationManager.getProviders(criteria, true).isEmpty()) {
			IntentFilter locationIntentFilter = new IntentFilter(UPDATE_ACTION);
			receiver.register(context, locationIntentFilter);
			locationManager.requestSingleUpdate(criteria, pendingIntent);
		}

		return bestResult;
	}
	
	public void stop() {
		locationManager.removeUpdates(pendingIntent);
		receiver.unregister(context);
	}
	
	//Sets the {@link LocationListener} used when single location updates are requested in { {@link #getLastLocation(int, long) getLastLocation}.
	public void setListener (LocationListener listener) {
		this.listener = listener;
	}
	
}
