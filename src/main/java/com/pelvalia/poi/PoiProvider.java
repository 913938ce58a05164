/*
 * Supplies the POI list that the action trigger scans.
 */
package com.pelvalia.poi;

import java.util.List;

public interface PoiProvider {
		List getPois();
}
