/*
 * Robolectric tests of share actions on the SDK screen, each test on a freshly opened screen.
 * share() sends a layarshare link through the fragment's executeAction, idles the main looper and
 * returns the intent the SDK activity started. One test checks the text chooser and the Twitter
 * and Facebook routes, which change with the installed apps and the player config's extra info.
 * The other captures a screenshot through the AR renderer's callback, posts a share through
 * ShareApi to the test server, and then tries again with no network.
 */
package com.pelvalia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.pelvalia.ShareOnFacebookActivity;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.rendering.ScreenshotCallback;
import com.pelvalia.sdk.SdkScreen;

/**
 * Share links (layarshare://) run on the SDK screen that HistoryActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {
	/**
	 * The layer link that each shared message carries; tests compare it raw and as a decoded query
	 * parameter.
	 */
	static final String LINK = "http://m.player.example/open/cafes";
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922).open();
	}

	@After
	public void stop() {
		// PlayerConfig is reached through getInstance and SdkScreen does not reset it, so the
		// extra info one test sets is cleared here.
		PlayerConfig.getInstance().setExtraInfo(null);
		screen.close();
	}

	Intent share(String query) {
		// The query is appended after share?, so callers pass already encoded key=value pairs
		// joined by &.
		screen.fragment.executeAction(null, null, ActionHelper.create("application/vnd.layar.internal", "layarshare://share?" + query));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's getNextStartedActivity gives null when the share started nothing, as in
		// screenshot mode before a picture arrives.
		return shadowOf(screen.activity()).getNextStartedActivity();
	}

	@Test
	public void aMessageIsSharedThroughTheChooserTwitterOrFacebook() throws Exception {
		// Description and link are encoded because they hold spaces and URL characters; the plain
		// title needs no encoding.
		String message = "type=message&description=" + Uri.encode("Coffee at Dam") + "&title=Dam&link=" + Uri.encode(LINK);
		Intent chooser = share(message);
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		// The text is the description, a space and the link, while the subject is the description
		// alone.
		assertEquals("Coffee at Dam " + LINK, text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Coffee at Dam", text.getStringExtra(Intent.EXTRA_SUBJECT));

		// Twitter: its web page, or the Twitter app when there is one
		Uri tweet = share(message + "&service=twitter").getData();
		assertEquals("twitter.com", tweet.getHost());
		assertEquals(LINK, tweet.getQueryParameter("url"));
		assertEquals("Coffee at Dam", tweet.getQueryParameter("text"));
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
		// Registering an activity for text/plain ACTION_SEND makes the next Twitter share resolve
		// to this app instead of the web page.
		packages.addActivityIfNotPresent(twitter);
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addDataType("text/plain");
		packages.addIntentFilterForActivity(twitter, sends);
		// The service given in capitals still picks the Twitter route, so its name is matched
		// without regard to case.
		Intent app = share(message + "&service=TWITTER");
		assertEquals(twitter, app.getComponent());
		// Unlike the chooser text, the text sent to the app ends with " #layar".
		assertEquals("Coffee at Dam " + LINK + " #layar", app.getStringExtra(Intent.EXTRA_TEXT));
		int flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP;
		// Masking checks that both flags are set, whatever other flags the intent carries.
		assertEquals(flags, app.getFlags() & flags);

		// Facebook: its web sharer, or, for an app with a Facebook id, the Facebook SDK's feed
		Uri sharer = share(message + "&service=facebook").getData();
		assertEquals("m.facebook.com", sharer.getHost());
		assertEquals(LINK, sharer.getQueryParameter("u"));
		// With this extra info set, the Facebook share switches from the web sharer to
		// ShareOnFacebookActivity.
		PlayerConfig.getInstance().setExtraInfo("fb-4711");
		Intent facebook = share(message + "&service=facebook");
		assertEquals(ShareOnFacebookActivity.class.getName(), facebook.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, during which it logs the
		// feed it posts under the tag Facebook.
		ShareOnFacebookActivity post = Robolectric.buildActivity(ShareOnFacebookActivity.class, facebook).setup().get();
		String feed = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		// The feed message is the assertion message, so a failure shows what was posted.
		assertTrue(feed, feed.startsWith("feed ") && feed.contains("link=" + LINK) && feed.contains("name=Dam")
				&& feed.contains("description=Coffee at Dam"));
		// The activity finishes itself once the feed has been posted.
		assertTrue(post.isFinishing());
	}

	@Test
	public void theScreenshotModeSharesTheArViewAndTheShareApiPostsIt() throws Exception {
		// Screenshot mode starts no activity until a picture arrives, so the returned intent is
		// ignored.
		share("type=screenshot");
		// the AR view's renderer hands the picture over to the callback it was given
		Object renderer = ReflectionHelpers.getField(screen.fragment.getChildFragmentManager().findFragmentByTag("ar"), "renderer");
		ScreenshotCallback callback = ReflectionHelpers.getField(renderer, "screenshotCallback");
		// A 40 by 30 bitmap stands in for the rendered frame; once the main looper runs, it is
		// saved as a JPEG and offered through a chooser.
		callback.onCaptured(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(screen.activity()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);

		ShareContent content = new ShareContent();
		content.shareId = "cafes";
		content.screenshotPath = picture.getPath();
		content.title = "Cafes nearby";
		content.link = LINK;
		content.location = new Location("gps");
		content.location.setLatitude(52.3731);
		content.location.setLongitude(4.8922);
		// sendShare takes the share type, the service and the content.
		ShareResult result = ShareApi.sendShare("screenshot", "facebook", content);
		assertEquals(0, result.getResponseCode());
		Map<String, String> posted = screen.server.shares.get(0);
		assertEquals("cafes", posted.get("shareId"));
		assertEquals("screenshot", posted.get("share_type"));
		assertEquals("facebook", posted.get("services"));
		// The server records the uploaded screenshot as its size in bytes, so equality with the
		// file's length shows the whole picture was sent.
		assertEquals(picture.length() + " bytes", posted.get("screenshot"));
		assertEquals("52.3731", posted.get("lat"));
		assertEquals(LINK, posted.get("link"));
		// The post goes to the server's secure list, under a share path that ends in the shareId.
		assertTrue(screen.server.secure.get(0).startsWith("/api/social/share/cafes/"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the share must fail before any request, with the result code -10.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-10, ShareApi.sendShare("screenshot", null, content).getResponseCode());
	}
}
