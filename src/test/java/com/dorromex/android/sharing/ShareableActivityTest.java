/*
 * Builds SharingActivity under Robolectric the way the browser starts it. Tests drive the Facebook
 * and Twitter handlers through their buttons, their dialogs and Facebook subclasses that answer
 * with fixed outcomes. Log-in results reach the done list through one listener, and token rows are
 * checked with SocialHandler's updateDB, queryDB and dropTable. A new activity seeing an earlier
 * one's login shows that the login state outlives the instance.
 */
package com.dorromex.android.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.activities.SharingActivity;

/**
 * Social log-in and log-out, the token store in DorromexSharingDB and the sharing paths that must end SharingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareableActivityTest {
	private final List<String> done = new ArrayList<String>();
	/**
	 * Appends every message the listener hears in arrival order, so tests index into done by call.
	 */
	private final SocialHandler.LoginListener listener = new SocialHandler.LoginListener() {
		public void done(String message) {
			done.add(message);
		}
	};

	/** SharingActivity as CoreBrowserActivity.shareCurrentPage starts it. */
	private static SharingActivity open() {
		Intent intent = Intents.getIntentWithoutAnimation(RuntimeEnvironment.getApplication(), SharingActivity.class);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(SharingActivity.class, intent.setData(Uri.parse("http://tabs.example/page"))).setup().get();
	}

	@Test
	public void logsInAndOutOfFacebookAndTwitter() {
		SharingActivity a = open();
		assertFalse(a.isLoggedIntoFacebook());
		// The Facebook login completes at once, and SUCCESS is the only message so far.
		a.loginFacebook(listener);
		assertEquals(Arrays.asList(SocialHandler.LoginListener.SUCCESS), done);
		assertTrue(a.isLoggedIntoFacebook());
		SharingActivity b = open();
		// A fresh activity still sees the Facebook login, so that login is kept outside the
		// instance.
		assertTrue(b.isLoggedIntoFacebook());

		assertFalse(b.isLoggedIntoTwitter());
		b.loginTwitter(listener);
		Dialog login = ShadowDialog.getLatestDialog();
		// The login dialog's content view holds a WebView as its first child, loading the Twitter
		// login URL.
		assertEquals(BasicTwitterHandler.TWITTER_LOGIN_URL, shadowOf((WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		// Setting this session cookie alone makes isLoggedIntoTwitter true.
		CookieManager.getInstance().setCookie("https://twitter.com", "auth_token_session=true");
		assertTrue(b.isLoggedIntoTwitter());
		login.cancel();
		// Idling runs the cancel handling, which reports canceled as the second message.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("canceled", done.get(1));

		// A Twitter row is stored so that logout has one to remove.
		SocialHandler.updateDB(b, "token", "secret", "twitter");
		b.logout(true, true, true, listener);
		// Logout shows a progress dialog; afterwards neither service has a row, and a new activity
		// is logged out of Facebook.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(b.isLoggedIntoFacebook());
		assertNull(SocialHandler.queryDB(b, FacebookHandler.TABLE_NAME));
		assertNull(SocialHandler.queryDB(b, "twitter"));
		assertFalse(open().isLoggedIntoFacebook());
	}

	@Test
	public void theTokenStoreKeepsOneRowForEachServiceAndAValidTokenIsReused() {
		SharingActivity a = open();
		assertNull(SocialHandler.queryDB(a, "twitter"));
		SocialHandler.updateDB(a, "first", "1", "twitter");
		// Writing twice for one service keeps only the latest token and secret.
		SocialHandler.updateDB(a, "second", "2", "twitter");
		// The second field is an expiry in epoch milliseconds, 86,400,000 ms (one day) after now,
		// so this token is still valid.
		SocialHandler.updateDB(a, "stored", Long.toString(System.currentTimeMillis() + 86400000), FacebookHandler.TABLE_NAME);
		assertArrayEquals(new String[] {"second", "2"}, SocialHandler.queryDB(a, "twitter"));
		SocialHandler.dropTable(a, "twitter");
		assertNull(SocialHandler.queryDB(a, "twitter"));

		Facebook facebook = new Facebook("app");
		// Clicking Facebook with a valid stored token reuses it: the row is unchanged, the
		// Facebook object gets the token, and one Facebook log line is written.
		new FacebookHandler(facebook).getButton(a, ShadowDialog.getLatestDialog()).performClick();
		assertEquals("stored", SocialHandler.queryDB(a, FacebookHandler.TABLE_NAME)[0]);
		assertEquals("stored", facebook.getAccessToken());
		assertEquals(1, ShadowLog.getLogsForTag("Facebook").size());

		// An expiry of 1 ms after the epoch is long past, so the next click gets a new token,
		// stores it in place of the old one and logs a second line.
		SocialHandler.updateDB(a, "expired", "1", FacebookHandler.TABLE_NAME);
		new FacebookHandler(facebook).getButton(a, ShadowDialog.getLatestDialog()).performClick();
		assertEquals(facebook.getAccessToken(), SocialHandler.queryDB(a, FacebookHandler.TABLE_NAME)[0]);
		assertFalse("expired".equals(facebook.getAccessToken()));
		assertEquals(2, ShadowLog.getLogsForTag("Facebook").size());
	}

	/** Each way a share can end must let SharingActivity close once its window has focus again. */
	@Test
	public void everyEndOfASharingClosesTheActivity() {
		// Three Facebook subclasses end a share in three ways: a feed dialog that completes with
		// an empty bundle, an authorize call that completes with an empty bundle, and a feed
		// dialog that reports an error.
		Facebook emptyFeedResult = new Facebook("app") {
			@Override
			public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
				listener.onComplete(new Bundle());
			}
		};
		Facebook sessionStaysInvalid = new Facebook("app") {
			@Override
			public void authorize(Activity activity, DialogListener listener) {
				listener.onComplete(new Bundle());
			}
		};
		Facebook feedFails = new Facebook("app") {
			@Override
			public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
				listener.onFacebookError(new FacebookError("feed failed"));
			}
		};
		for (Facebook facebook : new Facebook[] {emptyFeedResult, sessionStaysInvalid, feedFails}) {
			SharingActivity a = open();
			new FacebookHandler(facebook).getButton(a, ShadowDialog.getLatestDialog()).performClick();
			assertClosesWhenFocusReturns(a);
		}
		assertEquals("There has been an error sharing, please try again later.", ShadowToast.getTextOfLatestToast());

		SharingActivity cancelled = open();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Clicks the last button in the dialog's first content group, then idles so its handling
		// runs.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertClosesWhenFocusReturns(cancelled);

		SharingActivity offline = open();
		new BasicTwitterHandler().getButton(offline, ShadowDialog.getLatestDialog()).performClick();
		WebView tweetPage = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Reports a failed host lookup on the tweet page, as when the device has no network.
		shadowOf(tweetPage).getWebViewClient().onReceivedError(tweetPage, WebViewClient.ERROR_HOST_LOOKUP, "no network", tweetPage.getUrl());
		assertClosesWhenFocusReturns(offline);
	}

	private static void assertClosesWhenFocusReturns(SharingActivity a) {
		// Idles first so posted work has run; the activity must stay open until its window regains
		// focus, then finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.onWindowFocusChanged(true);
		assertTrue(a.isFinishing());
	}
}
