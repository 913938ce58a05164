/*
 * Native-backed driver, allocated in the constructor and deleted on finalization, that takes two
 * positions: one from setGeoLocation and one from setDeviceGeoLocation. Each position is a
 * latitude, a longitude and an accuracy, forwarded to native code unchanged.
 */
package com.pelvalia.core.scenegraph.drivers;

public class GeoDriver implements Driver {
	
	private long ptr;
	
	public GeoDriver() {
		this.ptr = alloc();
	}
	
	@Override
	protected void finalize() {
		delete(this.ptr);
	}
	
	public void setGeoLocation(final double lat, final double lon, final float acc) {
		setLocation(this.ptr, lat, lon, acc);
	}
	
	public void setDeviceGeoLocation(final double lat, final double lon, final float acc) {
		setDeviceLocation(this.ptr, lat, lon, acc);
	}
	
	
	// ##############################################################################################
	// DO NOT WRITE BELOW THIS LINE
	// ##############################################################################################

	private static native long alloc();

	private static native void delete(long ptr);

	private static native void setDeviceLocation(long ptr, double lat, double lon, float acc);

	private static native void setLocation(long ptr, double lat, double lon, float acc);

}
