/*
 * Drives actions through the screen fragment's executeAction on the cafes layer and checks where
 * each content type leads. Web links start the web screen for a result, and layer links refresh
 * the open layer or ask for another app. Video links open the video screen, async links send
 * requests to the layer server, vCards are saved to a file, and other links go to a chooser. Each
 * test opens a fresh SdkScreen at a fixed location, runs an action and drains the main looper. It
 * then reads the started intents, server requests, dialogs and toasts the run left behind. The run
 * helpers, started and lastRequest all work on the screen and cafes fields set in start.
 */
package com.pelvalia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelvalia.VideoActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.SdkScreen;

/**
 * Actions run through the ActionHandler that the SDK screen creates, with the default client (as
 * LayarSDK.startLayarActivity(activity) starts the screen), on the cafes layer.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {
	/**
	 * Opened anew before each test and closed after it; every helper reads it.
	 */
	SdkScreen screen;
	/**
	 * The layer that every action runs against, passed to executeAction as its layer argument.
	 */
	Layer20 cafes;

	@Before
	public void start() throws Exception {
		// This position is the device location, which is why lat shows up as 52.3731 in the POST
		// data and GET query below.
		screen = new SdkScreen(52.3731, 4.8922).open();
		// Installed before the layer opens, so every action in these tests runs with this default
		// client.
		screen.fragment.setClient(new LayarSDKClient());
		cafes = screen.openLayer("layar://cafes").getLayer();
	}

	@After
	public void stop() {
		screen.close();
	}

	/**
	 * Builds an action from a content type and URI only; tests that need a method or params build
	 * the Action from JSON instead.
	 */
	void run(String contentType, String uri) throws Exception {
		run(ActionHelper.create(contentType, uri));
	}

	/**
	 * Runs with no POI, then idles the main looper so that the dialogs, toasts and started
	 * activities the handler posted exist before the caller asserts.
	 */
	void run(Action action) throws Exception {
		screen.fragment.executeAction(cafes, null, action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next intent the screen activity started; it is null once none remain, which the
	 * refusal and missing-card checks rely on.
	 */
	Intent started() {
		return shadowOf(screen.activity()).getNextStartedActivity();
	}

	/**
	 * Path of the most recent request the test server recorded; with no requests yet, get(-1)
	 * throws.
	 */
	String lastRequest() {
		return screen.server.requests.get(screen.server.requests.size() - 1);
	}

	@Test
	public void aLinkOpensTheWebScreenWhichHandsBackALayerLinkToRun() throws Exception {
		// A POST link with params lat and lon starts the web screen for a result, with Post set
		// and the device position in the PostData bundle.
		run(Action.fromJson(new JSONObject().put("uri", "http://dev.player.example/vote").put("contentType", "text/html")
				.put("method", "POST").put("params", "[\"lat\",\"lon\"]")));
		Intent post = shadowOf(screen.activity()).getNextStartedActivityForResult().intent;
		assertEquals(WebActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(post.getBooleanExtra("Post", false));
		assertEquals("52.3731", post.getBundleExtra("PostData").getString("lat"));
		assertEquals("http://dev.player.example/vote", post.getStringExtra("UrlToOpen"));

		// a GET link carries its parameters in its URL
		run(Action.fromJson(new JSONObject().put("uri", "http://dev.player.example/news").put("contentType", "text/html")
				.put("params", "[\"lat\"]")));
		IntentForResult web = shadowOf(screen.activity()).getNextStartedActivityForResult();
		assertFalse(web.intent.getBooleanExtra("Post", false));
		// For a GET link the named params are appended to the URI, so lat becomes ?lat=52.3731,
		// the location set in start.
		assertEquals("http://dev.player.example/news?lat=52.3731", web.intent.getStringExtra("UrlToOpen"));
		// Title and LayerName are taken from the open cafes layer.
		assertEquals("Cafes nearby", web.intent.getStringExtra("Title"));
		assertEquals("cafes", web.intent.getStringExtra("LayerName"));
		assertTrue(web.intent.getBooleanExtra("SendTitleUpdate", false));

		// Starts the web screen from the captured intent so the test can check how it loads the
		// page.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web.intent).setup().get();
		// The WebView is the first child of the content view.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://dev.player.example/news?lat=52.3731", shadowOf(view).getLastLoadedUrl());
		// The Referer header sent with the page is the cafes layer's open link.
		assertEquals("http://m.player.example/open/cafes", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
		// With SendTitleUpdate set, a title received from the page becomes the activity title.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Today's news");
		assertEquals("Today's news", page.getTitle().toString());
		// False means an ordinary http link is not overridden and loads inside the WebView.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://dev.player.example/more"));

		// the page leads to another layer: the screen ends with it, and the layer fragment runs it
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "layar://shops"));
		assertTrue(page.isFinishing());
		// Result code 11 carries the layer link back to the screen activity.
		assertEquals(11, shadowOf(page).getResultCode());
		// The result is handed to the screen as the system would deliver it. After idling, shops
		// is another layer, so the app-needed dialog appears just as it does for a direct layer
		// link.
		shadowOf(screen.activity()).receiveResult(web.intent, 11, shadowOf(page).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("App needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// a layer's sign-in page (request 103) ends with RESULT_OK and the layer's link
		WebActivity signIn = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("UrlToOpen", "http://dev.player.example/login")).setup().get();
		view = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "layar://members");
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("layar://members", shadowOf(signIn).getResultIntent().getDataString());
	}

	@Test
	public void aLayerLinkRefreshesTheOpenLayerOrOffersTheAppThatOpensOthers() throws Exception {
		// an open link to the layer open now refreshes it with the link's query
		run("application/vnd.layar.internal", "http://m.player.example/open/cafes?SEARCHBOX=spui");
		// The refresh is a POI request for cafes, the layer already open, not an open of a
		// different layer.
		assertTrue(lastRequest().startsWith("/api/layer/pois/cafes/"));
		assertTrue(lastRequest().contains("SEARCHBOX=spui"));

		// another layer opens in the Layar app; without it, its store page is offered
		run("application/vnd.layar.internal", "layar://shops");
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App needed", shadowOf(download).getTitle().toString());
		// The positive button opens the store page for package com.pelvalia.
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.pelvalia", started().getDataString());
		PackageInfo layar = new PackageInfo();
		layar.packageName = "com.pelvalia";
		// Once that package is installed in the shadow package manager, the same link starts an
		// activity directly, with the link as its data.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(layar);
		run("application/vnd.layar.internal", "layar://shops");
		assertEquals("layar://shops", started().getDataString());

		// a link without a layer name is refused
		run("application/vnd.layar.internal", "layar://");
		// No intent starts; the toast carries the handler's message for an empty layer name.
		assertNull(started());
		assertEquals("layer name not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoPlaysInTheVideoScreenFromItsPosition() throws Exception {
		// The video: scheme is turned into http with the same host and path before the video
		// screen starts.
		run("application/vnd.layar.internal", "video://dev.player.example/media/clip.mp4");
		Intent video = started();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://dev.player.example/media/clip.mp4", video.getDataString());
		// POSITION_KEY 3000 is a start offset in milliseconds; the video view seeks to it and
		// starts playing.
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, video.putExtra(VideoActivity.POSITION_KEY, 3000)).setup().get();
		android.widget.VideoView view = (android.widget.VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://dev.player.example/media/clip.mp4", shadowOf(view).getVideoURIString());
		assertEquals(3000, view.getCurrentPosition());
		assertTrue(view.isPlaying());
	}

	@Test
	public void anAsyncActionAsksTheLayerServerTellsItsMessageAndFollowsALayerLink() throws Exception {
		// The async request goes to the URI's path on the layer server with OAuth signature
		// parameters appended, and the reply's message shows as a toast.
		run("application/vnd.layar.async", "http://dev.player.example/actions/menu");
		assertTrue(lastRequest().startsWith("/actions/menu?"));
		assertTrue(lastRequest().contains("oauth_signature="));
		assertEquals("Today: apple pie", ShadowToast.getTextOfLatestToast());
		// a parameter the action's link gives twice keeps both values
		run("application/vnd.layar.async", "http://dev.player.example/actions/menu?day=tue&day=mon");
		// Both day values survive and come out sorted, mon before tue, as OAuth signing orders
		// parameters.
		assertTrue(lastRequest().contains("day=mon&day=tue&"));
		// https goes to the server's https port
		run("application/vnd.layar.async", "https://dev.player.example/actions/menu");
		// server.secure records only the requests that arrived on the https port.
		assertTrue(screen.server.secure.get(0).startsWith("/actions/menu?"));

		// a redirect to the open layer refreshes it
		run("application/vnd.layar.async", "http://dev.player.example/actions/vote");
		assertTrue(ShadowToast.showedToast("Thanks for voting"));
		// The refresh request after the vote carries SEARCHBOX=spui.
		assertTrue(lastRequest().contains("SEARCHBOX=spui"));

		// an unknown action and no network show nothing
		int toasts = ShadowToast.shownToastCount();
		run("application/vnd.layar.async", "http://dev.player.example/actions/nothing");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the handler sends no request at all, which the unchanged request
		// count shows.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int requests = screen.server.requests.size();
		run("application/vnd.layar.async", "http://dev.player.example/actions/menu");
		assertEquals(requests, screen.server.requests.size());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aVCardIsSavedAndOpenedAndACustomActionOffersAChooser() throws Exception {
		// The card is fetched, written to a file and opened with ACTION_VIEW and type text/vcard.
		run("text/vcard", "http://dev.player.example/actions/card");
		Intent card = started();
		assertEquals(Intent.ACTION_VIEW, card.getAction());
		assertEquals("text/vcard", card.getType());
		// The started intent's data is a file path, read back as UTF-8 to check the saved card.
		String text = new String(Files.readAllBytes(new File(card.getData().getPath()).toPath()), "UTF-8");
		assertTrue(text.startsWith("BEGIN:VCARD"));
		assertTrue(text.contains("FN:Cafe Dam"));
		// A data: URI carries the card inline; it is still written to a file, so the started
		// intent gets a file URI.
		run("text/vcard", "data:text/vcard," + Uri.encode("BEGIN:VCARD\nFN:Spui\nEND:VCARD"));
		card = started();
		assertEquals("file", card.getData().getScheme());
		assertTrue(new String(Files.readAllBytes(new File(card.getData().getPath()).toPath()), "UTF-8").contains("FN:Spui"));
		// a card the server does not have opens nothing
		run("text/vcard", "http://dev.player.example/actions/nocard");
		assertNull(started());

		// A tel: link is wrapped in a chooser titled Open with, and its inner intent has no type
		// set.
		run("application/vnd.layar.internal", "tel:+31201234567");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent call = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tel:+31201234567", call.getDataString());
		assertNull(call.getType());
		assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
	}
}
