/*
 * Checks the filter screen that the shops layer opens on launch: opening the layer starts
 * FilterSettingsActivity for a result instead of loading POIs. Each test builds that activity from
 * the started intent, drives its filter rows, hands its result code and intent back to the main
 * activity with returnFrom, and then reads the POI requests the server recorded to see which
 * filter values reached it.
 */
package com.pelvalia.player.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pelvalia.player.R;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.sdk.SdkScreen;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsActivityTest {
	SdkScreen screen;
	AbstractPoiManager session;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922).open();
		// Opening the layer only starts the filter screen; no POI request is made until a result
		// comes back.
		session = screen.openLayer("layar://shops");
	}

	@After
	public void stop() {
		screen.close();
	}

	/**
	 * Keeps only the POI load paths, in the order the server received them.
	 */
	List<String> poiRequests() {
		List<String> found = new ArrayList<String>();
		for (String r : screen.server.requests) {
			if (r.startsWith("/api/layer/pois/")) found.add(r);
		}
		return found;
	}

	IntentForResult filterScreen() {
		IntentForResult started = shadowOf(screen.activity()).getNextStartedActivityForResult();
		// getNextStartedActivityForResult consumes the entry, so a second call looks at the next
		// start.
		assertEquals(FilterSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	void returnFrom(IntentForResult started, Activity filters) {
		shadowOf(screen.activity()).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
		// Idling the main looper runs the result handling and the load it starts before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFiltersShownOnLaunchAreSavedIntoTheLayerWhichThenLoads() {
		// cancelled, the layer stays as it is and unloaded
		IntentForResult started = filterScreen();
		FilterSettingsActivity filters = Robolectric.buildActivity(FilterSettingsActivity.class, started.intent).setup().get();
		// Back cancels, so the result carries no filters and nothing loads.
		filters.onBackPressed();
		returnFrom(started, filters);
		assertTrue(poiRequests().isEmpty());

		// opened again from its link, the filters are set and saved (the row of the broken brand filter is left out)
		session = screen.openLayer("layar://shops");
		started = filterScreen();
		filters = Robolectric.buildActivity(FilterSettingsActivity.class, started.intent).setup().get();
		((EditText) filters.filterViews[0].getView().findViewById(R.id.filterValue)).setText("bakery");
		filters.filterViews[1].getView().performClick();
		// The second list item is the one the request later reports as RADIOLIST=food.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((SeekBar) filters.filterViews[3].getView().findViewById(R.id.filterControl)).setProgress(20);
		filters.findViewById(R.id.buttonSave).performClick();
		assertTrue(filters.isFinishing());
		returnFrom(started, filters);
		String request = poiRequests().get(0);
		// The request text is the failure message, so a miss shows the whole query.
		assertTrue(request, request.contains("SEARCHBOX=bakery") && request.contains("RADIOLIST=food") && request.contains("CUSTOM_SLIDER=20"));
		assertEquals(1, session.getPois().size());
	}

	@Test
	public void typedValuesSurviveTheScreensRecreation() {
		IntentForResult started = filterScreen();
		ActivityController<FilterSettingsActivity> controller = Robolectric.buildActivity(FilterSettingsActivity.class, started.intent).setup();
		((EditText) controller.get().filterViews[0].getView().findViewById(R.id.filterValue)).setText("shoe");
		// recreate destroys and rebuilds the activity; the typed text has to come through its
		// saved state.
		FilterSettingsActivity filters = controller.recreate().get();
		assertEquals("shoe", ((EditText) filters.filterViews[0].getView().findViewById(R.id.filterValue)).getText().toString());
		filters.findViewById(R.id.buttonSave).performClick();
		returnFrom(started, filters);
		assertTrue(poiRequests().get(0).contains("SEARCHBOX=shoe"));
	}
}
