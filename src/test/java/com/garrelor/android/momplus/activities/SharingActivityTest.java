/*
 * Shares a browser tab's page through `SharingActivity`. Each test starts from the intent the
 * tab's extras button starts, opens the activity with it, and presses one button of the choice
 * dialog: Facebook, Twitter or Email. It then checks what that service receives and whether the
 * activity finishes when its window regains focus. A launch from the recents list instead sends
 * the user back to the splash.
 */
package com.garrelor.android.momplus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.FbDialog;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.browsers.BrowserTab1Activity;

/**
 * A page shared from a browser tab's share button, as the app starts SharingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private String url;
	private Intent shareIntent;
	private ActivityController<SharingActivity> sharing;
	/**
	 * The choice dialog from the latest `choose` call, kept so a test can check it was hidden.
	 */
	private Dialog shareDialog;

	@Before
	public void pressTheShareButtonOfATab() {
		BrowserTab1Activity tab = Robolectric.buildActivity(BrowserTab1Activity.class, Intents.getIntentForBrowser1(app)).setup().get();
		// The tab's URL is what every share must carry.
		url = tab.getCurrentUrl();
		tab.findViewById(R.id.extrasButton).performClick();
		// The extras button starts the share intent with the page URL as its data.
		shareIntent = shadowOf(tab).getNextStartedActivity();
		assertEquals(url, shareIntent.getDataString());
	}

	/** Opens SharingActivity with the tab's intent and presses a button of its dialog; returns the buttons offered. */
	private List<String> choose(String service) {
		sharing = Robolectric.buildActivity(SharingActivity.class, shareIntent).setup();
		shareDialog = ShadowDialog.getLatestDialog();
		// The dialog's buttons are the children of the content view's first child, read in display
		// order.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) shareDialog.findViewById(android.R.id.content)).getChildAt(0);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			offered.add(((TextView) buttons.getChildAt(i)).getText().toString());
		}
		buttons.getChildAt(offered.indexOf(service)).performClick();
		// Runs the main-looper work posted by the click before the test looks at the results.
		shadowOf(Looper.getMainLooper()).idle();
		return offered;
	}

	/**
	 * Gives the sharing window focus again, as when the chosen service's screen closes, and
	 * reports whether the activity then finishes.
	 */
	private boolean closesWhenFocusReturns() {
		sharing.windowFocusChanged(true);
		return sharing.get().isFinishing();
	}

	@Test
	public void sharesOnFacebookAndKeepsTheToken() {
		assertEquals(Arrays.asList("Facebook", "Twitter", "Email", "Cancel"), choose("Facebook"));
		// The first Facebook log entry is the feed post with its link, name and description
		// parameters.
		String feed = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(feed, feed.startsWith("feed ") && feed.contains("link=" + url)
				&& feed.contains("name=" + app.getString(R.string.sharing_text1)) && feed.contains("description=" + app.getString(R.string.sharing_text2)));
		assertEquals("Sharing complete!", ShadowToast.getTextOfLatestToast());
		assertTrue(closesWhenFocusReturns());
		// A new instance built from the same intent still reports a login, so the token outlived
		// the first activity.
		assertTrue(Robolectric.buildActivity(SharingActivity.class, shareIntent).setup().get().isLoggedIntoFacebook());
	}

	@Test
	public void sharesOnTwitterInTheTweetDialog() {
		choose("Twitter");
		Dialog tweet = ShadowDialog.getLatestDialog();
		assertTrue(tweet instanceof FbDialog);
		// Opening the tweet dialog hides the choice dialog.
		assertFalse(shareDialog.isShowing());
		Uri page = Uri.parse(shadowOf((WebView) ((ViewGroup) tweet.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		// Clearing the query compares only the tweet endpoint; the text parameter is checked next.
		assertEquals("https://twitter.com/intent/tweet", page.buildUpon().clearQuery().build().toString());
		// The tweet text is both sharing strings and the URL, joined by single spaces.
		assertEquals(app.getString(R.string.sharing_text1) + " " + app.getString(R.string.sharing_text2) + " " + url, page.getQueryParameter("text"));
		// While the tweet dialog is open, regaining focus does not finish the activity; only after
		// it is cancelled and the looper idles does it finish.
		assertFalse(closesWhenFocusReturns());
		tweet.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closesWhenFocusReturns());
	}

	@Test
	public void sharesByEmail() {
		choose("Email");
		Intent email = shadowOf(sharing.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The first sharing string becomes the subject, so the body holds only the second string
		// and the URL.
		assertEquals(app.getString(R.string.sharing_text1), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.sharing_text2) + " " + url, email.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(closesWhenFocusReturns());
	}

	@Test
	public void aShareStartedFromRecentsRestartsAtTheSplash() {
		// This flag marks a launch from the recents list, which makes the activity start the
		// splash and finish instead of sharing.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, shareIntent).setup().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
