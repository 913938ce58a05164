/*
 * Runs the geo layer session end to end against a test server: layers are opened by link, the
 * device is moved with SdkScreen.moveTo or fed raw fixes, and the recorded request paths, the
 * session's POIs and status messages, and the dialogs and activities started are checked. Layer
 * files under screen.data are edited between requests to change what the server answers, and the
 * main looper is idled after each refresh so its results land before the asserts. Static helpers
 * turn a session into sorted id strings and status texts, and statusTicks counts the status line's
 * messages in the looper's queue.
 */
package com.pelvalia.player.geo.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.activities.browsers.BrowserActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.data.POI;
import com.pelvalia.player.R;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.PoiListener;
import com.pelvalia.request.LayerDetailLoader;
import com.pelvalia.request.PoiLoader;
import com.pelvalia.request.Response;
import com.pelvalia.sdk.SdkScreen;
import com.pelvalia.ui2.ActionMessageDialog;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.ItemRegistry;
import com.pelvalia.util.location.LocationTracker;

@RunWith(RobolectricTestRunner.class)
public class PoiLayerControllerTest {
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
	 * A TreeSet sorts the ids and folds duplicates, so the string does not depend on load order;
	 * anything but a POI in the list fails the cast.
	 */
	static String ids(List<?> pois) {
		TreeSet<String> ids = new TreeSet<String>();
		for (Object poi : pois) ids.add(((POI) poi).id);
		return ids.toString();
	}

