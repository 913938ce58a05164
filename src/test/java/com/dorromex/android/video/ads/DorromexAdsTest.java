/*
 * Drives the ad SDK against a local VAST server. `init` points the SDK at one document and polls
 * until its VAST ads are loaded. `showAd` then starts the video player for a result, and the test
 * builds that player from the started intent and plays it through. Each test gets a fresh server
 * and host activity. The server's request log shows the order of document fetches and tracking
 * pings. The SDK keeps its place across `showAd` calls, so each call hands out the next ad, and
 * once the VAST ads are used up the ad network is asked.
 */
package com.dorromex.android.video.ads;

import static com.dorromex.android.video.VideoPlayerActivityTest.awaitRequests;
import static com.dorromex.android.video.VideoPlayerActivityTest.playTo;
import static com.dorromex.android.video.VideoPlayerActivityTest.prepare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dorromex.android.video.VideoPlayerActivity;
import com.dorromex.xml.vast.VASTTest;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import vastserver.VastServer;

@RunWith(RobolectricTestRunner.class)
public class DorromexAdsTest {
	private VastServer server;
	private Activity host;

	@Before
	public void start() throws Exception {
		// The served documents have their ad-server URLs rewritten to this server, so every fetch
		// and ping the SDK makes shows up in `server.requests()`.
		server = VASTTest.serveDocuments();
		// `showAd` starts the player with `startActivityForResult`, so it needs a real activity to
		// start from; the shadow of this host records what was started.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void showAdPlaysTheAdInThePlayerWithItsPingsAndEndsWithOk() throws Exception {
		// Init fetches wrapper3 and the inline document it wraps, which are the first two entries
		// of the request log.
		init("/wrapper3.xml");
		assertTrue(DorromexAds.showAd(host));
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(DorromexAds.AD_DONE_RESPONSE, started.requestCode);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup().get();
		MediaPlayer mp = prepare(player, 15000);
		// Each `awaitRequests` waits for a longer prefix of the final list. Six requests after
		// `prepare` means the two documents, both inline impressions, the start event and the
		// wrapper's impression.
		awaitRequests(server, 6);
		// Playing to 4000 of the 15000 ms adds exactly one ping, q1, as the seventh request.
		playTo(player, 4000);
		awaitRequests(server, 7);
		playTo(player, 15000);
		awaitRequests(server, 8);
		// Firing the media player's completion listener sends the complete ping and ends the
		// player with `RESULT_OK`.
		shadowOf(mp).invokeCompletionListener();
		assertEquals(Arrays.asList("/wrapper3.xml", "/inline3.xml", "/imp?ad=1", "/imp2?ad=1", "/track?e=start", "/wrapper-imp",
				"/track?e=q1", "/track?e=q3", "/track?e=complete"), awaitRequests(server, 9));
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// the next showAd takes the wrapped document's next ad
		assertEquals("http://cdn.adserver/summer.m3u8", nextAd().getDataString());
	}

	@Test
	public void eachShowAdTakesTheNextAdWithItsFirstMp4AndSkipOffset() throws Exception {
		// `inline3.xml` holds three ads, taken in document order by successive `showAd` calls.
		init("/inline3.xml");
		Intent spring = nextAd();
		assertEquals("http://cdn.adserver/spring-720.mp4", spring.getDataString());
		// The VAST skipoffset "00:00:05.500" arrives as 5500 ms.
		assertEquals(5500, spring.getIntExtra(DorromexAds.SKIP_MILLIS_EXTRA, -1));
		assertEquals("http://garden.example/spring", spring.getStringExtra("ClickThroughUrl"));
		assertEquals(server.url() + "/click?ad=1", spring.getBundleExtra(DorromexAds.EVENT_URLS_EXTRA).getString("ClickTracking"));
		Intent summer = nextAd();
		assertEquals("http://cdn.adserver/summer.m3u8", summer.getDataString());
		// A skip offset given as a percentage goes into `SKIP_PERCENT_EXTRA` instead, so the
		// millisecond extra is absent.
		assertEquals(25, summer.getIntExtra(DorromexAds.SKIP_PERCENT_EXTRA, -1));
		assertFalse(summer.hasExtra(DorromexAds.SKIP_MILLIS_EXTRA));
		Intent autumn = nextAd();
		assertEquals("http://cdn.adserver/autumn.mp4", autumn.getDataString());
		// 90000 ms is a skip offset of one and a half minutes.
		assertEquals(90000, autumn.getIntExtra(DorromexAds.SKIP_MILLIS_EXTRA, -1));
		// With the VAST ads used up, the ad network is asked, and it has none.
		assertFalse(DorromexAds.showAd(host));
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}

	/**
	 * Asserts that an ad was shown and pops the intent it started for result. This consumes the
	 * entry, so the next call sees only the next ad.
	 */
	private Intent nextAd() {
		assertTrue(DorromexAds.showAd(host));
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	/**
	 * Replaces the SDK's configuration with the given document on this server, plus an app key for
	 * the ad network it falls back to.
	 */
	private void init(String document) throws InterruptedException {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put(DorromexAds.VAST_SERVER_PROPERTY, server.url() + document);
		properties.put(DorromexAds.TREMOR_APPID_PROPERTY, "app-key");
		DorromexAds.init(RuntimeEnvironment.getApplication(), properties);
		// Polls every 10 ms for up to 1000 tries, about ten seconds, because the VAST documents
		// load off the test thread.
		for (int i = 0; i < 1000 && !DorromexAds.areVASTAdsReady(); i++) {
			Thread.sleep(10);
		}
		assertTrue(DorromexAds.areVASTAdsReady());
	}
}
