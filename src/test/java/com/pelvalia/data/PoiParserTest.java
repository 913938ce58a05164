/*
 * Tests how PoiResponse reads one page of hotspots for a geo layer. Incomplete hotspots are
 * dropped, actions are normalized and a route action is added, transforms and animations are read,
 * and page-level actions and dialog are kept. Other tests cover how LayerBuilder dates a layer
 * that has no publication date, and how the QR code layer and a parameterless filter survive a
 * Parcel round trip. Before each test, setUp clears AppEnvironment's static instance by reflection
 * and initializes it again.
 */
package com.pelvalia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.LayerBuilder;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.request.PoiResponse;
import com.pelvalia.util.AppEnvironment;

/** The rules PoiResponse and PoiParser read a page of hotspots by. */
@RunWith(RobolectricTestRunner.class)
public class PoiParserTest {
	/**
	 * A geo layer with feature tracking off, rebuilt for each test.
	 */
	Layer20 geoLayer;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(AppEnvironment.class, "instance", null);
		AppEnvironment.initialize(RuntimeEnvironment.getApplication());
		geoLayer = new LayerBuilder(new JSONObject("{name: 'cafes', title: 'Cafes', publisher: 'P', status: 1, modified: 1,"
				+ " featureTrackingEnabled: false}")).build();
	}

	PoiResponse page(String hotspots, String extra) throws JSONException {
		// Wraps the hotspots in a page with responseCode 0; extra is appended after the array, so
		// it must begin with a comma when not empty.
		return new PoiResponse(geoLayer, new JSONObject("{responseCode: 0, hotspots: [" + hotspots + "]" + extra + "}"), "refresh");
	}

	/**
	 * Fails unless the page yielded exactly one POI.
	 */
	POI only(PoiResponse response) {
		assertEquals(1, response.pois.size());
		return (POI) response.pois.get(0);
	}

	@Test
	public void aHotspotWithoutItsRequiredKeysIsDropped() throws Exception {
		// Of six hotspots, only 'a' (geolocation) and 'b' (referenceImage with poiId) are kept;
		// the rest lack an id, a title, a viewport width or a rotate angle.
		PoiResponse response = page("{id: 'a', anchor: {geolocation: {lat: 52, lon: 4}}},"
				+ "{poiId: 'b', anchor: {referenceImage: 'poster'}},"
				+ "{anchor: {geolocation: {lat: 52, lon: 4}}},"
				+ "{id: 'no-title', anchor: {referenceImage: 'poster'}, text: {description: 'd'}},"
				+ "{id: 'no-width', anchor: {geolocation: {lat: 52, lon: 4}}, object: {url: 'u', viewport: {height: 2}}},"
				+ "{id: 'no-angle', anchor: {geolocation: {lat: 52, lon: 4}}, transform: {rotate: {rel: true}}}", "");
		assertEquals(2, response.pois.size());
		GeoPOI geo = (GeoPOI) response.pois.get(0);
		assertEquals(52, geo.latitude, 0);
		assertEquals(3, geo.kind);
		FTPoi tracked = (FTPoi) response.pois.get(1);
		assertEquals("b", tracked.id);
		assertEquals("poster", tracked.referenceImage);
		assertEquals(4, tracked.kind);
		// a hotspot without an anchor spoils the page
		try {
			page("{id: 'c'}", "");
			assertTrue(false);
		} catch (JSONException expected) {
		}
	}

	@Test
	public void actionsAreReadNormalizedAndAGeoPoiGetsTheWayThereLast() throws Exception {
		// The action without a URI is dropped, so the two actions are the rewritten video action
		// and the route action added last.
		POI poi = only(page("{id: 'a', anchor: {geolocation: {lat: 52.5, lon: 4.5}}, actions: ["
				+ "{uri: 'video://media.example/video/a.mp4', label: 'Watch'}, {label: 'no uri'}]}", ""));
		assertEquals(2, poi.actions.length);
		assertEquals("http://media.example/video/a.mp4", poi.actions[0].getUri());
		assertEquals("video/mp4", poi.actions[0].getContentType());
		// The route action is geo:0,0?q=lat,lon, using the hotspot's coordinates 52.5 and 4.5.
		assertEquals("geo:0,0?q=52.5,4.5", poi.actions[1].getUri());
		// a tracked hotspot in a geo layer has no place to go to
		assertEquals(0, only(page("{id: 'b', anchor: {referenceImage: 'poster'}}", "")).actions.length);
		// the layer's own actions and dialog come with the page
		PoiResponse response = page("", ", actions: [{uri: 'http://m.example/menu'}],"
				+ " showDialog: {title: 'T', description: 'D', actions: [{uri: 'http://m.example/a'}, {label: 'x'}]}");
		// The dialog's action without a URI is dropped, leaving one.
		assertEquals(1, response.actions.size());
		assertEquals("T", response.dialog.title);
		assertEquals(1, response.dialog.actions.length);
	}

	@Test
	public void transformsAndAnimationsAreRead() throws Exception {
		POI poi = only(page("{id: 'a', anchor: {geolocation: {lat: 52, lon: 4}}, transform: {scale: 2,"
				+ " rotate: {angle: 90, axis: {x: 0, y: 3, z: 4}}, translate: {x: 1, y: 2, z: 3}},"
				+ " animations: {onClick: [{type: 'scale', length: 300, to: 2}]}}",
				", animations: {onCreate: [{type: 'rotate', length: 1000, to: 360}]}"));
		assertEquals(2, poi.transform.scale, 0);
		assertEquals(90, poi.transform.angle, 0);
		// The axis (0, 3, 4) has length 5 and is normalized to (0, 0.6, 0.8).
		assertArrayEquals(new float[] { 0, 0.6f, 0.8f }, poi.transform.axis, 0.0001f);
		assertArrayEquals(new float[] { 1, 2, 3 }, poi.transform.translation, 0);
		// a component left out of an axis or an offset counts as 0
		Transform planar = Transform.fromJson(new JSONObject("{rotate: {angle: 90, axis: {y: 1}}, translate: {x: 1, y: 2}}"));
		assertArrayEquals(new float[] { 0, 1, 0 }, planar.axis, 0);
		assertArrayEquals(new float[] { 1, 2, 0 }, planar.translation, 0);
		// The hotspot's own onClick animation and the page's onCreate animation each appear once
		// on the POI.
		assertEquals(1, poi.animations.getAnimations(4).size());
		assertEquals(1, poi.animations.getAnimations(0).size());
	}

	@Test
	public void aLayerWithoutAPublicationDateGetsTheReferenceDayInTheLocalZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is fixed so that the expected day is computed in the same zone as the builder;
		// finally puts the old zone back.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
		try {
			ReflectionHelpers.setStaticField(LayerBuilder.class, "currentTime", 0L);
			Layer20 layer = new LayerBuilder(new JSONObject("{name: 'cafes', title: 'Cafes', publisher: 'P', status: 1, modified: 1}")).build();
			Calendar day = Calendar.getInstance();
			// clear() zeroes every time field, so the expected value is midnight at the start of
			// that day.
			day.clear();
			day.set(2009, Calendar.AUGUST, 6);
			assertEquals(day.getTimeInMillis(), (long) ReflectionHelpers.getField(layer, "publicationDate"));
		} finally {
			TimeZone.setDefault(zone);
			ReflectionHelpers.setStaticField(LayerBuilder.class, "currentTime", 0L);
		}
	}

	@Test
	public void theQrCodeLayerParcelsAndHasNoFilters() {
		Layer20 layer = QRCodeController.getDefaultLayer();
		Parcel parcel = Parcel.obtain();
		layer.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 before CREATOR reads it back.
		parcel.setDataPosition(0);
		Layer20 copy = (Layer20) Layer20.CREATOR.createFromParcel(parcel);
		assertEquals(layer.getName(), copy.getName());
		assertEquals(0, copy.getFilters().length);
		// a filter without parameters, such as a standard one, parcels too
		parcel = Parcel.obtain();
		Filter.RADIUS.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Filter radius = (Filter) Filter.CREATOR.createFromParcel(parcel);
		assertEquals("radius", radius.name);
		// A filter written without parameters reads back with null parameters.
		assertNull(radius.parameters);
	}
}
