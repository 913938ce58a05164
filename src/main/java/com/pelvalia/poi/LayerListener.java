/*
 * Callbacks for a layer's new search radius and for the POIs each response adds, updates or
 * removes.
 */
package com.pelvalia.poi;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.List;

public interface LayerListener {
	
	void onLayerRadius(Layer20 layer, int radius);

	void onPoisUpdated(Layer20 layer, List<POI> added, List<POI> updated, List<POI> removed);
}
