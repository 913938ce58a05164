/*
 * Turns a location into a postal address and keeps country and language state in static fields
 * that all instances share. The constructor derives a default country from the SIM or the device
 * locale, reads the network country, and then computes the language code. updateLocation skips
 * work when no listener is registered or the position has moved less than 0.001 degrees. Otherwise
 * it cancels any running GeocodeTask and starts a new one that calls reverseGeocode off the main
 * thread. That task writes back lastAddress, defaultCountry and countryName and notifies the
 * listeners added through addListener.
 */
package com.pelvalia.util.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AddressResolver {

	/**
	 * Package-visible so that GeocodeTask can replace it with the geocoded country when
	 * simCountryValid is false.
	 */
	static String defaultCountry;
	private static String networkCountry;
	private static String language;
	private static final String TAG = AddressResolver.class.getSimpleName();
	/**
	 * Written by GeocodeTask whenever a lookup returns a non-null address.
	 */
	static Address lastAddress;
	private static String prefCountryCode;

	/**
	 * Guarded by synchronizing on the set itself, both here in addListener and in GeocodeTask
	 * while it iterates.
	 */
	final HashSet listeners = new HashSet();
	/**
	 * Coordinates of the latest geocode request, also handed to the task. A fresh Location starts
	 * at 0,0, so the first comparison in updateLocation measures against that point.
	 */
	private Location lastLocation = new Location(TAG);
	private final Geocoder geocoder;
	/**
	 * True when the country came from a CDMA phone or a non-empty SIM ISO code. While it is false,
	 * geocoded countries replace defaultCountry.
	 */
	boolean simCountryValid;
	GeocodeTask geocodeTask;
	String countryName;

	
	public AddressResolver(Context context) {
		geocoder = new Geocoder(context);
		initCountry(context);
	}


	
	public static Address getLastAddress() {
		return lastAddress;
	}
	
	public static String getCountry(boolean withOverride) {
		// The preference wins unless it is null or "AUTO". For example, a stored "DE" returns
		// "DE", while "AUTO" returns defaultCountry.
		if (withOverride && prefCountryCode != null && !"AUTO".equals(prefCountryCode))
			return prefCountryCode;
		
		return defaultCountry;
	}

	public static void loadCountryCode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays null when the preference was never set, and getCountry then treats it as no
		// override.
		prefCountryCode = prefs.getString("prefs.location.countrycode", null);
	}

	Address reverseGeocode(Location location) {
		Address ret = null;
		
		if (location == null) {
			return null;
		}
		else {
			try {
				// Asks for at most one match. Geocoder failures, either IOException or
				// IllegalArgumentException for out-of-range coordinates, are swallowed and give
				// null.
				List<Address> result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (result != null && !result.isEmpty()) {
					ret = result.get(0);
				}
			}
			catch (IllegalArgumentException e) {
			}
			catch (IOException e) {
			}
		}
		return ret;
	}

	
	public static String getNetworkCountry() {
		return networkCountry;
	}
	
	private void initCountry(Context context) {
		String simCountryCode;
		
		// Queries telephony only while the static networkCountry is null or empty.
		if (TextUtils.isEmpty(networkCountry) && TextUtils.isEmpty(networkCountry)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// we have a telephony manager, all countries are based on sim
				// reception
				if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					// CDMA phones are given US as their country, and that value counts as valid.
					defaultCountry = "US";
					simCountryValid = true;
				}
				else {
					// ISO codes are upper-cased, so "fr" becomes "FR".
					simCountryCode = tm.getSimCountryIso().toUpperCase();
					simCountryValid = !TextUtils.isEmpty(simCountryCode);
					if (simCountryValid) {
						defaultCountry = simCountryCode;
					}
					else {
						defaultCountry = Locale.getDefault().getCountry().toUpperCase();
					}
		
					String networkCountryCode = tm.getNetworkCountryIso().toUpperCase();
					if (!TextUtils.isEmpty(networkCountryCode)){
						networkCountry = networkCountryCode;
					}
					else {
						networkCountry = null;
					}
				}
				
			}
			else {
				defaultCountry = Locale.getDefault().getCountry().toUpperCase();
				simCountryValid = false;
				networkCountry = null;
			}	
		}
		
		updateLanguage();
	}

	public static String getLanguage() {
		return language;
	}


	/**
	 * Upper-cases the language; Chinese is split by locale, so zh_CN gives "ZH-CN" and any other
	 * Chinese locale gives "ZH-TW". Only on a change does it store the value and re-run
	 * updateLocation with the tracker's current location.
	 */
	private synchronized String updateLanguage() {
		Locale locale = Locale.getDefault();
		String newlang = locale.getLanguage().toUpperCase();

		if ("ZH".equals(newlang)) {
			if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
				newlang = newlang + "-CN";
			} else {
				newlang = newlang + "-TW";
			}
		}

		if (language == null || !newlang.equals(language)) {
			language = newlang;
			updateLocation(LocationTracker.getCurrentLocation());
		}
		return language;
	}
	
	public void updateLocation(Location location) {
		if (location != null) {
			synchronized (this) {
				synchronized (listeners) {
					if (listeners.isEmpty()) {
						// avoid resolving address in case no one is interested in it
						return;
					}
				}
				
				if (lastLocation != null) {
					double lat2 = lastLocation.getLatitude();
					double lon2 = lastLocation.getLongitude(); 
					double lat1 = location.getLatitude();
					double lon1 = location.getLongitude();
					
					// A shift under 0.001 degrees on both axes is ignored. For example, moving
					// from 48.1000 to 48.1005 latitude starts no new lookup.
					if (Math.abs(lat2 - lat1) < 0.001 && Math.abs(lon2 - lon1) < 0.001) {
						return;
					}
				}
		
				lastLocation.setLatitude(location.getLatitude());
				lastLocation.setLongitude(location.getLongitude());
				
				// Cancels the in-flight task so that a newer position supersedes it.
				if (geocodeTask != null) {
					geocodeTask.cancel(true);
				}
				geocodeTask = new GeocodeTask(this, lastLocation);
			
				// From Honeycomb on, the task is submitted to the shared thread pool executor
				// instead of plain execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
				else {
					geocodeTask.execute(new Void[0]);
				}
			}
		}
	}



	/**
	 * Set membership means that a callback added twice is notified only once.
	 */
	public void addListener(AddressListener callback) {
		synchronized (listeners) {
			listeners.add(callback);
		}
	}

}
