/*
 * Fires auto-trigger actions for POIs within range of the device. onLocationChanged scans every
 * POI from the provider, and processPoi runs at most one triggerable action per POI. The POI's id
 * is recorded in handledPoiIds so that it never fires again while this instance lives. Nothing
 * fires until an action executor is set, or while paused.
 */
package com.pelvalia.poi;

import android.location.Location;
import android.os.Handler;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PoiActionTrigger {

	private static final String TAG = PoiActionTrigger.class.getSimpleName();
	
	/**
	 * Ids of POIs that have fired; entries are never removed, so a POI fires only once.
	 */
	protected final Set handledPoiIds = new HashSet();
	private final PoiProvider poiProvider;
	private final Layer20 layer;
	private ActionExecutor actionHandler = null;
	private boolean paused = false;

	protected final Handler handler = new DispatchHandler(this);
	/**
	 * Set on each processPoi call; DispatchHandler reuses it to repeat the scan.
	 */
	Location lastLocation;

	public PoiActionTrigger(Layer20 layer, PoiProvider poiProvider) {
		this.poiProvider = poiProvider;
		this.layer = layer;
	}
	
	public void onLocationChanged(Location location) {
		if(location == null || actionHandler == null) return;
		if (paused) {
			return;
		}
		List pois = poiProvider.getPois();
		for (Object item : pois) {
			POI poi = (POI) item;
			processPoi(poi, location);
		}
	}

	public void processPoi(POI poi, Location location) {
		if(location == null || actionHandler == null) return;
		if (paused) {
			return;
		}
		// Recorded before the POI checks, so even a POI without actions updates the last location.
		this.lastLocation = location;
		if (poi == null || poi.actions == null || poi.actions.length == 0) {
			return;
		}
		// only the first triggerable action runs; the POI is marked handled for the rest
		boolean trigger = false;
		for (Action action : poi.actions) {
        	if (isActionTriggerable(poi, action)) {
        		if (trigger) {
        			handledPoiIds.add(poi.id);
        		}else {
        			if (actionHandler == null) {
        				return;
        			}
        			trigger = true;
        			// The id is added before executing, so a throwing executor still marks the POI
        			// handled; the exception is swallowed.
        			try {
        				handledPoiIds.add(poi.id);
        				actionHandler.executeAction(this.layer, poi, action);
        			} catch (Exception e) {
        				continue;
        			}
        		}
        	}
    	}
	}
	
	public void setActionHandler(ActionExecutor actionHandler) {
		this.actionHandler = actionHandler;
	}

	protected boolean isActionTriggerable(POI poi, Action action) {
		if (action.isAutoTrigger()) {
            // Scaling by 1.0001 before truncating keeps a range such as 49.9999 at 50 instead of
            // 49.
            int triggerRange = (int) (1.0001 * action.getAutoTriggerRange()); 
            return poi.distance <= triggerRange
                    && !handledPoiIds.contains(poi.id);
        }
        return false;
	}
}
