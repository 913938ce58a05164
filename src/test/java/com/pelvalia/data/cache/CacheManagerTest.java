/*
 * Tests the image and resource cache against the local server that SdkScreen starts. ImageLoader
 * loads POI images, showing a placeholder and progress bar meanwhile and on failure, and it
 * honours 304 replies and a cached Expires time. CacheManager merges loads of one URL and runs
 * nothing for a cancelled one. ImageRequest hands a cached file over as an open stream, and
 * FileCache trims its directory oldest first. Every test opens its own SdkScreen and closes it
 * afterwards; the screen's server records the requests and statuses.
 */
package com.pelvalia.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import com.pelvalia.sdk.SdkScreen;
import com.pelvalia.util.AppEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
	static final String DAM = "http://dev.player.example/images/cafes/dam.png";
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922);
	}

	@After
	public void stop() {
		screen.close();
	}

	/**
	 * Returns 0 when the view has no drawable; otherwise the bitmap width, which tells the
	 * placeholder apart from the 64-pixel image.
	 */
	public static int width(ImageView view) {
		return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void poiImagesLoadOverHttpIntoTheDiskCacheWithThePlaceholderMeanwhileAndOnFailure() throws Exception {
		ImageLoader images = AppEnvironment.requireInstance().getImageLoader();
		Bitmap placeholder = ((BitmapDrawable) RuntimeEnvironment.getApplication().getResources()
				.getDrawable(com.pelvalia.player.R.drawable.layar_no_poi_image)).getBitmap();
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication());
		// Right after the call, the view shows the placeholder and the bar is visible; once the
		// 64-pixel image arrives, the bar is gone.
		images.loadPoiImage(DAM, view, bar);
		assertEquals(placeholder.getWidth(), width(view));
		assertEquals(View.VISIBLE, bar.getVisibility());
		SdkScreen.waitFor(() -> width(view) == 64);
		assertEquals(View.GONE, bar.getVisibility());

		// again: the server is asked whether it changed (304) and the cached file is shown
		final ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		images.loadPoiImage(DAM, again, null);
		SdkScreen.waitFor(() -> width(again) == 64);
		assertEquals(304, (int) screen.server.statuses.get(screen.server.statuses.size() - 1));

		// until its Expires (on the app's clock) the cached file is shown unasked; after it the server is asked again
		DiskCache metadata = AppEnvironment.requireInstance().getCacheManager().metadataCache;
		// An expiry one hour ahead on the shadow clock lets the cached file be shown without a new
		// request.
		metadata.put(DAM, new CacheHeaders(200, false, -1, ShadowSystem.currentTimeMillis() + 3600000L, null));
		int asked = screen.server.requests.size();
		final ImageView fresh = new ImageView(RuntimeEnvironment.getApplication());
		images.loadPoiImage(DAM, fresh, null);
		SdkScreen.waitFor(() -> width(fresh) == 64);
		assertEquals(asked, screen.server.requests.size());
		// An expiry one hour in the past makes the next load ask the server again, adding one
		// request.
		metadata.put(DAM, new CacheHeaders(200, false, -1, ShadowSystem.currentTimeMillis() - 3600000L, null));
		final ImageView expired = new ImageView(RuntimeEnvironment.getApplication());
		images.loadPoiImage(DAM, expired, null);
		SdkScreen.waitFor(() -> width(expired) == 64);
		assertEquals(asked + 1, screen.server.requests.size());

		// a missing image leaves the placeholder
		final ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		final ProgressBar waiting = new ProgressBar(RuntimeEnvironment.getApplication());
		images.loadPoiImage("http://dev.player.example/images/cafes/gone.png", missing, waiting);
		// A missing image still hides the bar and leaves the placeholder.
		SdkScreen.waitFor(() -> waiting.getVisibility() == View.GONE);
		assertEquals(placeholder.getWidth(), width(missing));
	}

	@Test
	public void loadsOfOneUrlAreMergedAndACancelledLoadAsksNothing() throws Exception {
		CacheManager cache = AppEnvironment.requireInstance().getCacheManager();
		// A paused executor queues tasks until runAll, so all three loads are queued before any of
		// them runs.
		PausedExecutorService queued = new PausedExecutorService();
		ReflectionHelpers.setField(cache, "executor", queued);
		final List<String> results = new ArrayList<String>();
		LoadCallback first = new Recorder(results, "first"), second = new Recorder(results, "second"), third = new Recorder(results, "third");
		cache.load(DAM, first, ScaleMode.NONE);
		cache.load(DAM, second, ScaleMode.NONE);
		cache.load("http://dev.player.example/images/cafes/icon_low.png", third, ScaleMode.NONE);
		cache.cancel("http://dev.player.example/images/cafes/icon_low.png", third);
		// Two tasks run, yet the server sees one request and only the two DAM callbacks fire; the
		// cancelled callback gets nothing.
		assertEquals(2, queued.runAll());
		// Results are delivered through the main looper, so it must idle before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[first, second]", results.toString());
		assertEquals(1, screen.server.requests.size());
	}

	@Test
	public void aCachedFileAskedForAsAStreamReachesItsReceiverOpen() throws Exception {
		// A one-byte file holding 7 stands in the cache.
		File file = File.createTempFile("cached", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(7);
		out.close();
		final List<Object> results = new ArrayList<Object>();
		new ImageRequest(new LoadCallback() {
			@Override
			public void onError(String url) {
			}

			@Override
			public void onResult(String url, Object result) {
				results.add(result);
			}
		}, ResourceType.INPUT_STREAM).onFile(DAM, new FileInputStream(file), DAM);
		// The stream result is posted to the main looper, reaches the callback open, and is read
		// and closed here.
		shadowOf(Looper.getMainLooper()).idle();
		InputStream stream = (InputStream) results.get(0);
		assertEquals(7, stream.read());
		stream.close();
	}

	@Test
	public void trimmingDeletesTheOldestFilesFirst() throws Exception {
		FileCache disk = new FileCache(RuntimeEnvironment.getApplication());
		File dir = disk.getDirectory();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(new byte[100]);
			out.close();
		}
		// the first file listed is the newest
		File[] listed = dir.listFiles((d, name) -> name.length() == 1);
		for (int i = 0; i < listed.length; i++) {
			listed[i].setLastModified(1000000000000L - i * 1000000L);
		}
		ReflectionHelpers.setField(disk, "maxSizeOverride", 350L);
		// 4 × 100 = 400 bytes exceeds 350; the target is 262.5, so deleting the oldest leaves 300,
		// still over, and deleting the next leaves 200.
		disk.trim(dir);
		// down to three quarters of 350 bytes: the two oldest go
		assertTrue(listed[0].exists());
		assertTrue(listed[1].exists());
		assertFalse(listed[2].exists());
		assertFalse(listed[3].exists());
	}

	/**
	 * Records its name on a result and its name plus " failed" on an error, so the list shows
	 * which callbacks fired and in what order.
	 */
	static class Recorder implements LoadCallback {
		final List<String> results;
		final String name;

		Recorder(List<String> results, String name) {
			this.results = results;
			this.name = name;
		}

		@Override
		public void onError(String url) {
			results.add(name + " failed");
		}

		@Override
		public void onResult(String url, Object bitmap) {
			results.add(name);
		}
	}
}
