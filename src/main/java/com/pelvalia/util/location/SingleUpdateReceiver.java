/*
 * Broadcast receiver for the one-off location request made by LastLocationFinder. It unregisters
 * itself first, reads the Location from the broadcast extras, forwards it to the finder's
 * listener, and then removes the pending single-update request.
 */
package com.pelvalia.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public class SingleUpdateReceiver extends BroadcastReceiver {
	final LastLocationFinder finder;
	private boolean registered = false;

	protected SingleUpdateReceiver(LastLocationFinder lastLocationFinder) {
		this.finder = lastLocationFinder;
	}

	public void unregister(Context context) {
		// The flag avoids calling unregisterReceiver on a receiver that is not registered, which
		// would throw IllegalArgumentException.
		if (registered) {
			context.unregisterReceiver(this);
		}
		registered = false;
	}

	public void register(Context context, IntentFilter filter) {
		registered = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so broadcasts
			// from other apps are not delivered to it.
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			context.registerReceiver(this, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		unregister(context);

		Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
		if (finder.listener != null && location != null) {
			finder.listener.onLocationChanged(location);
		}

		finder.locationManager.removeUpdates(finder.pendingIntent);
	}
}
