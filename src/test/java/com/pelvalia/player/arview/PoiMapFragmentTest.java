package com.pelvalia.player.arview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvalia.player.R;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.sdk.SdkScreen;

@RunWith(RobolectricTestRunner.class)
public class PoiMapFragmentTest {
	SdkScreen screen;
	GoogleMap map;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922).open();
		screen.fragment.showMap(true);
		map = ((PoiMapFragment) screen.fragment.getChildFragmentManager().findFragmentByTag("map")).getMap();
	}

	@After
	public void stop() {
		screen.close();
	}

	/** The map's markers as "title hue" (a for azure, b for the selected blue). */
	List<String> markers() {
		List<String> shown = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// Any hue other than HUE_BLUE counts as "a".
			shown.add(m.getTitle() + " " + (m.getHue() == BitmapDescriptorFactory.HUE_BLUE ? "b" : "a"));
		}
		// Sorted, so the assertions don't depend on the order getMarkers returns.
		java.util.Collections.sort(shown);
		return shown;
	}

	Marker marker(String title) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		// Null when no marker has the title.
		return null;
	}

	@Test
	public void theMapMarksEachPoiFitsItsViewToThemOnceAndSelectsOnTaps() throws Exception {
		assertEquals(View.VISIBLE, screen.fragment.getView().findViewById(R.id.map_container).getVisibility());
		JSONObject cafes = screen.layerFile("cafes");
		// A page size of 10 is above the three POIs the test waits for.
		cafes.getJSONObject("pois").put("pageSize", 10);
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> session.getPois().size() == 3);
		assertEquals("[Cafe Dam a, Cafe Spui a, Jordaan Tea House a]", markers().toString());
		// the markers lie over 500 m apart: the view fits them, 150 px in
		assertEquals(1, map.getCameraMoves().size());
		assertEquals(150, map.getCameraMoves().get(0).padding);
		// Checked to 1e-4 degrees, about 11 m of latitude.
		assertEquals(52.3691, map.getCameraMoves().get(0).bounds.southwest.latitude, 1e-4);
		assertEquals(4.8932, map.getCameraMoves().get(0).bounds.northeast.longitude, 1e-4);

		// a marker tap selects its POI, drawn blue; the marker redrawn for the one before still selects
		map.clickMarker(marker("Cafe Spui"));
		assertEquals("spui", session.getPoiSource().getCurrentPoi().id);
		assertTrue(session.getPoiSource().isActive());
		assertEquals("[Cafe Dam a, Cafe Spui b, Jordaan Tea House a]", markers().toString());
		// marker() looks each marker up by title again, so these taps hit the markers as drawn
		// after the previous selection.
		map.clickMarker(marker("Cafe Dam"));
		map.clickMarker(marker("Cafe Spui"));
		assertEquals("spui", session.getPoiSource().getCurrentPoi().id);
		// a refresh redraws the POIs, the selected one blue, and leaves the view where it is
		int requests = screen.server.requests.size();
		session.forceRefresh();
		SdkScreen.waitFor(() -> screen.server.requests.size() > requests);
		assertEquals("[Cafe Dam a, Cafe Spui b, Jordaan Tea House a]", markers().toString());
		assertEquals(1, map.getCameraMoves().size());
		// a tap on the map clears the selection
		map.click(new LatLng(52.37, 4.89));
		assertNull(session.getPoiSource().getCurrentPoi());
		assertEquals("[Cafe Dam a, Cafe Spui a, Jordaan Tea House a]", markers().toString());

		// a vision layer has nothing to mark
		AbstractPoiManager posters = screen.openLayer("layar://posters");
		SdkScreen.waitFor(() -> posters.getPois().size() == 1);
		assertEquals(0, map.getMarkers().size());
		// back closes the layer: a tap on the map then has no selection to clear
		screen.activity().onBackPressed();
		assertNull(screen.vision().getSession());
		// Nothing is asserted here: the click has to go through with no layer session open.
		map.click(new LatLng(52.37, 4.89));
	}
}
