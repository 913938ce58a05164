/*
 * Robolectric tests of the SDK screen as the host app starts it; each test gets a fresh SdkScreen
 * at the same place and closes it afterwards. They check that requests made after the splash carry
 * OAuth parameters, and that HistoryActivity opens the SDK activity with its AR and vision
 * fragments and its own client. They check that layer links load and launch layers, from the
 * server or the fragment's loaded layers. They also check that analytics events fill a session
 * which a scheduled close broadcast ends.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import com.garrelor.android.momplus.activities.browsers.BrowserActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.localytics.LocalyticsSession;
import com.pelvalia.player.R;
import com.pelvalia.player.arview.ArFragment;
import com.pelvalia.player.geo.layer.PoiLayerController;
import com.pelvalia.player.geo.layer.PoiSelector;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.request.LayerDetailLoader;
import com.pelvalia.sdk.data.Layer;

@RunWith(RobolectricTestRunner.class)
public class LayarSDKTest {
	/**
	 * Rebuilt before each test; the constructor starts the app from its splash along with the
	 * layer server, while open() is left to the tests that need the SDK screen.
	 */
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922);
	}

	@After
	public void stop() {
		// Stopping the server and the GL executor after each test keeps one test's server from
		// outliving it.
		screen.close();
	}

	@Test
	public void splashInitializesTheSdkSoItsRequestsAreSigned() {
		// The loader runs without the SDK screen open and must answer with code 0; the server
		// records it as its first request, so index 0 below is this one.
		assertEquals(0, new LayerDetailLoader("cafes").fetch().getResponseCode());
		assertTrue(screen.server.requests.get(0).contains("oauth_consumer_key=YOUR_LAYAR_CONSUMER_KEY"));
		assertTrue(screen.server.requests.get(0).contains("oauth_signature="));
	}

	@Test
	public void historyStartsTheSdkScreenWithItsClient() throws Exception {
		screen.open();
		// shown holds HistoryActivity first, then the activities its AR button started, so the
		// last one is the SDK activity.
		assertTrue(screen.shown.get(0) instanceof HistoryActivity);
		assertTrue(screen.activity() instanceof LayarSDKActivity);
		assertTrue(screen.fragment.getChildFragmentManager().findFragmentByTag("ar") instanceof ArFragment);
		assertNotNull(screen.vision());
		assertNotNull(screen.fragment.getView().findViewById(R.id.layar_watermark));
		// The client's enclosing class identifies it as a class nested in HistoryActivity, since
		// it cannot be named directly.
		assertSame(HistoryActivity.class, screen.fragment.client.getClass().getEnclosingClass());
		// an action asks the client first: History's takes web links into the app's browser
		screen.fragment.executeAction(null, null, ActionHelper.create("text/html", "http://m.example/news"));
		// The browser intent is started from HistoryActivity, not from the SDK activity.
		Intent browser = shadowOf(screen.shown.get(0)).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
	}

	@Test
	public void aLinkOpensTheLayerOnceLoadedWithItsQueryApplied() throws Exception {
		screen.open();
		final List<String> launched = new ArrayList<String>();
		// The replaced client records the name of each launched layer in order, so repeated
		// launches show up as duplicates.
		screen.fragment.setClient(new LayarSDKClient() {
			@Override
			public void onLayerLaunched(Layer layer, String referenceImageKey) {
				launched.add(layer.getName());
			}
		});
		// openLayer idles the main looper so the loads finish, then returns the vision fragment's
		// session.
		AbstractPoiManager session = screen.openLayer("layar://cafes?SEARCHBOX=cafe");
		assertTrue(session instanceof PoiLayerController);
		assertTrue(session.getPoiSource() instanceof PoiSelector);
		assertEquals("[cafes]", launched.toString());
		Layer20 layer = screen.fragment.loadedLayers.get("cafes");
		assertSame(layer, screen.fragment.getCurrentLayer());
		// The SEARCHBOX query value ends up as the value parameter of the layer's first filter.
		assertEquals("cafe", layer.getFilters()[0].parameters.getString("value"));
		// The second request the server recorded passes the query on.
		assertTrue(screen.server.requests.get(1).contains("SEARCHBOX=cafe"));
		// The status text depends on the test data copied from the layerserver resources, which
		// yield two results here.
		assertEquals("2 results found", ((TextView) screen.fragment.getView().findViewById(R.id.status_view)).getText().toString());

		// an open link to a loaded layer takes it from the cache
		int requests = screen.server.requests.size();
		// The open-link form names the same layer, so it launches again without a new load.
		screen.openLayer("http://m.player.example/open/cafes");
		assertEquals("[cafes, cafes]", launched.toString());
		// (the first load's images may still come in meanwhile)
		List<String> after = new ArrayList<String>(screen.server.requests.subList(requests, screen.server.requests.size()));
		// Image requests from the first load can arrive at any point, so they are dropped before
		// looking at what came next.
		after.removeIf(request -> request.startsWith("/images/"));
		// The first remaining request is for POIs, so the layer's details were not fetched again.
		assertTrue(after.get(0).startsWith("/api/layer/pois/cafes/"));

		// a vision layer tracks its reference images
		assertTrue(screen.openLayer("layar://posters") instanceof ReferenceImageTracker);
		assertEquals("[cafes, cafes, posters]", launched.toString());
	}

	@Test
	public void analyticsEventsGoToTheSessionWhichTheCloseBroadcastEnds() throws Exception {
		screen.open();
		// The events list is static and collects across screens, so it is emptied before the layer
		// opens.
		LocalyticsSession.events.clear();
		screen.openLayer("layar://cafes");
		assertEquals("launch_layer", LocalyticsSession.events.get(0).group);
		assertEquals("cafes", LocalyticsSession.events.get(0).attributes.get("ev"));
		String key = LocalyticsHelper.getSessionKey();
		// A non-empty key shows that a session is open; the empty key at the end shows it closed.
		assertFalse(key.isEmpty());
		// leaving the screen schedules the close two minutes on; its broadcast ends the session
		new Instrumentation().callActivityOnPause(screen.activity());
		AlarmManager alarms = (AlarmManager) screen.activity().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm close = shadowOf(alarms).getNextScheduledAlarm();
		// Two minutes is 120000 ms, checked against the shadow clock with a tolerance of one
		// second.
		assertEquals(2 * 60 * 1000, close.triggerAtTime - ShadowSystem.currentTimeMillis(), 1000);
		// Android 12 and up take only immutable (or mutable) PendingIntents; Android 8 and up bring a
		// manifest receiver only broadcasts addressed to its app
		assertTrue(shadowOf(close.operation).isImmutable());
		assertEquals(SdkScreen.APP, shadowOf(close.operation).getSavedIntent().getPackage());
		// Sending the PendingIntent and idling the main looper lets the receiver run and end the
		// session.
		close.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", LocalyticsHelper.getSessionKey());
	}
}
