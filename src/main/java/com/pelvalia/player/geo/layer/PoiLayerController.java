/*
 * Drives a geographic POI layer on top of AbstractPoiManager. It keeps each loaded POI's position
 * in step with the device location and turns each server response into status entries named
 * ":error" and ":POIs". refresh and scheduleRefresh register this controller with the tracker and
 * start it, and stop reverses both; each location fix then reaches onLocationUpdated.
 * performRequest sends a request only when feature tracking is off and a location provider is
 * enabled.
 */
package com.pelvalia.player.geo.layer;

import android.location.Location;

import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.PoiActionTrigger;
import com.pelvalia.request.PoiResponse;
import com.pelvalia.request.Response;
import com.pelvalia.util.location.LocationTracker;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class PoiLayerController extends AbstractPoiManager {

	/**
	 * Built once in the constructor, so every call to createActionDispatcher returns this same
	 * trigger.
	 */
	private final PoiActionTrigger actionTrigger;

	public PoiLayerController(Layer20 layer, LocationTracker locationProvider) {
		super(layer, locationProvider);
		this.actionTrigger = new PoiActionTrigger(layer, this);
	}

	/**
	 * The cast means every POI in this layer must be a GeoPOI; any other type throws
	 * ClassCastException.
	 */
	private void setPoiLocation(POI poi, Location location) {
		GeoPOI geoPoi = (GeoPOI) poi;
		geoPoi.updateFromLocation(location);
	}

	@Override
	protected PoiActionTrigger createActionDispatcher() {
		return actionTrigger;
	}

	@Override
	public void onLocationUpdated(Location location) {
		super.onLocationUpdated(location);
		// The base update runs first, then each POI in the map is repositioned from the same fix.
		Collection pois = getPoiMap().values();
		Iterator iterator = pois.iterator();
		while (iterator.hasNext()) {
			POI poi = (POI) iterator.next();
			setPoiLocation(poi, location);
		}
	}

	@Override
	public void applyResponse(PoiResponse response) {
		super.applyResponse(response);
		// Code 30 returns early only once the layer is loaded; before that it falls through to the
		// result count. Code -10 posts the no-connection entry but also falls through, so the
		// count is updated too. Codes 20 to 29 and any other failed response show the server's
		// error string and return.
		int code = response.getResponseCode();
		if (code == 30) {
			if (isLoaded()) {
				statusMessages.getOrCreate(":error").setMode(1)
						.setTextResId(R.string.status_authentication_required).commit();
				return;
			}
		} else if (response.getResponseCode() == -10) {
			statusMessages.getOrCreate(":error").setMode(1).setTextResId(R.string.no_connection_title).commit();
		} else if (code >= 20 && code <= 29) {
			statusMessages.getOrCreate(":error").setMode(1).setLabel(response.getErrorString()).commit();
			return;
		} else if (!response.isSuccess()) {
			statusMessages.getOrCreate(":error").setMode(1).setLabel(response.getErrorString()).commit();
			return;
		}
		// Example: 1 POI gives the single-result text, and 7 gives the plural text in mode 0 with
		// size 7, which StatusView substitutes for %progress%. 0 gives the no-results text.
		int size = getPoiMap().size();
		if (size > 0) {
			if (size == 1) {
				statusMessages.getOrCreate(":POIs").setTextResId(R.string.status_1_result_found).commit();
			} else {
				statusMessages.getOrCreate(":POIs").setMode(0).setTextResId(R.string.status_x_results_found)
						.setSize(size).commit();
			}
		} else {
			statusMessages.getOrCreate(":POIs").setTextResId(R.string.status_no_results_found).commit();
		}
	}

	@Override
	public void onResult(Response result) {
		applyResponse((PoiResponse) result);
	}

	@Override
	protected void onPoiPrepared(POI poi) {
		super.onPoiPrepared(poi);
		// A freshly prepared POI is positioned from the tracker's current fix instead of waiting
		// for the next update.
		setPoiLocation(poi, LocationTracker.getCurrentLocation());
	}

	@Override
	public void scheduleRefresh(Map pois) {
		super.scheduleRefresh(pois);
		locationProvider.addListener(this);
		locationProvider.start();
	}

	@Override
	public boolean isPoiVisible(POI poi, boolean explicitActive) {
		// True drops the POI (applyResponse keeps those for which it is false): one past the
		// layer's search radius, unless the layer is visible by default and its radius is unchanged.
		return (!getLayer().visibleByDefault || explicitActive)
				&& (poi.distance > getLayer().searchRadius || super.isPoiVisible(poi,
						explicitActive));
	}

	@Override
	public void selectPoi(POI poi) {
		super.selectPoi(poi);
		// A POI that does not open the brief info view on click runs its first valid action
		// straight away.
		if (!poi.showBiwOnClick)
			handlePoiAction(poi, findFirstValidAction(poi.actions));
	}

	@Override
	protected void performRequest(Map positions) {
		// Each branch removes the ":error" entry before recreating it, so the new text replaces
		// the earlier entry. Only the last branch sends a request.
		if (getLayer().isFeatureTrackingEnabled()) {
			statusMessages.removeByName(":error");
			statusMessages.getOrCreate(":error").setTextResId(R.string.status_no_content_available).commit();
		} else if (!locationProvider.hasEnabledProvider()) {
			statusMessages.removeByName(":error");
			statusMessages.getOrCreate(":error").setTextResId(R.string.status_waiting_location).commit();
		} else {
			super.performRequest(positions);
			statusMessages.removeByName(":error");
			statusMessages.getOrCreate(":POIs").setTextResId(R.string.progress_getting_results).commit();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		locationProvider.addListener(this);
		locationProvider.start();
	}

	@Override
	public void stop() {
		super.stop();
		locationProvider.removeListener(this);
		locationProvider.stop();
	}
}
