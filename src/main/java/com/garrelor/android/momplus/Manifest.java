/*
 * Holds the MAPS_RECEIVE permission name as a string constant.
 */
package com.garrelor.android.momplus;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE = "com.pelvalia.permission.MAPS_RECEIVE";
	}
}
