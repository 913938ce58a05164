/*
 * A layer listener that also tracks the current POI, announces selection changes, and keeps POI
 * and radius listeners.
 */
package com.pelvalia.poi;

import com.pelvalia.data.POI;

public interface PoiSource extends LayerListener {

	void notifyPoi(POI poi, boolean selected);
	
	void removePoiListener(PoiListener listener);
	
	void addPoiListener(PoiListener listener);
	
	void removeRadiusListener(RadiusListener listener);
	
	void addRadiusListener(RadiusListener listener);
	
	POI getCurrentPoi();

	boolean isActive();
}
