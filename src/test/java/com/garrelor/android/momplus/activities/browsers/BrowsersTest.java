/*
 * Robolectric tests that drive the browser activities, starting from the same main intent a
 * launcher would send to the splash screen. They cover the tab bar's buttons and which button each
 * screen disables. They also cover a tab's page load, its cookie, history row, analytics pageview
 * and thumbnail, plus the Stop/Reload, up, back and fullscreen handling. The generic browser's
 * share, external-link and close paths are checked, as is starring with no URL. Started intents
 * are read through the activity shadow, and each read removes one, so the order of clicks and
 * reads matters.
 */
package com.garrelor.android.momplus.activities.browsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.SplashActivity;
import com.garrelor.android.momplus.activities.base.StartScannerActivity;
import com.garrelor.android.momplus.activities.lists.FavoritesActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.garrelor.android.momplus.viewTools.Screenshot;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
	/**
	 * Explicit main intent aimed at SplashActivity in the app's package; every test that goes
	 * through Start.launch starts from it.
	 */
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("com.garrelor.android.momplus", SplashActivity.class.getName());

	/**
	 * Removes one started intent from the shadow's record and returns its target class name; if
	 * nothing was started, the null intent makes this throw.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabBarOpensEachScreenAndDisablesTheCurrentTab() throws Exception {
		// Index 1 of what Start.launch returns is the first browser tab, and its own tab button
		// must be disabled.
		Activity tab1 = Start.launch(launcher).get(1);
		assertFalse(tab1.findViewById(R.id.browser1Button).isEnabled());
		// The two arrays run in parallel: clicking buttons[i] must start opened[i].
		int[] buttons = { R.id.browser2Button, R.id.browser3Button, R.id.browser4Button, R.id.favoritesButton, R.id.historyButton, R.id.scannerButton };
		Class<?>[] opened = { BrowserTab2Activity.class, BrowserTab3Activity.class, BrowserTab4Activity.class, FavoritesActivity.class, HistoryActivity.class, StartScannerActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			tab1.findViewById(buttons[i]).performClick();
			// Reading the intent right after each click removes it, so every click is checked
			// against its own intent.
			assertEquals(opened[i].getName(), next(tab1));
		}
		// With a scan URL remembered, the scanner button opens ScanBrowserActivity on that URL
		// instead of StartScannerActivity.
		DorromexApplication.scanBrowserUrl = "http://scan.example/last";
		tab1.findViewById(R.id.scannerButton).performClick();
		Intent scan = shadowOf(tab1).getNextStartedActivity();
		// The static is cleared before the assertions, so a failing check cannot leave it set for
		// later tests.
		DorromexApplication.scanBrowserUrl = null;
		assertEquals(ScanBrowserActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("http://scan.example/last", scan.getDataString());

		// Each tab disables its own button and loads its page; a list screen's bar calls tabClicked.
		Class<?>[] tabs = { BrowserTab2Activity.class, BrowserTab3Activity.class, BrowserTab4Activity.class };
		String[] keys = { "baby", "recipes", "tips" };
		for (int i = 0; i < tabs.length; i++) {
			// Only the first three entries of buttons are used here, so tab i is checked against
			// its own browser button.
			Activity tab = (Activity) Robolectric.buildActivity(tabs[i].asSubclass(Activity.class), new Intent(tab1, tabs[i])).setup().get();
			assertFalse(tab.findViewById(buttons[i]).isEnabled());
			// Tabs 2 to 4 load the tab base URL plus "baby", "recipes" and "tips" in that order.
			assertEquals("http://tabs.example/nep/microsite/app1/tabs/" + keys[i], ((WebView) tab.findViewById(92)).getUrl());
		}
		// The favorites list uses the same bar, so its own button is off and a tab button still
		// starts that tab.
		Activity faves = Robolectric.buildActivity(FavoritesActivity.class, Intents.getFavesIntent(tab1)).setup().get();
		assertFalse(faves.findViewById(R.id.favoritesButton).isEnabled());
		faves.findViewById(R.id.browser4Button).performClick();
		assertEquals(BrowserTab4Activity.class.getName(), next(faves));
	}

	@Test
	public void tabBrowserLoadsItsPageAndRecordsEachFinishedLoad() throws Exception {
		BrowserTab1Activity tab = (BrowserTab1Activity) Start.launch(launcher).get(1);
		WebView wv = (WebView) tab.findViewById(92);
		String home = "http://tabs.example/nep/microsite/app1/tabs/home";
		assertEquals(home, wv.getUrl());
		// The tab sets a cookie for its page's host before loading, and the page's cookie string
		// must carry the nmAppName value.
		assertTrue(CookieManager.getInstance().getCookie(home).contains("nmAppName=Mom+"));
		// Robolectric's WebView provider leaves the page 0 x 0; the host's sizes it to the screen.
		ReflectionHelpers.setField(wv, "mRight", 320);
		// mLeft and mTop stay 0, so the page now measures 320 by 400 pixels.
		ReflectionHelpers.setField(wv, "mBottom", 400);

		// The host reports the page: title, then start and finish.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Home page");
		// Between start and finish, option item 3 reads "Stop"; once onPageFinished runs, it reads
		// "Reload".
		shadowOf(wv).getWebViewClient().onPageStarted(wv, home, null);
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		tab.onPrepareOptionsMenu(menu);
		assertEquals("Stop", menu.findItem(3).getTitle());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, home);
		tab.onPrepareOptionsMenu(menu);
		assertEquals("Reload", menu.findItem(3).getTitle());
		// With the page finished, item 3 reloads, which the shadow counts as one reload.
		tab.onOptionsItemSelected(menu.findItem(3));
		assertEquals(1, shadowOf(wv).getReloadInvocations());

		assertEquals("Home page", ((TextView) tab.findViewById(R.id.titleView)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.starButton).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.extrasButton).getVisibility());
		// Up stays disabled on the home page.
		assertFalse(tab.findViewById(R.id.leftTitleButton).isEnabled());
		// The finished load stored exactly one history row, holding the page URL and the title
		// received before it.
		List<Store> history = DatabaseAccess.getHistory(tab);
		assertEquals(1, history.size());
		assertEquals(home, history.get(0).getData().getData());
		assertEquals("Home page", history.get(0).getTitle());
		// Dispatching sends the queued pageviews, and the tracker's log line names the loaded URL.
		GoogleAnalyticsTracker.getInstance().dispatch();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("pageview " + home));
		// The thumbnail path lies in the app's external files directory, and the file is written
		// asynchronously.
		File thumb = new File(history.get(0).getImagePath());
		assertTrue(thumb.getPath().startsWith(tab.getExternalFilesDir(null).getPath()));
		// Polls for up to 100 × 50 ms = 5 s, idling the main looper each round so posted work can
		// run.
		for (int i = 0; i < 100 && thumb.length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(thumb.length() > 0);
		// A bitmap lower than a 4:3 strip of its width is saved too.
		File wide = new File(new Screenshot("wide.jpg").getPath(tab));
		new Screenshot("wide.jpg", Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565)).save(tab);
		for (int i = 0; i < 100 && wide.length() == 0; i++) Thread.sleep(50);
		assertTrue(wide.length() > 0);

		// A second page enables up, which returns home; the menu goes back and forward.
		String other = "http://tabs.example/nep/microsite/app1/tabs/other";
		wv.loadUrl(other);
		// Two entries in the shadow's back-forward list put the view past the home page.
		shadowOf(wv).pushEntryToHistory(home);
		shadowOf(wv).pushEntryToHistory(other);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, other);
		assertTrue(tab.findViewById(R.id.leftTitleButton).isEnabled());
		tab.findViewById(R.id.leftTitleButton).performClick();
		// Up loads the home URL again rather than going back.
		assertEquals(home, shadowOf(wv).getLastLoadedUrl());
		// Option items 1 and 2 call goBack and goForward once each.
		tab.onOptionsItemSelected(menu.findItem(1));
		tab.onOptionsItemSelected(menu.findItem(2));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());

		// Back leaves a page's fullscreen view first; only a second back goes back in the page.
		int[] hidden = { 0 };
		// The array lets the lambda count how often the custom view's hide callback runs; showing
		// the view switches the activity to landscape.
		shadowOf(wv).getWebChromeClient().onShowCustomView(new View(tab), () -> hidden[0]++);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tab.getRequestedOrientation());
		// The first back only hides the custom view and drops landscape; the go-back count stays
		// at the 1 left by the menu.
		tab.onBackPressed();
		assertEquals(1, hidden[0]);
		assertTrue(tab.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		// The second back goes back in the page, and the activity keeps running because the page
		// has history.
		tab.onBackPressed();
		assertEquals(2, shadowOf(wv).getGoBackInvocations());
		assertFalse(tab.isFinishing());
	}

	@Test
	public void genericBrowserClosesWithOkSharesAndHandsMarkedLinksOut() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The call starts the browser through the host activity, and the test takes the intent
		// from the host's record to build it.
		BrowserActivity.startBrowserForResult(host, "https://web.example/page", false, false, 1, R.drawable.icon);
		Intent open = shadowOf(host).getNextStartedActivity();

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
		WebView wv = (WebView) browser.findViewById(92);
		assertEquals("https://web.example/page", wv.getUrl());
		// The right image shares the page: a chooser wrapping an intent whose EXTRA_TEXT is the
		// current URL.
		browser.findViewById(R.id.right_img).performClick();
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://web.example/page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// A URL carrying openWithExternalBrowser=true is handled by the app (true) and sent out as
		// ACTION_VIEW; the plain URL on the check below returns false so the WebView loads it.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://web.example/x?openWithExternalBrowser=true"));
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://web.example/x?openWithExternalBrowser=true", view.getDataString());
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://web.example/y"));
		// The left image sets RESULT_OK and finishes the browser.
		browser.findViewById(R.id.left_img).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void starOnAPageWithNoUrlYetStoresNothing() throws Exception {
		// A scan row opens this browser with no page before its code resolves.
		Activity browser = Robolectric.buildActivity(ScanHistoryBrowserActivity.class, Intents.getScanHistoryBrowseIntent(RuntimeEnvironment.getApplication())).setup().get();
		// Neither click stores a row while the page has no URL, so favorites stay empty.
		browser.findViewById(R.id.starButton).performClick();
		browser.findViewById(R.id.starButton).performClick();
		assertEquals(0, DatabaseAccess.getFavorites(browser).size());
	}
}
