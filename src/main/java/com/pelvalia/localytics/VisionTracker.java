/*
 * Turns per-frame marker sets into one-time analytics events per entry. A vision match is sent
 * after the entry has been active for over 200 ms, a render once any marker has loaded, and an
 * augment-shown event, also posted on the event bus, once a marker has been sighted for over 200
 * ms. State is kept in VisionState objects keyed by entry id. retireEntry moves a state into
 * recentEntries, and processScene restores it if the entry returns within 5000 ms. setLayer clears
 * both maps.
 */
package com.pelvalia.localytics;

import android.util.Log;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.events.AugmentShowEvent;
import com.pelvalia.player.scenegraph.POINode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VisionTracker {

	private static final String TAG = VisionTracker.class.getSimpleName();

	private Layer20 layer;
	private String origin = "AR";

	long lastTime = 0;
	int renderedCount = 0;
	
	private final Map activeEntries = new HashMap();
	private final Map recentEntries = new HashMap();
	
	public void clear() {
		activeEntries.clear();
		recentEntries.clear();
	}
	
	public void setLayer(Layer20 layer) {
		clear();
		this.layer = layer;
	}

	/**
	 * Keeps the sent flags and shownIds but clears sightings, so an entry returning within 5 s
	 * sends no repeat match, render or augment for markers already shown.
	 */
	public void retireEntry(String entryId) {
		VisionState state = (VisionState) activeEntries.remove(entryId);
		if (state != null) {
			state.endTime = System.currentTimeMillis();
			state.sightings.clear();
			recentEntries.put(entryId, state);
		}
	}
	
	public void processScene(String entryId, Set markers) {
		if (markers==null || markers.size() == 0) return;
		lastTime = System.currentTimeMillis();
		
		VisionState state = (VisionState) activeEntries.get(entryId);
		if (state == null) {
			state = (VisionState) recentEntries.remove(entryId);
			if (state == null) state = new VisionState();
			else {
				// For example, retired at 10000 and seen again at 16000 gives 6000 > 5000, so a
				// fresh state is made and the events are sent again.
				if (lastTime - state.endTime > 5000) {
					// start over if the entry was retired more than 5 seconds ago
					state = new VisionState();
				}
			}
			state.startTime = lastTime;
			activeEntries.put(entryId, state);
		}

		if (!state.matchSent) {
			// The first call for an entry always gives 0 here, so the match is logged on a later
			// call, for example start 1000 and next frame 1250.
			if (lastTime - state.startTime > 200) {
				LocalyticsHelper.logVisionMatch(layer, entryId, origin);
				Log.d(TAG, "visionMatch: " + entryId);
				state.matchSent = true;
			}
		}
		
		renderedCount = 0;
		for (Iterator i=markers.iterator(); i.hasNext(); ) {
			POINode node = (POINode) i.next();
			POI poi = node.getPoi();
			if (poi==null || poi.id==null) continue;
			// Markers still loading their renderable neither count as rendered nor start a
			// sighting.
			if (!node.isLoadingRenderable()) {
				renderedCount++;
				String markerId = poi.id; 
				if (!state.shownIds.contains(markerId)) {
					if (!state.sightings.containsKey(markerId)) {
						state.sightings.put(markerId, lastTime);
					} else {
						long firstTime = ((Long) state.sightings.get(markerId)).longValue();
						if (lastTime - firstTime > 200) {
							LocalyticsHelper.logAugmentShown(layer, poi, entryId, origin);
							EventBusProvider.getEventBus().post(new AugmentShowEvent(layer,poi));
							Log.d(TAG, "showAugment: " + poi.id);
							state.shownIds.add(markerId);
						}
					}
				}
			}
			
		}
		
		if (!state.renderSent) {
			if (renderedCount > 0) {
				LocalyticsHelper.logVisionRender(layer, entryId);
				Log.d(TAG, "visionRender: " + entryId);
				state.renderSent = true;
			}
		}
		
		
	}

	public void setOrigin(String origin) {
		this.origin = origin;
		
	}

}
