/*
 * Shows the current session's POIs as markers on a Google map. The session arrives as a sticky
 * LayerSessionEvent: the fragment registers on the event bus in onResume and unregisters in
 * onPause. Two tables, POI id → Marker and marker id → POI, are updated together, because marker
 * taps look up the POI by marker id. POI updates add, replace or remove markers, and the first
 * batch that fills an empty map frames the camera through runWhenMapReady, which retries every 100
 * ms until the map exists. Selection is shown by marker hue, and taps on a marker or on empty map
 * are reported to the session's POI source.
 */
package com.pelvalia.player.arview;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.event.LayerSessionEvent;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.LayerListener;
import com.pelvalia.poi.PoiListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiMapFragment extends SupportMapFragment implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, PoiListener, LayerListener {

	@SuppressWarnings("unused")
	private static final String TAG = PoiMapFragment.class.getSimpleName();

	/**
	 * Null until getMap returns a map; filled lazily by ensureMap.
	 */
	GoogleMap map;
	/**
	 * POI id → Marker for the marker currently drawn for that POI.
	 */
	private Map markers;
	/**
	 * Marker id → POI; each new marker must be entered here so onMarkerClick can resolve it.
	 */
	private Map poisByMarkerId;
	/**
	 * onPoiChanged compares it by reference, onPoisUpdated by id.
	 */
	private POI selectedPoi;
	private AbstractPoiManager session;
	/**
	 * Handler of the latest pending retry; null once a run succeeds.
	 */
	private Handler retryHandler;

	/*
	 * An exception thrown from a camera move runnable in the case where the
	 * map view is not ready to perform the camera move.
	 */
	private static class MapNotReadyException extends IllegalStateException {
		final PoiMapFragment fragment;

		public MapNotReadyException(PoiMapFragment fragment) {
			super();
			this.fragment = fragment;
		}
	}

	/*
	 * Posted as a retry runnable after a failed attemp to ensure the view and
	 * map are loaded. Simply retries whatever is passed in.
	 */
	private static class RetryRunnable implements Runnable {
		final PoiMapFragment fragment;
		final Runnable pending;

		RetryRunnable(PoiMapFragment fragment, Runnable pending) {
			this.fragment = fragment;
			this.pending = pending;
		}

		@Override
		public void run() {
			// Re-enters runWhenMapReady, so another failure schedules another retry, with no limit
			// on attempts.
			this.fragment.runWhenMapReady(this.pending);
		}
	}

	/*
	 * Moves the camera to the requested target, failing with
	 * MapNotReadyException while the map is not available yet.
	 */
	private static class CameraMoveRunnable implements Runnable {
		final PoiMapFragment fragment;
		final CameraUpdate update;

		CameraMoveRunnable(PoiMapFragment fragment, CameraUpdate update) {
			this.fragment = fragment;
			this.update = update;
		}

		@Override
		public void run() {
			// ensureMap also does the one-time map setup; a missing map becomes the exception that
			// runWhenMapReady catches.
			if (!fragment.ensureMap())
				throw new MapNotReadyException(fragment);

			try {
				fragment.map.moveCamera(update);
			} catch (IllegalStateException e) {
				// moveCamera's IllegalStateException, such as a bounds update before the map view
				// is laid out, is turned into a retry as well.
				throw new MapNotReadyException(fragment);
			}
		}
	}

	/**
	 * distanceBetween puts the distance in meters in results[0] (the other slots hold bearings),
	 * so this is the NE–SW diagonal length.
	 */
	private float diagonalMeters(LatLngBounds newBounds) {
		float[] results = new float[3];
		Location.distanceBetween(newBounds.northeast.latitude,
				newBounds.northeast.longitude, newBounds.southwest.latitude,
				newBounds.southwest.longitude, results);
		return results[0];
	}

	private MarkerOptions markerOptions(GeoPOI poi) {
		return markerOptions(poi, false);
	}

	/**
	 * Selected markers are blue, all others azure; nothing else differs.
	 */
	private MarkerOptions markerOptions(GeoPOI poi, boolean drawAsSelected) {
		float hue = drawAsSelected ? BitmapDescriptorFactory.HUE_BLUE
				: BitmapDescriptorFactory.HUE_AZURE;
		return new MarkerOptions().position(new LatLng(poi.latitude, poi.longitude))
				.title(poi.title)
				.icon(BitmapDescriptorFactory.defaultMarker(hue))
				.snippet(poi.description);
	}

	/**
	 * The first attempt runs synchronously. Only MapNotReadyException is caught, and new Handler()
	 * posts the retry on the calling thread's looper.
	 */
	private void runWhenMapReady(Runnable runnable) {
		try {
			runnable.run();
			retryHandler = null;
		} catch (MapNotReadyException e) {
			retryHandler = new Handler();
			retryHandler.postDelayed(new RetryRunnable(this, runnable), 100);
		}
	}

	/**
	 * The setup below runs only on the call where map first becomes non-null; later calls just
	 * report availability.
	 */
	final boolean ensureMap() {
		if (map == null) {
			map = getMap();
			/*
			 * If it is null the map wasn't ready yet.
			 */
			if (map != null) {
				/*
				 * These are thinks we want to happen only the first time the
				 * map is created.
				 */
				map.setMyLocationEnabled(true);
				map.setOnMarkerClickListener(this);
				map.setOnMapClickListener(this);
				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);
			}
		}
		return map != null;
	}

	/**
	 * Empty hook for a map left with no markers.
	 */
	private void onMarkersEmpty() {

	}

	/**
	 * Clears the map overlays and both tables together so they stay in step.
	 */
	private void clearMarkers() {
		map.clear();
		markers.clear();
		poisByMarkerId.clear();
	}

	/**
	 * Called only with markers present; LatLngBounds.Builder.build throws on an empty builder. For
	 * example, POIs 300 m apart are below 500 m, so the camera centres on the first marker in
	 * HashMap order at zoom 16; POIs 2 km apart fit the bounds with 150 px padding.
	 */
	private void moveCameraToMarkers() {
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (Object marker : markers.values()) {
			bounds.include(((Marker) marker).getPosition());
		}
		LatLngBounds newBounds = bounds.build();
		CameraUpdate update;
		if (diagonalMeters(newBounds) < 500) {
			//too small to zoom to diagonal
			LatLng pos = ((Marker)markers.values().iterator().next()).getPosition();
			update = CameraUpdateFactory.newLatLngZoom(pos, 16);
		} else {
			//large enough to zoom to diagonal
			update = CameraUpdateFactory.newLatLngBounds(newBounds, 150);
		}
		runWhenMapReady(new CameraMoveRunnable(this, update));
	}

	@Override
	public void onPoiChanged(POI poi, boolean tapped) {
		// Redraws the previous selection as unselected and the new one as selected; the two
		// markers differ only in hue. Only a GeoPOI has a marker.
		if (this.selectedPoi != poi) {
			Marker marker;

			// A tap on the same POI object again changes nothing. A non-Geo selection has no
			// marker to redraw.
			if (this.selectedPoi instanceof GeoPOI) {
				marker = (Marker) markers.get(this.selectedPoi.id);
				if (marker != null)
					marker.remove();
				marker = map.addMarker(markerOptions((GeoPOI) this.selectedPoi));
				// The replacement marker has a new id, which taps look up.
				markers.put(this.selectedPoi.id, marker);
				poisByMarkerId.put(marker.getId(), this.selectedPoi);
			}

			this.selectedPoi = poi;

			if (this.selectedPoi instanceof GeoPOI) {
				marker = (Marker) markers.get(this.selectedPoi.id);
				if (marker != null)
					marker.remove();
				marker = map.addMarker(markerOptions((GeoPOI) this.selectedPoi, true));
				markers.put(this.selectedPoi.id, marker);
				poisByMarkerId.put(marker.getId(), this.selectedPoi);
			}
		}
	}

	@Override
	public void onLayerRadius(Layer20 layer, int radius) {

	}

	@Override
	public void onPoisUpdated(Layer20 layer, List added, List changed,
			List removed) {
		// Captured before any change, so the camera is framed only when this batch turns an empty
		// map non-empty; later updates leave it where it is.
		boolean wasEmpty = markers.isEmpty();

		for (Object poi : added) {
			// Only a GeoPOI has a place on the map.
			if (!(poi instanceof GeoPOI))
				continue;
			// Matching is by id, so a new object for the selected POI still draws as selected.
			boolean selected = this.selectedPoi != null && this.selectedPoi.id.equals(((POI)poi).id);
			Marker marker = map.addMarker(markerOptions(((GeoPOI)poi), selected));
			markers.put(((POI)poi).id, marker);
			poisByMarkerId.put(marker.getId(), poi);
		}
		for (Object poi : changed) {
			if (!(poi instanceof GeoPOI))
				continue;
			// A changed POI's old marker and its reverse entry are dropped before a fresh marker
			// is added; the add happens even if no marker existed.
			Marker marker = (Marker) markers.remove(((POI)poi).id);
			if (marker != null) {
				poisByMarkerId.remove(marker.getId());
				marker.remove();
			}
			boolean selected = this.selectedPoi != null
					&& this.selectedPoi.id.equals(((POI) poi).id);
			marker = map.addMarker(markerOptions(((GeoPOI)poi), selected));
			markers.put(((POI)poi).id, marker);
			poisByMarkerId.put(marker.getId(), poi);
		}
		// Removal has no GeoPOI check; any POI id without a marker is skipped.
		for (Object poi : removed) {
			Marker marker = (Marker) markers.remove(((POI)poi).id);
			if (marker != null) {
				poisByMarkerId.remove(marker.getId());
				marker.remove();
			}
		}

		if (wasEmpty) {
			if (markers.isEmpty()) {
				onMarkersEmpty();
			} else {
				moveCameraToMarkers();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both tables must exist before any listener or event can reach this fragment.
		markers = new HashMap();
		poisByMarkerId = new HashMap();
		ensureMap();
	}

	/**
	 * The session reference is kept so onResume can re-add the listeners.
	 */
	@Override
	public void onPause() {
		if (this.session != null) {
			this.session.removeListener(this);
			this.session.getPoiSource().removePoiListener(this);
		}
		EventBusProvider.getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onDetach() {
		// Stops the map from calling back into a detached fragment.
		if (this.map != null) {
			this.map.setOnMarkerClickListener(null);
			this.map.setOnMapClickListener(null);
		}
		super.onDetach();
	}

	/**
	 * registerSticky in onResume delivers the latest posted event here, so each resume sees the
	 * current session again. The old session is unhooked and the markers are cleared before the
	 * new one is hooked; a null session leaves the map empty.
	 */
	public void onEvent(LayerSessionEvent event) {
		if (this.session != null) {
			this.session.removeListener(this);
			this.session.getPoiSource().removePoiListener(this);
		}
		clearMarkers();
		this.session = event.getSession();
		if (this.session != null) {
			this.session.addListener(this);
			this.session.getPoiSource().addPoiListener(this);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map clears the selection by reporting a null POI.
		if (session != null)
			session.getPoiSource().notifyPoi(null, false);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the tap, so the map skips its default centring and info window.
		POI poi = (POI) poisByMarkerId.get(marker.getId());
		session.getPoiSource()
				.notifyPoi(poi, true);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are re-added only once a map exists. When a sticky event is pending, onEvent
		// then removes and re-adds them and clears the markers.
		if (ensureMap()) {
			if (this.session != null) {
				this.session.addListener(this);
				this.session.getPoiSource().addPoiListener(this);
			}
		}
		EventBusProvider.getEventBus().registerSticky(this);
	}
}
