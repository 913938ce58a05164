/*
 * Checks the analytics hits a browser tab produces: its tab view, a page view, a browser error, a
 * scan, the scan timer and a scanner error. The test simulates each source by calling the web view
 * client callbacks and the scanner's completion notifications directly. It then stops the tab,
 * which sends the queued hits, and reads them back from the log.
 */
package com.garrelor.android.momplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.activities.base.BaseMethods;
import com.garrelor.android.momplus.activities.browsers.BrowserTab1Activity;
import com.garrelor.android.momplus.views.ScannerView;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

	/** A tab's tracker sends its tab view, page views, errors, scans and scan timers, and they go out when it stops. */
	@Test
	public void aTabSendsItsViewsErrorsAndScansWhenItStops() {
		ActivityController<BrowserTab1Activity> tab = Robolectric.buildActivity(BrowserTab1Activity.class, Intents.getIntentForBrowser1(RuntimeEnvironment.getApplication())).setup();
		// The view with id 92 is the tab's `WebView`, and its current URL is what the page-view
		// and error hits carry.
		WebView wv = (WebView) tab.get().findViewById(92);
		String url = wv.getUrl();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The client callbacks are called directly in place of a real page load and a failed host
		// lookup.
		client.onPageFinished(wv, url);
		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", url);
		BaseMethods.startScanner(tab.get());
		// Sets the scanner start time so the time-to-scan event that follows the successful scan
		// has a start to measure from.
		ScannerView.scannerStartedTimestamp = System.currentTimeMillis();
		// The first notification succeeds with a URL; the second has no result and an error
		// message in the fourth argument.
		DorromexScanner.notifyScanCompleted("QR_CODE", null, "http://tabs.example/qr", null, null);
		DorromexScanner.notifyScanCompleted("QR_CODE", null, null, "Resolver unavailable", null);
		// The hits are sent only when the tab stops, after `pause`.
		tab.pause().stop();

		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			// Strips the custom-variable suffix from each hit so the comparison covers only the
			// event itself.
			hits.add(item.msg.replace(" [platform=Android client=Mom+ version=1.0]", ""));
		}
		// Only the last six hits are compared, because setting up the tab can log earlier ones.
		assertEquals(Arrays.asList(
				"UA-00000000-1: event Screen / Tab / home / 0",
				"UA-00000000-1: pageview " + url,
				"UA-00000000-1: event Error / Browser / " + url + " host lookup failed / 0",
				"UA-00000000-1: event Scan / QR code / http://tabs.example/qr / 0",
				"UA-00000000-1: event Scan / Time to scan / QR code / 0",
				"UA-00000000-1: event Error / Scanner / Resolver unavailable / 0"), hits.subList(hits.size() - 6, hits.size()));
	}
}
