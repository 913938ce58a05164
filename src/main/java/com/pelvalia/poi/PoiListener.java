/*
 * Callback told when a POI becomes selected or deselected.
 */
package com.pelvalia.poi;

import com.pelvalia.data.POI;

public interface PoiListener {

	void onPoiChanged(POI poi, boolean selected);

}
