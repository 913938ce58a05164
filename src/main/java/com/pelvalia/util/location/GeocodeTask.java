/*
 * Background task that reverse-geocodes one location for AddressResolver and publishes the result.
 * runInBackground lowers the thread priority and delegates to reverseGeocode. onPostExecute passes
 * the Address to handleAddress, which updates the resolver's lastAddress, default country and
 * country name, then notifies the registered AddressListeners and clears the resolver's task
 * reference.
 */
package com.pelvalia.util.location;

import android.location.Address;
import android.location.Location;
import android.os.Process;

import com.pelvalia.util.PriorityAsyncTask;

class GeocodeTask extends PriorityAsyncTask {
	final AddressResolver resolver;
	private final Location location;

	private Object lastCountryCode;


	public GeocodeTask(AddressResolver addressResolver, Location lastLocation) {
		this.resolver = addressResolver;
		this.location = lastLocation;
	}



	protected Address resolveAddress(Void... params) {
		// Lowest priority keeps geocoding from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		return resolver.reverseGeocode(location);
	}


	// the task is always started with a Void array
	@Override
	protected Object runInBackground(Object[] params) {
		return resolveAddress((Void[]) params);
	}


	@Override
	protected String getThreadName() {
		return GeocodeTask.class.getSimpleName();
	}


	protected void handleAddress(Address address) {
		super.onPostExecute(address);
		// A null result, from no match or a swallowed geocoder error, leaves all state unchanged
		// and calls no listener.
		if (address != null) {
			AddressResolver.lastAddress = address;
			String newCountryCode = AddressResolver.lastAddress.getCountryCode();
			if (lastCountryCode == null || !lastCountryCode.equals(newCountryCode)) {
				lastCountryCode = newCountryCode;
				// The default country is overridden only when the SIM did not supply one.
				if (!resolver.simCountryValid) {
					AddressResolver.defaultCountry = newCountryCode;
				}
				resolver.countryName = AddressResolver.lastAddress.getCountryName();
			}
			if (resolver.countryName == null) {
				resolver.countryName = AddressResolver.lastAddress.getCountryName();
			}
			// Iterates under the same lock that addListener uses, so the set cannot change during
			// the loop.
			synchronized (resolver.listeners) {
				for (Object object : resolver.listeners) {
					AddressListener listener = (AddressListener) object;
					listener.onAddressFound(address);
				}
			}

			synchronized (resolver) {
				resolver.geocodeTask = null;
			}
		}
	}


	@Override
	protected void onPostExecute(Object result) {
		handleAddress((Address) result);
	}


}
