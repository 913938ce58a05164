/*
 * Launches the app through its splash activity and checks what the splash leads to. With a
 * network, it initializes the player SDK, opens the first browser tab, finishes itself and tracks
 * a splash screen event. Without one, it shows the network error toast and closes with nothing
 * else opened. `Start.launch` returns every activity shown, in order.
 */
package com.garrelor.android.momplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.garrelor.android.momplus.activities.SplashActivity;
import com.garrelor.android.momplus.activities.browsers.BrowserTab1Activity;
import com.pelvalia.player.PlayerConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The same explicit main intent the launcher would send to the splash activity.
	 */
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("com.garrelor.android.momplus", SplashActivity.class.getName());

	@Test
	public void splashInitializesTheSdkAndOpensTheInitialTab() throws Exception {
		List<Activity> shown = Start.launch(launcher);
		assertTrue(shown.get(0) instanceof SplashActivity);
		assertTrue(shown.get(0).isFinishing());
		assertTrue(PlayerConfig.getInstance().isInitialized());
		assertEquals(BrowserTab1Activity.class, shown.get(1).getClass());
		// Only the splash and the first tab are shown.
		assertEquals(2, shown.size());
		// the splash is tracked; its hit goes out when the splash stops
		boolean tracked = false;
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			// Only the prefix is compared because the end of the event varies, and `|=` keeps the
			// flag set once any hit matches.
			tracked |= hit.msg.startsWith("UA-00000000-1: event Screen / Splash / ");
		}
		assertTrue(tracked);
	}

	@Test
	public void withoutNetworkTheSplashShowsTheErrorAndCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing all networks and the active network info leaves the device with no connectivity
		// for the splash's check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<Activity> shown = Start.launch(launcher);
		// No tab follows the splash in this case.
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).isFinishing());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
