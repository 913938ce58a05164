/*
 * Orders POIs by ascending distance using integer subtraction.
 */
package com.pelvalia.poi;

import com.pelvalia.data.POI;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

	public int compareRank(POI p1, POI p2) {
		return (p1.distance - p2.distance);
	}
	@Override
	public int compare(Object o1, Object o2) {
		return compareRank((POI) o1, (POI) o2);
	}
}
