package com.pelvalia.util;

/**
 * Selects the unit system used by GeoUtils.formatDistance.
 */
public enum DistanceUnit {
	METRIC,	// SI units
	US,		// Miles and feet
}
