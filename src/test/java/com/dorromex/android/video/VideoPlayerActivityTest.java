/*
 * Tests VideoPlayerActivity under Robolectric. prepare opens the video on a shadow MediaPlayer
 * wired to the VideoView's listeners, and playTo seeks and advances the clock so the player's
 * progress timer ticks. Ad tests build their intent with adIntent against a VastServer and compare
 * the requests it receives with a running list of expected pings. Analytics events are read back
 * from the tracker's log lines, and a local HttpServer answers with a redirect. Each test checks
 * the dashboard, the times and titles shown, when the player finishes, and the hits or pings sent.
 */
package com.dorromex.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrelor.android.momplus.Intents;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import vastserver.VastServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private VastServer server;
	private HttpServer videoHost;
	/**
	 * Every ping expected so far in a test, in order; each assertPings call extends this list and
	 * compares it with all requests received.
	 */
	private final List<String> pings = new ArrayList<String>();

	@After
	public void stopServers() {
		// Only the servers that a test started are stopped.
		if (server != null) server.stop();
		if (videoHost != null) videoHost.stop(0);
	}

	@Test
	public void aBrowsersVideoLinkPlaysWithItsDashboardAndIsTracked() throws Exception {
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				Intents.getVideoIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/clip.mp4?title=Clip%20one")).setup().get();
		assertEquals("http://127.0.0.1/clip.mp4?title=Clip%20one", shadowOf(videoView(player)).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(videoView(player)).getCurrentVideoState());
		// A duration of 3,600,000 ms is shown as 01:00:00.
		MediaPlayer mp = prepare(player, 60 * 60 * 1000);
		assertEquals("01:00:00", text(player, "durView"));

		View top = (View) videoView(player).getParent();
		// Clicking the VideoView's parent toggles the dashboard.
		top.performClick();
		assertTrue(view(player, "dashboard").isShown());
		// The title comes from the URL's title query parameter, decoded from Clip%20one.
		assertEquals("Clip one", text(player, "titleView"));
		playTo(player, 30 * 60 * 1000);
		// Half of the hour, 1,800,000 ms, is shown as 00:30:00.
		assertEquals("00:30:00", text(player, "timeView"));
		top.performClick();
		assertFalse(view(player, "dashboard").isShown());

		playTo(player, 60 * 60 * 1000);
		shadowOf(mp).invokeCompletionListener();
		// A finished video that is not an ad shows the dashboard and the play button again and
		// keeps the player open.
		assertTrue(view(player, "dashboard").isShown());
		assertTrue(view(player, "play").isShown());
		assertFalse(player.isFinishing());
		// Start, midpoint and complete are tracked with the values 0, 50 and 100.
		awaitHits("UA-00000000-1: event Video / Start / Clip one / 0", "UA-00000000-1: event Video / Midpoint / Clip one / 50",
				"UA-00000000-1: event Video / Complete / Clip one / 100");
	}

	@Test
	public void anErrorIsRetriedOnTheUrlTheVideoRedirectsTo() throws Exception {
		// Port 0 lets the system pick a free port; every request is answered with a 302 to a moved
		// URL.
		videoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		videoHost.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", "http://127.0.0.1/moved.mp4?title=Moved");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		videoHost.start();
		String url = "http://127.0.0.1:" + videoHost.getAddress().getPort() + "/clip.mp4";
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				Intents.getVideoIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
		// After this error, the test expects the player to switch to the URL that the 302 points
		// to.
		shadowOf(prepare(player, 10000)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		// Polls up to 1000 × 10 ms, idling the main looper each round, until the VideoView's URI
		// changes.
		for (int i = 0; i < 1000 && !shadowOf(videoView(player)).getVideoURIString().contains("moved"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("http://127.0.0.1/moved.mp4?title=Moved", shadowOf(videoView(player)).getVideoURIString());
		// The title is read again, from the redirected URL's query.
		assertEquals("Moved", text(player, "titleView"));
		assertFalse(player.isFinishing());
	}

	@Test
	public void eachAdEventSendsItsPings() throws Exception {
		server = new VastServer();
		// SkipMS is -1 here; the skip test passes 2000.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, adIntent(-1)).setup().get();
		MediaPlayer mp = prepare(player, 10000);
		// Preparing the ad sends its impression, its start and the wrapper's impression.
		assertPings("/imp", "/start", "/wrapper-imp");
		// Ticks that step past 25, 50 and 75 % still send each quartile once.
		playTo(player, 2600);
		// With a duration of 10,000 ms, 25 % is 2500 ms; both ticks lie beyond it, yet /q1 is
		// expected only once.
		playTo(player, 2700);
		assertPings("/q1");
		// 5300 ms passes the midpoint at 5000 ms.
		playTo(player, 5300);
		assertPings("/mid");
		view(player, "pause").performClick();
		assertPings("/pause");
		view(player, "play").performClick();
		assertPings("/resume");
		// 7900 ms passes the third quartile at 7500 ms.
		playTo(player, 7900);
		assertPings("/q3");
		view(player, "visitSite").performClick();
		assertPings("/click");
		// Visit site sends the click ping and opens the ClickThroughUrl.
		assertEquals(Uri.parse("http://garden.example/spring"), shadowOf(player).getNextStartedActivity().getData());
		playTo(player, 10000);
		shadowOf(mp).invokeCompletionListener();
		assertPings("/complete");
		assertTrue(player.isFinishing());
		// Completion of an ad closes the player with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}

	@Test
	public void skipShowsOnlyAfterTheSkipPointAndSendsTheSkipPing() throws Exception {
		server = new VastServer();
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, adIntent(2000)).setup().get();
		prepare(player, 10000);
		assertPings("/imp", "/start", "/wrapper-imp");
		playTo(player, 1900);
		// At 1900 ms, before the skip point at 2000 ms, skip is hidden and back does not close the
		// player.
		assertFalse(view(player, "skip").isShown());
		player.onBackPressed();
		assertFalse(player.isFinishing());
		// At the skip point the skip button shows; clicking it sends /skip and closes the player.
		playTo(player, 2000);
		assertTrue(view(player, "skip").isShown());
		view(player, "skip").performClick();
		assertPings("/skip");
		assertTrue(player.isFinishing());
	}

	@Test
	public void anAdLeftMidwayReportsTheTimeWatchedOnce() throws Exception {
		server = new VastServer();
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, adIntent(-1)).setup();
		prepare(controller.get(), 10000);
		playTo(controller.get(), 3000);
		// Pausing mid-ad closes the player and reports 3000 of 10,000 ms as 30 percent and 3
		// seconds, labelled with the ad's URL.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		awaitHits("UA-00000000-0: event Video / Percent Played / http://127.0.0.1:1/ad.mp4 / 30",
				"UA-00000000-0: event Video / Seconds Played / http://127.0.0.1:1/ad.mp4 / 3");
	}

	@Test
	public void anErrorWithoutRedirectSendsTheErrorPingsAndCloses() throws Exception {
		server = new VastServer();
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, adIntent(-1)).setup().get();
		MediaPlayer mp = prepare(player, 10000);
		assertPings("/imp", "/start", "/wrapper-imp");
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Waits for 5 requests, the three earlier pings plus the two error pings, without idling
		// the main looper.
		for (int i = 0; i < 1000 && server.requests().size() < 5; i++) {
			Thread.sleep(10);
		}
		// The player closes on the main thread, which has not run since the error.
		assertFalse(player.isFinishing());
		// [ERRORCODE] in both error URLs is replaced with 400.
		assertPings("/error?code=400", "/wrapper-error?code=400");
		// Only now is the main looper idled, letting the close and the toast run.
		for (int i = 0; i < 1000 && !player.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(player.isFinishing());
		assertEquals("There has been an error playing the video.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackingGoesOnInANewSessionAfterARestart() throws Exception {
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				Intents.getVideoIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/talk.mp4?title=Talk")
						.putExtra(VideoPlayerActivity.GOOGLE_UA_EXTRA_KEY, "UA-00000000-2")).setup();
		prepare(controller.get(), 10000);
		awaitHits("UA-00000000-2: event Video / Start / Talk / 0");
		controller.pause().stop();
		// while the player is stopped, a screen of the app starts its own session under the app's account
		new com.garrelor.android.momplus.Tracker(RuntimeEnvironment.getApplication());
		// The restarted player must still track under its own account: at 4000 of 10,000 ms, play
		// is reported with 40.
		controller.restart().start().resume();
		playTo(controller.get(), 4000);
		view(controller.get(), "play").performClick();
		awaitHits("UA-00000000-2: event Video / Play / Talk / 40");
	}

	/** An ad's intent as DorromexAds builds it, with event and wrapper URLs on the ad server. */
	private Intent adIntent(int skipMillis) {
		Bundle events = new Bundle();
		// Impression in both bundles is an array of URLs; every other event is a single URL.
		events.putStringArray("Impression", new String[] { server.url() + "/imp" });
		events.putString("Error", server.url() + "/error?code=[ERRORCODE]");
		for (String event : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip" }) {
			// firstQuartile, midpoint and thirdQuartile map to the paths /q1, /mid and /q3; the
			// other events use their own names.
			events.putString(event, server.url() + "/" + event.replace("firstQuartile", "q1").replace("midpoint", "mid").replace("thirdQuartile", "q3"));
		}
		events.putString("ClickTracking", server.url() + "/click");
		Bundle wrapper = new Bundle();
		wrapper.putStringArray("Impression", new String[] { server.url() + "/wrapper-imp" });
		wrapper.putString("Error", server.url() + "/wrapper-error?code=[ERRORCODE]");
		// The ad's video URL also serves as its label in the analytics hits.
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).setData(Uri.parse("http://127.0.0.1:1/ad.mp4"))
				.putExtra("ClickThroughUrl", "http://garden.example/spring").putExtra("EventURLS", events)
				.putExtra("WrapperURLS", wrapper).putExtra("SkipMS", skipMillis);
	}

	/** Waits for the pings that the last event sends (reports go out on their own threads) and checks they are all. */
	private void assertPings(String... expected) throws InterruptedException {
		pings.addAll(Arrays.asList(expected));
		// Comparing the whole list checks both the order and that no extra pings arrived.
		assertEquals(pings, awaitRequests(server, pings.size()));
	}

	/** Waits up to 10 s until the server has received the count of requests, letting the main looper run meanwhile. */
	public static List<String> awaitRequests(VastServer server, int count) throws InterruptedException {
		for (int i = 0; i < 1000 && server.requests().size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra 50 ms lets a late extra request arrive, so the caller's comparison can catch
		// it.
		Thread.sleep(50);
		return server.requests();
	}

	/** Waits up to 10 s until the analytics tracker has dispatched each hit. */
	private static void awaitHits(String... hits) throws InterruptedException {
		List<String> logged = new ArrayList<String>();
		for (int i = 0; i < 1000 && !logged.containsAll(Arrays.asList(hits)); i++) {
			Thread.sleep(10);
			// Each round dispatches queued hits and rebuilds the list from the tracker's log,
			// cutting each line at its first " [".
			GoogleAnalyticsTracker.getInstance().dispatch();
			logged.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
				logged.add(item.msg.replaceAll(" \\[.*", ""));
			}
		}
		// On failure, the message lists the hits that were logged.
		assertTrue(logged.toString(), logged.containsAll(Arrays.asList(hits)));
	}

	/**
	 * Opens the player's video the way VideoView does on a device: a MediaPlayer (Robolectric's shadow) on the
	 * video's URI, of the given length, calls back the listeners that the player gave the VideoView once prepared.
	 */
	public static MediaPlayer prepare(VideoPlayerActivity player, int duration) throws Exception {
		ShadowVideoView video = shadowOf(videoView(player));
		// Registers the URI with the given duration so the shadow MediaPlayer can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		MediaPlayer mp = new MediaPlayer();
		// The listeners that the player gave the VideoView are set on this MediaPlayer, so its
		// events reach the player.
		mp.setOnPreparedListener(video.getOnPreparedListener());
		mp.setOnCompletionListener(video.getOnCompletionListener());
		mp.setOnErrorListener(video.getOnErrorListener());
		mp.setDataSource(video.getVideoURIString());
		mp.prepareAsync();
		// prepareAsync leaves the prepared callback pending; idling the main looper runs it.
		shadowOf(Looper.getMainLooper()).idle();
		return mp;
	}

	/** Playback reaches the position (the VideoView reports it) and the player's progress timer ticks. */
	public static void playTo(VideoPlayerActivity player, int position) {
		videoView(player).seekTo(position);
		// Advancing the clock by 750 ms lets the progress timer tick at the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
	}

	private static String text(VideoPlayerActivity player, String field) {
		return ((TextView) view(player, field)).getText().toString();
	}

	static VideoView videoView(VideoPlayerActivity player) {
		return view(player, "videoView");
	}

	static <T extends View> T view(VideoPlayerActivity player, String field) {
		// Reads the player's private field by name; a wrong name or type fails only at run time.
		return ReflectionHelpers.getField(player, field);
	}
}
