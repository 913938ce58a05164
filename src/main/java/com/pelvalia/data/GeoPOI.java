/*
 * Holds a geographic POI's raw coordinates and lazily derives scaled coordinates that are shifted
 * by the inherited transform's translation. updateFromLocation combines both with a device
 * location to fill the inherited distance, bearing, x, y and scaledDistance fields. Parceling
 * writes the inherited state first and then latitude and longitude, and the parcel constructor
 * reads them back in that order.
 */
package com.pelvalia.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.GeoUtils;

public class GeoPOI extends POI
{
	public float latitude;
	public float longitude;
	
	/**
	 * Negative infinity means "not yet computed". Each getter computes and caches its value on the
	 * first call, and later calls return the cached value.
	 */
	private float scaledLatitude = Float.NEGATIVE_INFINITY;
	private float scaledLongitude = Float.NEGATIVE_INFINITY;
	
	public GeoPOI() {
		kind = 3;
	}
	
	public GeoPOI(Parcel pParcel)
	{
		super.readFromParcel(pParcel);
		
		latitude = pParcel.readFloat();
		longitude = pParcel.readFloat();	
	}
	
	public float getScaledLatitude()
	{
		if (Float.isInfinite(scaledLatitude))
		{
			scaledLatitude = latitude;
			// translation[1] shifts latitude and translation[0] shifts longitude. A missing
			// transform or a zero offset keeps the raw value.
			if (transform != null && transform.translation[1] != 0)
			{
				scaledLatitude = GeoUtils.offsetLatitude(latitude, transform.translation[1]);
			}
		}
		return scaledLatitude;
	}
	
	public float getScaledLongitude()
	{
		if (Float.isInfinite(scaledLongitude))
		{
			scaledLongitude = longitude;
			if (transform != null && transform.translation[0] != 0)
			{
				scaledLongitude = GeoUtils.offsetLongitude(latitude, longitude, transform.translation[0]);
			}
		}
		return scaledLongitude;
	}
	
	public void updateFromLocation(Location location)
	{
		// A null location leaves all derived fields as they were.
		if (location != null)
		{			
			// Location.distanceBetween puts the distance in meters at index 0 and the initial
			// bearing in degrees at index 1.
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distanceResults);
			distance = (int) distanceResults[0];
			bearing = distanceResults[1];
			
			// With the bearing measured from north, y is the northward part and x the eastward
			// part. For example, 100 m at bearing 90 gives x = 100 and y ≈ 0.
			float radianBearing = (float) (bearing / 180.0 * Math.PI);	
			y = distance * (float) Math.cos(radianBearing);	
			x = distance * (float) Math.sin(radianBearing);		
		    
		    // scaledDistance uses the scaled coordinates, while distance, bearing, x and y come
		    // from the raw ones.
		    Location.distanceBetween(location.getLatitude(), location.getLongitude(), getScaledLatitude(),
		    		getScaledLongitude(), distanceResults);
		    
		    scaledDistance = (int) distanceResults[0];			
		}
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		
		parcel.writeFloat(latitude);
		parcel.writeFloat(longitude);	
		
		// scaledLatitude and scaledLongitude will be computed as needed when unparceled.
	}

	public static final Parcelable.Creator CREATOR = new GeoPOICreator();
}
