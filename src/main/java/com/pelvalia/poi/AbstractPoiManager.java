/*
 * Keeps a layer's POI set in step with paged server responses and drives periodic reloads. Refresh
 * requests travel as what-0 messages through a ManagerHandler, which calls performRequest. That
 * starts a PoiLoader, whose results come back through onResult to applyResponse. applyResponse
 * merges each page into the POI map, works out added, updated and removed lists, adjusts the
 * layer's search radius, reschedules the next refresh, and notifies the LayerListeners and the
 * PoiSource. The refreshing flag gates the whole cycle: scheduleRefresh sets it, stop clears it,
 * and the handler drops messages while it is false.
 */
package com.pelvalia.poi;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.request.LoadTask;
import com.pelvalia.request.PoiLoader;
import com.pelvalia.request.PoiResponse;
import com.pelvalia.request.Response;
import com.pelvalia.request.ResultCallback;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.HttpClientHelper;
import com.pelvalia.util.ItemRegistry;
import com.pelvalia.util.location.LocationCallback;
import com.pelvalia.util.location.LocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPoiManager implements ResultCallback,
		PoiProvider, LocationCallback {

	private static final String TAG = AbstractPoiManager.class.getSimpleName();
	private final Layer20 layer;
	/**
	 * Start time, in milliseconds, of the last request; resetting it to zero makes the next
	 * scheduleRefresh send at once.
	 */
	private long lastRefreshTime;
	private PoiSource poiSource;
	/**
	 * Device location when the last request started; movement is measured from here, and it stays
	 * null until the first request.
	 */
	private Location lastLocation;
	private boolean refreshing;
	/**
	 * Sent as the action parameter of scheduled refreshes; a successful response sets it to
	 * refresh or update from its fullRefresh flag.
	 */
	private String refreshMode = "refresh";
	private LayerChangeListener listener;
	private ActionExecutor actionHandler;
	private DistanceComparator comparator = new DistanceComparator();
	private boolean loaded = false;

	protected final ItemRegistry statusMessages = new ItemRegistry();
	protected final LocationTracker locationProvider;
	/**
	 * Seconds between refreshes, multiplied by 1000 for handler delays; a successful response
	 * replaces it.
	 */
	private int refreshInterval = 300;
	/**
	 * Meters the device must move away from lastLocation before a location update forces an
	 * immediate refresh.
	 */
	private int distanceThreshold = 100;
	/**
	 * Passed to PoiLoader.loadPages as its limit; the default sets no cap.
	 */
	private int maxPois = Integer.MAX_VALUE;
	
	protected final Handler handler;

	/**
	 * Guarded by synchronizing on the set itself; each notification loop holds that lock while it
	 * calls out to listeners.
	 */
	private final Set listeners = new HashSet();
	private final Set pendingListeners = new HashSet();

	/**
	 * POIs keyed by id; applyResponse swaps in a new map rather than editing this one.
	 */
	private Map pois = new HashMap();

	/**
	 * The running load; stop cancels it and applyResponse clears it when it finishes.
	 */
	private LoadTask currentRequest = null;

	public AbstractPoiManager(Layer20 layer, LocationTracker locationProvider) {
		this.layer = layer;
		this.locationProvider = locationProvider;
		this.handler = new ManagerHandler(this);
	}

	protected abstract PoiActionTrigger createActionDispatcher();

	/**
	 * Returns the first non-null action that is not auto-trigger-only, or null for a null or empty
	 * array or when no action qualifies.
	 */
	protected Action findFirstValidAction(Action[] actions) {
		if (actions != null && actions.length > 0) {
			for (Action action : actions) {
				if (action != null && !action.isAutoTriggerOnly()) {
					return action;
				}
			}
		}
		return null;
	}

	protected void notifyListeners(int radius) {
		synchronized (this.listeners) {
			Iterator it = this.listeners.iterator();
			while (it.hasNext()) {
				LayerListener l = (LayerListener) it.next();
				l.onLayerRadius(this.layer, radius);
			}
		}
	}

	@Override
	public void onLocationUpdated(Location location) {
		// Cancels any pending refresh and sends one now when the device has moved past
		// distanceThreshold; for example, 150 m against a 100 m threshold. With no earlier request
		// location, the first update also triggers a refresh.
		if (isRefreshing() && location != null) {
			if (this.lastLocation == null
					|| this.lastLocation.distanceTo(location) > this.distanceThreshold) {
				this.handler.removeMessages(0);
				Map refreshParams = new HashMap();
				refreshParams.put("action", this.refreshMode);
				Message message = Message.obtain();
				message.what = 0;
				message.obj = refreshParams;
				this.handler.sendMessage(message);
			}
			// The dispatcher gets every location while refreshing, whether or not a refresh was
			// sent.
			updateLocation(location);
		}
	}

	public void applyResponse(PoiResponse response) {
		List added = new ArrayList();
		List updated = new ArrayList();
		List removed = new ArrayList();

		Map prevPois = null;
		Map newPois = new HashMap();
		// A refresh response replaces the set; any other action value merges changes into it.
		boolean fullUpdate = "refresh".equals(response.action);
		boolean radiusChanged = false;
		// A radius supplied by the server also turns off the automatic radius fit further down.
		if (response.radius > 0) {
			this.layer.searchRadius = response.radius;
			radiusChanged = true;
		}
		boolean keepPoi;
		// The first page of a full refresh skips this pass; old POIs are then reported removed by
		// the later loop, and later pages merge into the set.
		if ((!fullUpdate) || (response.getPageIndex() > 0)) {
			prevPois = this.pois;
			Iterator prevIds = prevPois.keySet().iterator();
			while (prevIds.hasNext()) {
				String poiId = (String) prevIds.next();
				POI prevPoi = (POI) prevPois.get(poiId);
				onPoiPrepared(prevPoi);
				// The default isPoiVisible returns false, so a prior POI is kept unless its id is
				// listed as deleted.
				keepPoi = (!response.deletedPoiIds.contains(poiId))
						&& (!isPoiVisible(prevPoi, radiusChanged));
				if (keepPoi) {
					newPois.put(poiId, prevPoi);
				} else {
					removed.add(prevPoi);
				}
			}
		}
		Iterator responsePois = response.pois.iterator();
		while (responsePois.hasNext()) {
			POI newPoi = (POI) responsePois.next();
			if (response.deletedPoiIds.contains(newPoi.id)) {
				removed.add(newPoi);
			} else {
				onPoiPrepared(newPoi);
				if (!isPoiVisible(newPoi, radiusChanged)) {
					newPois.put(newPoi.id, newPoi);
					// this.pois still holds the previous map at this point, which is how a POI is
					// classed as updated rather than added.
					if (this.pois.containsKey(newPoi.id)) {
						updated.add(newPoi);
					} else {
						added.add(newPoi);
					}
				}
			}
		}
		if ((fullUpdate) && (response.getPageIndex() == 0)) {
			Iterator oldIds = this.pois.keySet().iterator();
			while (oldIds.hasNext()) {
				String oldId = (String) oldIds.next();
				if (!newPois.containsKey(oldId)) {
					removed.add(this.pois.get(oldId));
				}
			}
		}
		// Must come after the classification and removal passes above, because both read the
		// previous map.
		this.pois = newPois;
		// A failed response keeps the refresh settings and the layer's actions.
		if (response.isSuccess()) {
			this.loaded = true;
			this.refreshInterval = response.refreshInterval;
			this.distanceThreshold = response.refreshDistance;
			this.refreshMode = (response.fullRefresh ? "refresh" : "update");
			this.layer.getPois().clear();
			this.layer.getPois().addAll(response.actions);
		}
		Map<String, String> refreshParams = new HashMap<String, String>();
		refreshParams.put("action", refreshMode);
		this.handler.removeMessages(0);
		// The next refresh is queued only while refreshing. Its delay comes from the response and
		// is at least 10 seconds, so an interval of 0 gives 10000 ms.
		if (this.isRefreshing()) {
			Message message = this.handler.obtainMessage(0, refreshParams);
			this.handler.sendMessageDelayed(message, Math.max(
					response.refreshInterval, 10) * 1000);
		}

		if (this.listener != null) {
			if (response.dialog != null) {
				this.listener.handleActions(response.dialog);
			}
			if (response.showMessage != null) {
				this.listener.onStatusChanged(response.showMessage);
			}
		}
		// Fits the radius to the loaded POIs only when the server gave no radius.
		if ((this.layer.visibleByDefault) && (!radiusChanged)) {
			List importantPois = new ArrayList();
			importantPois.addAll(added);
			importantPois.addAll(updated);
			if (!importantPois.isEmpty()) {
				// Sorts by ascending distance, so the last element is the farthest POI.
				Collections.sort(importantPois, this.comparator);
				POI farthestPoi = (POI) importantPois.get(importantPois.size() - 1);
				// extend the search radius 5% past the farthest POI
				this.layer.searchRadius = (int) (1.05D * farthestPoi.distance);
				// A farthest POI at 20 m gives 21, which is raised to the 30 floor; one at 200 m
				// gives 210.
				if (this.layer.searchRadius < 30) {
					this.layer.searchRadius = 30;
				}
				radiusChanged = true;
			}
		}
		if (radiusChanged) {
			notifyListeners(this.layer.searchRadius);
		}
		// Logged once per load, on the first page.
		if (response.getPageIndex() == 0) {
			LocalyticsHelper.logLayerLoad(this.layer, response.getResponseCode(),
					this.layer.searchRadius);
		}
		notifyLayerChanged(added, updated, removed);
		// Reruns the action dispatcher so that newly loaded POIs within trigger range can fire.
		updateLocation(LocationTracker.getCurrentLocation());
		this.currentRequest = null;
	}

	@Override
	public void onResult(Response response) {
		applyResponse((PoiResponse) response);
	}

	public void setPoiSource(PoiSource poiSource) {
		this.poiSource = poiSource;
	}

	/**
	 * A new listener at once receives every current POI as added, under the same lock as later
	 * notifications, so it cannot miss or interleave with an update.
	 */
	public void addListener(LayerListener layerListener) {
		synchronized (this.listeners) {
			this.listeners.add(layerListener);
			List existingPois = new ArrayList();
			existingPois.addAll(this.pois.values());
			if (!this.pois.isEmpty()) {
				layerListener.onPoisUpdated(this.layer, existingPois,
						Collections.emptyList(), Collections.emptyList());
			}
		}
	}

	protected void onPoiPrepared(POI poi) {
	}

	/**
	 * Returning true drops the POI from the set, both for prior POIs and for POIs arriving in a
	 * response.
	 */
	protected boolean isPoiVisible(POI poi, boolean respectRadius) {
		return false;
	}

	public Layer20 getLayer() {
		return this.layer;
	}

	protected void updateLocation(Location location) {
		createActionDispatcher().onLocationChanged(location);
	}

	public void removeListener(LayerListener layerListener) {
		synchronized (this.listeners) {
			this.listeners.remove(layerListener);
		}
	}

	/**
	 * The action runs only when an executor is set; the call is logged either way.
	 */
	public void handlePoiAction(POI poi, Action action) {
		if (poi != null && action != null) {
			if (this.actionHandler != null) {
				this.actionHandler.executeAction(this.layer, poi, action);
			}
			Log.d(TAG, "onPoiActionClicked actionHandler = " + actionHandler);
		}
	}

	public void setActionHandler(ActionExecutor actionHandler) {
		createActionDispatcher().setActionHandler(actionHandler);
		this.actionHandler = actionHandler;
	}

	protected void notifyLayerChanged(List added, List updated, List removed) {
		synchronized (this.listeners) {
			for (Object l : this.listeners) {
				LayerListener layerListener = (LayerListener) l;
				layerListener.onPoisUpdated(this.layer, added, updated, removed);
			}
			if (this.poiSource != null) {
				this.poiSource.onPoisUpdated(this.layer, added, updated,
						removed);
			}
		}
	}

	/**
	 * Does nothing while already refreshing. Otherwise it posts the request at once if the
	 * interval has passed, or waits for the remainder.
	 */
	public void scheduleRefresh(Map refreshParams) {
		if (!isRefreshing()) {
			HttpClientHelper.setReferer("http://m.example/open/"
					+ this.layer.getName());
			if (!refreshParams.containsKey("action")) {
				refreshParams.put("action", this.refreshMode);
			}
			Message message = Message.obtain(this.handler, 0);
			message.obj = refreshParams;
			long timeSinceLastRefresh = System.currentTimeMillis()
					- this.lastRefreshTime;
			// With a 300 s interval and the last refresh 120 s ago, the message is delayed by
			// 180000 ms.
			if (timeSinceLastRefresh > this.refreshInterval * 1000) {
				this.handler.sendMessage(message);
			} else {
				this.handler.sendMessageDelayed(message,
						this.refreshInterval * 1000 - timeSinceLastRefresh);
			}
			// Set after posting; ManagerHandler checks this flag when the message is delivered and
			// drops it if the flag is false.
			this.refreshing = true;
		}
	}

	/**
	 * Deselects the current POI first, so at most one selection is announced.
	 */
	public void selectPoi(POI poi) {
		if (poi != null && this.poiSource != null) {
			this.poiSource.notifyPoi(null, false);
			if (poi != null) {
				this.poiSource.notifyPoi(poi, true);
			}
		}
	}

	/**
	 * Zeroing lastRefreshTime makes scheduleRefresh send at once. If a refresh cycle is already
	 * running, any pending message is replaced by an immediate one.
	 */
	public void refreshWith(Map refreshParams) {
		this.lastRefreshTime = 0L;
		if (!this.refreshing) {
			scheduleRefresh(refreshParams);
		} else {
			this.handler.removeMessages(0);
			Message message = Message.obtain(this.handler, 0);
			message.obj = refreshParams;
			this.handler.sendMessage(message);
		}
	}

	public PoiSource getPoiSource() {
		return this.poiSource;
	}

	/**
	 * Records the request's location and time, which the distance check and the interval check
	 * measure from.
	 */
	protected void performRequest(Map params) {
		this.lastLocation = LocationTracker.getCurrentLocation();
		this.lastRefreshTime = System.currentTimeMillis();
		PoiLoader poiLoader = new PoiLoader(this.layer, params,
				this.lastLocation);
		this.currentRequest = poiLoader.loadPages(this, maxPois);
	}

	public void refresh() {
		this.scheduleRefresh(new HashMap());
	}

	/**
	 * Clearing refreshing also makes ManagerHandler ignore messages that were already queued.
	 */
	public void stop() {
		HttpClientHelper.setReferer(null);
		this.refreshing = false;
		this.handler.removeMessages(0);
		if (this.currentRequest != null) {
			this.currentRequest.cancel(true);
		}
	}

	public void forceRefresh() {
		Map params = new HashMap();
		params.put("action", "refresh");
		refreshWith(params);
	}

	/**
	 * Requires a layer that does not both replace filters and show them on launch. When the layer
	 * needs authentication, a non-empty cookie for its POI domain is also required.
	 */
	public boolean isReady() {
		boolean ready = layer != null && (!layer.isReplaceFilters() || !layer.isShowFilterOnLaunch());
		if (ready && layer.isAuthRequired()) {
			String cookies = CookieHelper.getInstance().getCookie(layer.getPoiDomainUrl());
			ready = cookies != null && cookies.length() != 0;
		}
		return ready;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public ItemRegistry getStatusMessages() {
		return statusMessages;
	}

	public LayerChangeListener getListener() {
		return listener;
	}

	public void setListener(LayerChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns a sorted copy, so changing the list does not touch the manager's map.
	 */
	@Override
	public List getPois() {
		List results = new ArrayList();
		results.addAll(this.pois.values());
		Collections.sort(results, new com.pelvalia.data.PoiComparator());
		return results;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	protected Map getPoiMap() {
		return pois;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public LocationTracker getLocationProvider() {
		return locationProvider;
	}

}
