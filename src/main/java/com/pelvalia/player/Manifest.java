package com.pelvalia.player;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission name checked for map-related broadcasts within the com.pelvalia namespace.
		 */
		public static final String MAPS_RECEIVE = "com.pelvalia.permission.MAPS_RECEIVE";
	}
}
