package com.pelvalia.util;

import android.os.Parcel;
import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helper methods for geolocations
 */
public class GeoUtils {
	private static final String TAG = ClassTags.getLogTag(GeoUtils.class);
	public static DistanceUnit units = DistanceUnit.METRIC;
	
	private static final float R = 6378137F; // Radius of the earth in meters
	public static float offsetLatitude(float lat, float meters) {
		// Small-offset approximation on a sphere of radius R: 1000 m north moves latitude by about
		// 0.009 degrees.
		return (float) (lat + (180.0 / Math.PI) * (meters / R));
	}
	
	public static float offsetLongitude(float lat, float lon, float meters) {
		// Dividing by cos(lat) widens a degree of longitude toward the poles; at 60 degrees the
		// same 1000 m becomes about 0.018 degrees, and it diverges as lat nears 90.
		return (float) (lon + (180.0 / Math.PI) * (meters / R) / Math.cos(Math.toRadians(lat)));

	}
	
	/**
	 * Returns a fixed reference time value.
	 */
	public static long getReferenceTime() {
		Time t = createLocalTime();
		// Clears every field first (the clock to midnight) so only the date set below counts; month
		// is zero-based, so 7 is August.
		t.set(0, 0, 0, 1, 0, 1970);
		t.year = 2009;
		t.month = 7;
		t.monthDay = 6;
		// Normalizes with DST ignored, so the hour is not shifted by a daylight-saving guess.
		t.normalize(true);
		return t.toMillis(true);
	}
	
	/**
	 * Replaces the placeholder %distance% with the formatted distance.
	 */
	public static CharSequence formatDistanceText( String distanceStr, int distanceInMeters ) {
		// A null template yields an empty result instead of failing.
		if(distanceStr==null) {
			return "";
		}
		distanceStr = distanceStr.replace("%distance%", "" + formatDistance(distanceInMeters) );
		return distanceStr;
	}
	
	public static String formatDistance(int distanceInMeters) {
		if (units == DistanceUnit.METRIC) {
			// Whole hundreds of meters, used as the single decimal digit: 2345 m gives 23, so
			// "2.3km".
			int distInDm = distanceInMeters / 100;
			if (distanceInMeters < 1000) { // If the distance is less than a 1 km,
				return distanceInMeters + "m";
			}
			if (distanceInMeters < 10000) { // If the distance is less than a 10 kms,
				// Truncates rather than rounds: 9999 m shows "9.9km".
				return distanceInMeters / 1000 + "." + distInDm % 10 + "km";
			}
			// Otherwise round numbers
			return distanceInMeters / 1000 + "km";
		}
		else {
			float distanceInMi = distanceInMeters / 1609.344f;
			// Below 0.1 mile (about 161 m) the distance is shown in whole feet.
			if (distanceInMi < 0.1) {
				int distInFt = (int)(distanceInMi * 5280f);
				return distInFt + "ft";
			}
			if (distanceInMi < 1f) {
				// Hundredths of a mile; the remainder is not zero-padded, so 0.05 mi would print
				// as "0.5mi", though values under 0.1 never reach here.
				int distInCm = (int)(distanceInMi * 100);
				return distInCm / 100 + "." + distInCm % 100 + "mi";
			}
			if (distanceInMi < 10f) {
				int distInDm = (int)(distanceInMi * 10);
				return distInDm / 10 + "." + distInDm % 10 + "mi";
			}
			return (int)distanceInMi + "mi";
			
		}
	}
	
	public static void writeBoolean(Parcel out, boolean value) {
		out.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean isValidRange(int from, int to) {
		return (to - from) >= 0 && from >= 0;
	}

	public static boolean readBoolean(Parcel in) {
		return in.readByte() > 0;
	}
	
	public static Time createLocalTime() {
		final Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// Builds a Time in the calendar's default zone, named by its ID.
		return new Time(timeZone.getID() );
	}
}
