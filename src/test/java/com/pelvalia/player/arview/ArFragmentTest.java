/*
 * Checks the SDK screen's AR view through the shadowed scene graph and renderables. It covers
 * where geo POIs are placed and how the centre pick drives the radar, the brief info view and
 * client callbacks. It also covers taps and click animations, screenshots, image refetching, layer
 * switches, and cleanup of page views, native renderers and closed screens. Most tests rewrite the
 * layer's JSON file, open the layer and wait for its POIs, then step frames and idle the clock.
 * Nodes are found by label with a depth-first search, and positions are read from the translation
 * part of their world matrix.
 */
package com.pelvalia.player.arview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.ui.biw.BriefInfoView;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.rendering.renderable.WebRenderable;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.SdkScreen;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;

import shadows.ShadowARRenderer;
import shadows.ShadowRenderables;
import shadows.ShadowSceneGraph;

@RunWith(RobolectricTestRunner.class)
public class ArFragmentTest {
	/**
	 * Opened before and closed after every test.
	 */
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922).open();
	}

	@After
	public void stop() {
		screen.close();
	}

	/**
	 * The renderer of the screen's current AR fragment; tests look it up again each time rather
	 * than keeping it.
	 */
	ARRenderer renderer() {
		return screen.ar().renderer;
	}

	/** The node labelled so under the world node, or null. */
	JNINode node(String label) {
		// The search starts at the world node, so the radar, which hangs under the UI node, is not
		// found here; radar() searches from the UI node instead.
		return find((JNINode) renderer().getWorldNode(), label);
	}

	/**
	 * Depth-first, parent before children; the first match in child order wins, and null is
	 * returned when nothing in the subtree has the label.
	 */
	static JNINode find(JNINode from, String label) {
		if (label.equals(ShadowSceneGraph.of(from).label)) {
			return from;
		}
		for (JNINode child : ShadowSceneGraph.of(from).children) {
			JNINode found = find(child, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Elements 12 to 14 of the column-major 4x4 world matrix are its translation: x, y and z.
	 */
	static float[] place(JNINode node) {
		float[] m = ShadowSceneGraph.of(node).world();
		return new float[] { m[12], m[13], m[14] };
	}

	@Test
	public void aGeoLayerPlacesItsPoisByBearingAndDistanceAndFollowsTheirChanges() throws Exception {
		JSONObject cafes = screen.layerFile("cafes");
		JSONArray hotspots = cafes.getJSONObject("pois").getJSONArray("hotspots");
		// Spui gets type 2 so its renderable uses the layer's type-2 icons, and jordaan gets the
		// delete animation checked later.
		hotspots.getJSONObject(1).put("type", 2);
		hotspots.getJSONObject(2).put("animations", new JSONObject("{\"onDelete\": [{\"type\": \"scale\", \"from\": 1, \"to\": 0, \"length\": 500}]}"));
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> session.getPois().size() == 3);
		// One frame builds the scene nodes that node() then finds.
		screen.frame();
		// the device points the sensors' way (north, level): the POIs lie east and north of it, 1.75 m down
		float[] dam = place(node("poi:dam")), spui = place(node("poi:spui"));
		// x is east and y north, so dam, at the device's latitude, is about 68 m east and 0 north;
		// every POI has z of -1.75.
		assertEquals(68.1, dam[0], 1);
		assertEquals(0, dam[1], 1);
		assertEquals(-1.75, dam[2], 0.01);
		float[] toSpui = new float[2];
		// distanceBetween puts the distance in metres in [0] and the initial bearing in degrees in
		// [1]. atan2(x, y) turns the node's east and north offsets into a bearing from north, so
		// both must match.
		android.location.Location.distanceBetween(52.3731, 4.8922, 52.3691, 4.8902, toSpui);
		assertEquals(toSpui[0], Math.hypot(spui[0], spui[1]), 0.5);
		assertEquals(toSpui[1], Math.toDegrees(Math.atan2(spui[0], spui[1])), 0.1);
		// Each POI node sits under its own geo node, which in turn sits under geo-orientation.
		assertTrue(ShadowSceneGraph.of(node("geo:dam")).children.contains(node("poi:dam")));
		assertTrue(ShadowSceneGraph.of(node("geo-orientation")).children.contains(node("geo:dam")));
		// Radar points are keyed by POI id; the TreeSet sorts them so the check does not depend on
		// map order.
		assertEquals("[dam, jordaan, spui]", new TreeSet<String>(radar().points.keySet()).toString());
		// renderables: dam's image from the layer server, the layer's icons of type 2 for spui, a
		// default icon for jordaan
		SdkScreen.waitFor(() -> ShadowRenderables.source(node("poi:dam").getRenderable()) instanceof String);
		assertTrue(screen.server.requests.contains("/images/cafes/ciw/2/focus_high.png"));
		assertTrue(ShadowRenderables.source(node("poi:jordaan").getRenderable()) instanceof Bitmap);

		// the server moves spui, drops jordaan (whose delete animation runs first) and adds noord,
		// and a ghost that it drops at once
		hotspots.getJSONObject(1).getJSONObject("anchor").getJSONObject("geolocation").put("lat", 52.3741);
		hotspots.put(2, new JSONObject("{\"id\": \"noord\", \"anchor\": {\"geolocation\": {\"lat\": 52.3781, \"lon\": 4.8922}}, \"text\": {\"title\": \"Noord\"}}"));
		// The ghost is a copy of noord that the same response lists in deletedHotspots.
		hotspots.put(3, new JSONObject(hotspots.getJSONObject(2).toString()).put("id", "ghost"));
		// Giving noord an html object makes its renderable a WebRenderable.
		hotspots.getJSONObject(2).put("object", new JSONObject("{\"url\": \"http://dev.player.example/actions/menu\", \"contentType\": \"text/html\"}"));
		cafes.getJSONObject("pois").put("deletedHotspots", new JSONArray("[\"jordaan\", \"ghost\"]"));
		screen.save("cafes", cafes);
		session.forceRefresh();
		SdkScreen.waitFor(() -> node("poi:noord") != null);
		screen.frame();
		assertTrue(node("poi:noord").getRenderable() instanceof WebRenderable);
		// its page asks for the device's location: the user is asked, and the page told the answer
		List<String> answers = new ArrayList<String>();
		// The page view is read from the renderable's private webView field.
		WebView page = ReflectionHelpers.getField(node("poi:noord").getRenderable(), "webView");
		// The negative button is clicked first and the positive second, so answers records false
		// and then true for the same origin.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://dev.player.example/",
					(origin, allow, retain) -> answers.add(origin + " " + allow));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Let http://dev.player.example/ use the location of this device?", shadowOf(prompt).getMessage().toString());
			prompt.getButton(button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[http://dev.player.example/ false, http://dev.player.example/ true]", answers.toString());
		// 0.001 degree of latitude is about 111 m, so spui's north offset becomes roughly 111.
		assertEquals(111, place(node("poi:spui"))[1], 2);
		// Jordaan stays shown while its 500 ms delete animation runs. After 600 ms and a frame it
		// is hidden, and the following frame removes its nodes and its radar point.
		assertTrue(ShadowSceneGraph.of(node("poi:jordaan")).shown());
		screen.idle(600);
		screen.frame();
		assertFalse(ShadowSceneGraph.of(node("poi:jordaan")).shown());
		screen.frame();
		assertNull(node("poi:jordaan"));
		assertNull(node("geo:jordaan"));
		assertNull(node("poi:ghost"));
		assertFalse(radar().points.containsKey("jordaan"));

		// the device moves to dam
		SdkScreen.moveTo(52.3731, 4.8932);
		screen.frame();
		assertEquals(0, place(node("poi:dam"))[0], 1);
	}

	@Test
	public void theCentrePickFocusesThePoiAheadOnTheRadarTheBriefInfoViewAndForTheClient() throws Exception {
		final List<String> focused = new ArrayList<String>();
		// Records each focus change as layer:id, with null when the focus is cleared; the assert
		// checks that the call comes on the main looper.
		screen.fragment.setClient(new LayarSDKClient() {
			@Override
			public void onAugmentFocused(Layer layer, Poi poi) {
				// told on the UI thread, where the client may touch its views
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				focused.add(layer.getName() + ":" + (poi == null ? null : poi.getId()));
			}
		});
		JSONObject cafes = screen.layerFile("cafes");
		JSONArray actions = new JSONArray();
		// Dam gets seven actions, more than the brief info view lists, so the check at the end
		// expects five plus More.
		for (int i = 1; i <= 7; i++) {
			actions.put(new JSONObject().put("uri", "http://dev.player.example/actions/a" + i).put("label", "A" + i));
		}
		cafes.getJSONObject("pois").getJSONArray("hotspots").getJSONObject(0).put("actions", actions);
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> session.getPois().size() == 3);
		// facing east (the compass corrected by the magnetic declination here), dam lies straight ahead
		screen.face(90);
		screen.frame();
		// An x near 0 means dam sits at the centre of the view, where the pick looks.
		assertEquals(0, place(node("poi:dam"))[0], 0.1);
		assertEquals("[cafes:dam]", focused.toString());
		assertEquals("dam", screen.ar().getHighlightedPoi().id);
		assertEquals("dam", radar().focused);
		assertTrue(radar().showFocused);
		// The brief info view updates after a short delay, so the test idles before reading it.
		screen.idle(100);
		BriefInfoView biw = (BriefInfoView) screen.fragment.getView().findViewById(R.id.biw);
		assertEquals(View.VISIBLE, biw.getVisibility());
		assertEquals("Cafe Dam", text(biw, R.id.briefTitle));
		assertEquals("Espresso bar", text(biw, R.id.briefLine2));
		// 68m is the rounded distance to dam. Moving to lon 4.8927, half way there, makes it read
		// 34m after the one-second update.
		assertEquals("68m", text(biw, R.id.distance));
		// the distance follows the device every second
		SdkScreen.moveTo(52.3731, 4.8927);
		screen.idle(1000);
		assertEquals("34m", text(biw, R.id.distance));

		// spui is 197 degrees away; facing it focuses it, facing nothing clears the focus
		screen.face(197);
		screen.frame();
		// spui has no image: the placeholder shows, still drawable once the view is taken out and put back
		screen.idle(100);
		// Removing the view and adding it back at the same index detaches and reattaches it; the
		// placeholder bitmap must not be recycled in between.
		ViewGroup parent = (ViewGroup) biw.getParent();
		int at = parent.indexOfChild(biw);
		parent.removeView(biw);
		parent.addView(biw, at);
		assertFalse(((BitmapDrawable) ((ImageView) biw.findViewById(R.id.poiImage)).getDrawable()).getBitmap().isRecycled());
		// At 45 degrees no POI is at the centre, so the client is told a null POI and the radar
		// stops showing a focus.
		screen.face(45);
		screen.frame();
		assertEquals("[cafes:dam, cafes:spui, cafes:null]", focused.toString());
		assertFalse(radar().showFocused);
		screen.idle(100);
		assertEquals(View.GONE, biw.getVisibility());

		// a tap on the brief info view selects its POI: its action rows show, "More" in the sixth place
		screen.face(90);
		screen.frame();
		screen.idle(100);
		biw.performClick();
		screen.idle(100);
		// Selecting a POI through the brief info view makes the POI source active.
		assertTrue(session.getPoiSource().isActive());
		List<String> labels = new ArrayList<String>();
		labels(biw.findViewById(R.id.biwActions), labels);
		assertEquals("[A1, A2, A3, A4, A5, More]", labels.toString());
	}

	@Test
	public void anotherLayerHidesTheBriefInfoViewUntilItsOwnPoiIsAhead() throws Exception {
		AbstractPoiManager cafes = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> cafes.getPois().size() == 3);
		screen.face(90);
		screen.frame();
		screen.idle(100);
		BriefInfoView biw = (BriefInfoView) screen.fragment.getView().findViewById(R.id.biw);
		assertEquals(View.VISIBLE, biw.getVisibility());
		// a layer of tracked images has no brief info view: dam's goes, its distance no longer followed
		screen.openLayer("layar://posters");
		// Two seconds covers the brief info view's delay and the one-second distance update before
		// visibility is checked.
		screen.idle(2000);
		assertEquals(View.GONE, biw.getVisibility());
		// the cafes again: dam ahead shows
		AbstractPoiManager again = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> again.getPois().size() == 3);
		screen.face(90);
		screen.frame();
		screen.idle(100);
		assertEquals(View.VISIBLE, biw.getVisibility());
		assertEquals("Cafe Dam", text(biw, R.id.briefTitle));
	}

	/**
	 * Collects the text of every TextView under view, depth-first in child order; other leaf views
	 * add nothing.
	 */
	static void labels(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				labels(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	@Test
	public void aTapOnAPoiRunsItsClickAnimationTellsTheClientAndRunsItsAction() throws Exception {
		final List<String> told = new ArrayList<String>();
		// Records clicks and the actions offered; shouldTriggerAction returns false for every
		// action.
		screen.fragment.setClient(new LayarSDKClient() {
			@Override
			public void onAugmentClicked(Layer layer, Poi poi) {
				told.add("clicked " + poi.getId());
			}

			@Override
			public boolean shouldTriggerAction(Layer layer, Poi poi, com.pelvalia.sdk.data.Action action) {
				told.add("action " + action.getUri());
				return false;
			}
		});
		JSONObject cafes = screen.layerFile("cafes");
		// Dam gets showBiwOnClick false, a single action and a 500 ms scale-up click animation;
		// spui keeps its defaults.
		cafes.getJSONObject("pois").getJSONArray("hotspots").getJSONObject(0).put("showBiwOnClick", false)
				.put("actions", new JSONArray("[{\"uri\": \"http://dev.player.example/actions/menu\", \"label\": \"Menu\"}]"))
				.put("animations", new JSONObject("{\"onClick\": [{\"type\": \"scale\", \"to\": 2, \"length\": 500}]}"));
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> session.getPois().size() == 3);
		screen.face(90);
		screen.frame();
		View view = screen.ar().getView();
		// pressing a POI with actions dims it; letting go clicks it
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(0.5f, ShadowSceneGraph.value(node("poi:dam"), BrightnessModifier.class), 0);
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(1f, ShadowSceneGraph.value(node("poi:dam"), BrightnessModifier.class), 0);
		assertEquals("[clicked dam, action http://dev.player.example/actions/menu]", told.toString());
		// The click started exactly one animation, the onClick scale.
		assertEquals(1, session.getPoiSource().getCurrentPoi().animations.getActiveAnimations().size());
		// a tap on nothing clears what was pressed
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		touch(MotionEvent.ACTION_UP, 2, 2);
		assertEquals(2, told.size());

		// a tap on a POI that shows its brief info view on a click selects it: its action rows show
		// and the selection outlasts the next frames
		screen.face(197);
		screen.frame();
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
		screen.frame();
		screen.idle(100);
		assertEquals("spui", session.getPoiSource().getCurrentPoi().id);
		assertTrue(session.getPoiSource().isActive());
		List<String> labels = new ArrayList<String>();
		labels(screen.fragment.getView().findViewById(R.id.biw).findViewById(R.id.biwActions), labels);
		// Spui's rows come from its defaults, which give a single Directions action.
		assertEquals("[Directions]", labels.toString());

		// back closes the layer while a finger presses a POI with actions; then the finger lifts
		screen.face(90);
		screen.frame();
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		// Back is pressed up to three times, stopping as soon as no vision session remains.
		for (int i = 0; i < 3 && screen.vision().getSession() != null; i++) {
			screen.activity().onBackPressed();
		}
		assertNull(screen.vision().getSession());
		// The finger is lifted after the layer has closed; the test passes as long as no exception
		// is thrown.
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
	}

	@Test
	public void aScreenshotIsTheNextFrameAsABitmapOfTheView() throws Exception {
		screen.frame();
		final List<Bitmap> shots = new ArrayList<Bitmap>();
		// Nothing arrives right after the request; the shot comes within the next two frames,
		// sized like the view.
		screen.ar().createScreenshot(shots::add);
		assertEquals(0, shots.size());
		screen.frame();
		screen.frame();
		assertEquals(1, shots.size());
		assertEquals(screen.ar().getView().getWidth(), shots.get(0).getWidth());
		assertEquals(screen.ar().getView().getHeight(), shots.get(0).getHeight());
	}

	@Test
	public void anImageThatFailedIsFetchedAgainForTheNextPoiShowingIt() throws Exception {
		JSONObject cafes = screen.layerFile("cafes");
		JSONArray hotspots = cafes.getJSONObject("pois").getJSONArray("hotspots");
		hotspots.getJSONObject(0).put("imageURL", "http://dev.player.example/images/cafes/new.png");
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		// A 404 in the log shows new.png was requested and missing. The file is then copied into
		// place and dam2, a copy of dam with the same image URL, is added.
		SdkScreen.waitFor(() -> screen.server.statuses.contains(404));
		Files.copy(new File(screen.data, "images/cafes/dam.png").toPath(), new File(screen.data, "images/cafes/new.png").toPath());
		hotspots.put(3, new JSONObject(hotspots.getJSONObject(0).toString()).put("id", "dam2"));
		screen.save("cafes", cafes);
		session.forceRefresh();
		SdkScreen.waitFor(() -> node("poi:dam2") != null && ShadowRenderables.source(node("poi:dam2").getRenderable()) instanceof String);
		assertTrue(ShadowRenderables.source(node("poi:dam2").getRenderable()) instanceof String);
	}

	@Test
	public void anotherLayerGetsAFreshSceneAndRadarAndTheOldRadarStopsFollowingTheCompass() throws Exception {
		AbstractPoiManager cafes = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> cafes.getPois().size() == 3);
		screen.frame();
		ShadowRenderables.ShadowRadarRenderable cafesRadar = radar();
		JSONObject shopsFile = screen.layerFile("shops");
		shopsFile.getJSONObject("layer").put("showFilterOnLaunch", false);
		screen.save("shops", shopsFile);
		AbstractPoiManager shops = screen.openLayer("layar://shops?SEARCHBOX=Bakery");
		SdkScreen.waitFor(() -> shops.getPois().size() == 3);
		screen.frame();
		// After the switch, the cafes layer node and its POIs are gone from the scene.
		assertNull(node("layer:cafes"));
		assertNull(node("poi:dam"));
		assertTrue(ShadowSceneGraph.of(node("poi:jansen")).shown());
		assertEquals("[jansen, mode, noord]", new TreeSet<String>(radar().points.keySet()).toString());
		screen.face(0);
		// Facing 0 sets the new radar's rotation, while the old cafes radar's rotation stays null.
		assertTrue(radar().rotation != null);
		assertNull(cafesRadar.rotation);
	}

	@Test
	public void aDeletedPagePoiDestroysItsWebView() throws Exception {
		JSONObject cafes = screen.layerFile("cafes");
		JSONArray hotspots = cafes.getJSONObject("pois").getJSONArray("hotspots");
		// Dam gets a page object, which gives it a WebRenderable, plus a 500 ms delete animation.
		hotspots.getJSONObject(0).put("object", new JSONObject("{\"url\": \"http://dev.player.example/actions/menu\", \"contentType\": \"text/html\"}"))
				.put("animations", new JSONObject("{\"onDelete\": [{\"type\": \"scale\", \"from\": 1, \"to\": 0, \"length\": 500}]}"));
		screen.save("cafes", cafes);
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> session.getPois().size() == 3);
		screen.frame();
		// The page view is kept so it can be checked after the node is gone.
		WebView page = ReflectionHelpers.getField(node("poi:dam").getRenderable(), "webView");
		hotspots.remove(0);
		cafes.getJSONObject("pois").put("deletedHotspots", new JSONArray("[\"dam\"]"));
		screen.save("cafes", cafes);
		session.forceRefresh();
		SdkScreen.waitFor(() -> session.getPois().size() == 2);
		// 600 ms outlasts the 500 ms delete animation. The first frame hides dam, the second
		// removes it, and its page view must then be destroyed.
		screen.idle(600);
		screen.frame();
		screen.frame();
		assertNull(node("poi:dam"));
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	@Test
	public void aRendererThatIsCollectedFreesItsNativeSide() throws Exception {
		ARRenderer renderer = new ARRenderer(screen.activity(), null, null);
		// finalize is invoked by reflection, as the collector would call it, after which the
		// shadow no longer has a native record for the renderer.
		ReflectionHelpers.callInstanceMethod(renderer, "finalize");
		assertNull(ShadowARRenderer.of(renderer));
	}

	@Test
	public void aClosedScreenNoLongerFollowsTheDevice() throws Exception {
		AbstractPoiManager cafes = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> cafes.getPois().size() == 3);
		screen.frame();
		ShadowRenderables.ShadowRadarRenderable closedRadar = radar();
		// Removing the fragment and executing pending transactions closes the screen right away.
		screen.activity().getSupportFragmentManager().beginTransaction().remove(screen.fragment).commit();
		screen.activity().getSupportFragmentManager().executePendingTransactions();
		// the screen opens again with the layer, and the device moves
		screen.open();
		AbstractPoiManager again = screen.openLayer("layar://cafes");
		SdkScreen.waitFor(() -> again.getPois().size() == 3);
		SdkScreen.moveTo(52.3731, 4.8932);
		// device[1] is the longitude: the new radar follows to 4.8932, while the closed one keeps
		// 4.8922.
		assertEquals(4.8932, radar().device[1], 1e-6);
		assertEquals(4.8922, closedRadar.device[1], 1e-6);
		// nor does its radar follow the compass
		float[] closedRotation = closedRadar.rotation;
		float[] rotation = radar().rotation;
		// Facing 90 gives the new radar a new rotation array and leaves the closed radar holding
		// the same array instance.
		screen.face(90);
		assertTrue(rotation != radar().rotation);
		assertSame(closedRotation, closedRadar.rotation);
	}

	/**
	 * Builds a touch at (x, y), dispatches it to the AR view's first child, then idles so that
	 * posted handling runs.
	 */
	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		((ViewGroup) screen.ar().getView()).getChildAt(0).dispatchTouchEvent(event);
		screen.idle(0);
	}

	ShadowRenderables.ShadowRadarRenderable radar() {
		// The radar is searched for under the UI node; its renderable's shadow holds the points,
		// focus, device position and rotation the tests read.
		return Shadow.extract(find((JNINode) renderer().getUINode(), "radar").getRenderable());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
