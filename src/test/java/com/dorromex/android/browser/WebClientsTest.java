/*
 * Exercises the WebView clients of a browser tab opened from the app's launcher intent under
 * Robolectric. One test drives the download listener and the chrome client's full-screen view, and
 * expects each to start VideoPlayerActivity on the video's URL. The other answers the two file
 * chooser forms with activity results and checks what reaches the page's callback.
 */
package com.dorromex.android.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.dorromex.android.video.VideoPlayerActivity;
import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("com.garrelor.android.momplus", SplashActivity.class.getName());

	@Test
	public void videoDownloadsAndFullScreenVideosOpenThePlayer() throws Exception {
		// The second activity that Start.launch returns is taken as the tab.
		Activity tab = Start.launch(launcher).get(1);
		WebView wv = (WebView) tab.findViewById(92);
		// A download whose MIME type is video/mp4 must start the player, with the download URL as
		// its data and the tracking account as an extra.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://video.example/clip.mp4", "agent", null, "video/mp4", 1000);
		Intent play = shadowOf(tab).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.example/clip.mp4", play.getDataString());
		assertEquals("UA-00000000-1", play.getStringExtra("google_ua_num"));

		// A page's video shown full screen; Robolectric's VideoView keeps its URI to itself.
		VideoView video = new VideoView(tab);
		ReflectionHelpers.setField(video, "mUri", Uri.parse("http://video.example/full.mp4"));
		FrameLayout holder = new FrameLayout(tab);
		holder.addView(video);
		// The custom view is a holder around the VideoView, so the client has to find the video
		// inside it to read its URI.
		shadowOf(wv).getWebChromeClient().onShowCustomView(holder, null);
		play = shadowOf(tab).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.example/full.mp4", play.getDataString());
	}

	@Test
	public void aPickedFileReachesThePageThatAskedForIt() throws Exception {
		Activity tab = Start.launch(launcher).get(1);
		WebView wv = (WebView) tab.findViewById(92);
		DorromexWebChromeClient chrome = (DorromexWebChromeClient) shadowOf(wv).getWebChromeClient();
		// Both callbacks add to this one list, so the array result sits at index 1, after the
		// cancelled single value at index 0.
		final List<Object> received = new ArrayList<Object>();

		// An older page's chooser, cancelled: the page hears null once.
		chrome.openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				received.add(value);
			}
		});
		ShadowActivity.IntentForResult asked = shadowOf(tab).getNextStartedActivityForResult();
		// A cancelled result with no data intent.
		shadowOf(tab).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, received.size());
		assertNull(received.get(0));

		assertTrue(chrome.onShowFileChooser(wv, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				received.add(value);
			}
		}, null));
		asked = shadowOf(tab).getNextStartedActivityForResult();
		// The newer callback is served through a chooser whose wrapped intent asks for content.
		assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
		Intent content = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		Uri file = Uri.parse("content://files.example/photo.jpg");
		shadowOf(tab).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(2, received.size());
		// The result's single data URI arrives as a one-element array.
		assertArrayEquals(new Uri[] { file }, (Uri[]) received.get(1));
	}
}