	static List<String> status(AbstractPoiManager session) {
		ItemRegistry items = session.getStatusMessages();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			// Prefers the item's literal label and otherwise resolves its text resource.
			texts.add(items.get(i).label != null ? items.get(i).label : RuntimeEnvironment.getApplication().getString(items.get(i).textResId));
		}
		return texts;
	}

	/**
	 * Linear search by id; null when absent.
	 */
	static POI poi(AbstractPoiManager session, String id) {
		for (Object poi : session.getPois()) {
			if (((POI) poi).id.equals(id)) return (POI) poi;
		}
		return null;
	}

	/** The POI requests made so far. */
	List<String> poiRequests() {
		List<String> found = new ArrayList<String>();
		for (String r : screen.server.requests) {
			if (r.startsWith("/api/layer/pois/")) found.add(r);
		}
		return found;
	}

	String lastRequest() {
		// Throws when no POI request has been made yet.
		return poiRequests().get(poiRequests().size() - 1);
	}

	static Location networkFix(double lat, float accuracy) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		// The longitude stays at the start position's, so fixes differ only in latitude and
		// accuracy.
		fix.setLongitude(4.8922);
		fix.setAccuracy(accuracy);
		return fix;
	}

	@Test
	public void aGeoLayerLoadsItsPoisPageByPageAndRefreshesWhenTheDeviceMoves() throws Exception {
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		// three of the four cafes lie within the layer's 1000 m, in two pages of two
		assertEquals("[dam, jordaan, spui]", ids(session.getPois()));
		// Pages of two: three POIs take two requests, the last with pageKey=2.
		assertTrue(lastRequest().contains("pageKey=2"));
		assertTrue(lastRequest().contains("radius=1000"));
		assertEquals("3 results found", ((TextView) screen.fragment.getView().findViewById(R.id.status_view)).getText().toString());
		assertEquals("Welcome to the cafes layer", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.vision().hasActions());
		// Distance in metres, to within 1.
		assertEquals(68, poi(session, "dam").distance, 1);

		// a move past the layer's refresh distance (50 m) asks again from the new place
		SdkScreen.moveTo(52.3741, 4.8922);
		assertTrue(lastRequest().contains("lat=52.3741"));
		int requests = poiRequests().size();
		// 52.3742 is only about 11 m from where the last request was made, under 50 m, so nothing
		// is asked.
		SdkScreen.moveTo(52.3742, 4.8922);
		assertEquals(requests, poiRequests().size());
		// a network fix counts when it is more accurate than the last one told, not when it is less
		LocationTracker tracker = AppEnvironment.requireInstance().getLocationHelper();
		// Accuracy 3 m beats the last fix, so it counts; 52.3760 lies about 210 m past 52.3741,
		// enough for a request.
		tracker.onLocationChanged(networkFix(52.3760, 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastRequest().contains("lat=52.376"));
		requests = poiRequests().size();
		// 500 m accuracy is worse than the last fix, so this one is ignored though it lies farther
		// off.
		tracker.onLocationChanged(networkFix(52.3800, 500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(requests, poiRequests().size());

		// a full refresh replaces the set: a POI that the server no longer sends is gone
		JSONObject file = screen.layerFile("cafes");
		// Removing the second hotspot from the file drops spui on the next full refresh.
		file.getJSONObject("pois").getJSONArray("hotspots").remove(1);
		screen.save("cafes", file);
		session.forceRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[dam, jordaan]", ids(session.getPois()));
		assertEquals("2 results found", ((TextView) screen.fragment.getView().findViewById(R.id.status_view)).getText().toString());

		// a loader whose pages are all in has nothing more to load or tell
		List<Response> pages = new ArrayList<Response>();
		// A fresh loader with no extra parameters; loadPages hands each page to the callback and
		// returns a future.
		PoiLoader loader = new PoiLoader(session.getLayer(), new HashMap(), null);
		loader.loadPages(pages::add, 10).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pages.size());
		// A second call on a loader whose pages are all in yields null and tells nothing.
		assertNull(loader.loadPages(pages::add, 10).get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pages.size());
	}

	@Test
	public void anUpdateDropsDeletedHotspotsAndShowsTheLayersDialog() throws Exception {
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		JSONObject file = screen.layerFile("cafes");
		JSONObject pois = file.getJSONObject("pois");
		pois.getJSONArray("hotspots").remove(0);
		pois.put("deletedHotspots", new JSONArray().put("dam"));
		// With fullRefresh false the POIs not sent are kept, and dam leaves only through
		// deletedHotspots.
		pois.put("fullRefresh", false);
		pois.put("showDialog", new JSONObject().put("title", "Tea tasting").put("description", "Today at the Jordaan")
				.put("actions", new JSONArray().put(new JSONObject().put("uri", "http://dev.player.example/actions/menu").put("label", "Menu"))));
		screen.save("cafes", file);
		session.forceRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[jordaan, spui]", ids(session.getPois()));
		// The showDialog object appears as an ActionMessageDialog child fragment.
		assertTrue(screen.fragment.getChildFragmentManager().findFragmentByTag("ActionMessageDialog") instanceof ActionMessageDialog);
		// the server asked for updates from now on
		SdkScreen.moveTo(52.3741, 4.8922);
		assertTrue(lastRequest().contains("action=update"));
	}

	@Test
	public void aFailedRefreshKeepsThePoisTheLayersActionsAndItsRefreshDistance() throws Exception {
		AbstractPoiManager session = screen.openLayer("layar://cafes");
		// Deleting the layer file makes the next answer fail.
		new java.io.File(screen.data, "layers/cafes.json").delete();
		session.forceRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[dam, jordaan, spui]", ids(session.getPois()));
		assertTrue(screen.vision().hasActions());
		int requests = poiRequests().size();
		// 52.3733 is about 22 m from the start, under the kept 50 m refresh distance, so no
		// request.
		SdkScreen.moveTo(52.3733, 4.8922);
		assertEquals(requests, poiRequests().size());
		// the status line, whose error has no text, still turns once every 5 seconds
		assertEquals(1, statusTicks());
		screen.idle(5000);
		assertEquals(1, statusTicks());
	}

	/** The status line's rotation messages waiting on the main looper. */
	static int statusTicks() {
		int ticks = 0;
		// Walks the queue's private linked list from mMessages through next, read by reflection.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			// Counts messages whose handler class is named StatusViewHandler; messages with no
			// target are skipped.
			if (m.getTarget() != null && m.getTarget().getClass().getSimpleName().equals("StatusViewHandler")) ticks++;
		}
		return ticks;
	}

	@Test
	public void aListenerMayLeaveWhenToldOfTheSelection() throws Exception {
		final AbstractPoiManager session = screen.openLayer("layar://cafes");
		final List<String> told = new ArrayList<String>();
		// Two listeners, each removing itself on its first call.
		for (int i = 0; i < 2; i++) {
			session.getPoiSource().addPoiListener(new PoiListener() {
				@Override
				public void onPoiChanged(POI poi, boolean selected) {
					told.add(poi.id);
					session.getPoiSource().removePoiListener(this);
				}
			});
		}
		// dam reaches both listeners even though each removes itself during the notification; spui
		// then has nobody to tell, so told holds dam twice.
		session.getPoiSource().notifyPoi(poi(session, "dam"), true);
		session.getPoiSource().notifyPoi(poi(session, "spui"), true);
		assertEquals("[dam, dam]", told.toString());
	}

	@Test
	public void loadErrorsAreToldApart() throws Exception {
		// each failed answer gives its connection back to the pool (12 a host), so loads go on after many
		for (int i = 0; i < 13; i++) {
			// 13 failures, one more than the 12 connections a host gets; each answers −1, and the
			// load after them still succeeds with 0.
			assertEquals(-1, new LayerDetailLoader("nowhere").fetch().getResponseCode());
		}
		assertEquals(0, new LayerDetailLoader("cafes").fetch().getResponseCode());
		// −3 for the broken layer, told apart from −1 for an unknown one.
		assertEquals(-3, new LayerDetailLoader("broken").fetch().getResponseCode());
		// a layer whose sign-in has lapsed: the server answers 401
		CookieManager.getInstance().setCookie("http://dev.player.example/", "member=1");
		AbstractPoiManager session = screen.openLayer("layar://members");
		assertEquals("[lounge]", ids(session.getPois()));
		// Without the cookie the refresh is answered 401, shown as the Sign-in required status.
		CookieManager.getInstance().removeAllCookies(null);
		session.forceRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(status(session).contains("Sign-in required"));
		// offline nothing is asked
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the loader returns −10 without a request reaching the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int requests = screen.server.requests.size();
		assertEquals(-10, new LayerDetailLoader("cafes").fetch().getResponseCode());
		assertEquals(requests, screen.server.requests.size());
	}

	@Test
	public void anAutoTriggerRunsOnceWhenTheDeviceComesWithinItsRange() throws Exception {
		screen.openLayer("layar://cafes");
		// The first activity shown, whose client opens the trigger's page.
		Activity history = screen.shown.get(0);
		assertNull(shadowOf(history).getNextStartedActivity());
		// the tea house's welcome page triggers within 100 m: History's client opens it in the app's browser
		SdkScreen.moveTo(52.3750, 4.8824);
		Intent browser = shadowOf(history).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertTrue(browser.toUri(0).contains("actions/welcome"));
		// Further moves inside the range trigger nothing more.
		SdkScreen.moveTo(52.3751, 4.8823);
		SdkScreen.moveTo(52.3752, 4.8822);
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void aLayerThatNeedsSignInOpensItsSignInPageAndLoadsOnReturn() throws Exception {
		AbstractPoiManager session = screen.openLayer("layar://members");
		// Without a cookie, opening members starts the sign-in page for a result instead of
		// loading.
		org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(screen.activity()).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertTrue(signIn.intent.getStringExtra("UrlToOpen").startsWith("http://dev.player.example/login"));
		assertEquals("Sign in", signIn.intent.getStringExtra("Title"));
		assertTrue(poiRequests().isEmpty());
		CookieManager.getInstance().setCookie("http://dev.player.example/", "member=1");
		// The cookie is set before the result, so the load started by RESULT_OK is signed in.
		shadowOf(screen.activity()).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://dev.player.example/")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[lounge]", ids(session.getPois()));
	}

	@Test
	public void aServerMessageIsShownOnceWithItsButton() throws Exception {
		CookieManager.getInstance().setCookie("http://dev.player.example/", "member=1");
		AbstractPoiManager session = screen.openLayer("layar://members");
		// With the cookie set, opening the layer shows the server's message dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome back", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("New lounges this week.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		session.forceRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// After a refresh the latest dialog is still the same one, so the message is not shown
		// again.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		Button more = (Button) dialog.findViewById(R.id.positiveButton);
		assertEquals("Read more", more.getText().toString());
		// The button opens its URL in WebActivity and dismisses the dialog.
		more.performClick();
		Intent web = shadowOf(screen.activity()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://dev.player.example/news", web.getStringExtra("UrlToOpen"));
		assertFalse(dialog.isShowing());
	}
}
