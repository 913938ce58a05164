/*
 * Runs watermark scans end to end. Each test starts a local ResolverServer from a JSON file of
 * accounts and payoffs, opens the scanner activity, and feeds a camera preview frame whose leading
 * bytes carry the mark. waitFor lets the main looper run until the app has resolved the mark, so
 * the resolver dialog, the stored scan, the activities started and the toasts can be checked.
 * Further tests cover a device without a rear camera and the payload's type~data string form.
 */
package com.dorromex.android.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.browsers.ScanBrowserActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.gzscanner.client.android.CaptureActivity;
import com.talbemex.reader.Payload;

import resolverserver.ResolverServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkScanTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	private File data;
	private ResolverServer server;

	/** The device has a rear camera; the resolver server runs where talbemex_resolver_url points. */
	@Before
	public void rearCameraAndResolver() throws Exception {
		// Declares the camera feature and registers camera 0 as back-facing, which the scanner
		// needs before it opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		data = folder.newFile("resolver.json");
		// Payoffs are keyed by the payload string: 3~12345 has a standard payoff with content,
		// description and action token, and 3~777 is marked inactive.
		Files.write(data.toPath(), ("{\"accounts\": {\"YOUR_TALBEMEX_NAME\": \"YOUR_TALBEMEX_KEY\"}, \"payoffs\": {"
				+ "\"3~12345\": {\"StandardPayoff\": {\"Content\": \"http://example.org/sale\", \"Description\": \"Spring sale\", \"ActionToken\": \"tok-1\"}},"
				+ "\"3~777\": {\"Inactive\": true}}}").getBytes(StandardCharsets.UTF_8));
		// The port is taken from the resolver URL resource, so the app's requests reach this
		// server.
		server = new ResolverServer(data, URI.create(app.getString(R.string.talbemex_resolver_url)).getPort());
		server.start();
	}

	@After
	public void stopResolver() {
		server.stop();
	}

	private CaptureActivity openScanner() throws Exception {
		List<Activity> shown = Start.launch(Intents.getScannerIntent(app));
		return (CaptureActivity) shown.get(shown.size() - 1);
	}

	/** Hands the camera a preview frame that carries a mark in the readerlib stand-in's form. */
	private static void showMark(CaptureActivity capture, String payload) {
		// 640 × 480 × 3 / 2 = 460,800 bytes, the size of a 12-bit-per-pixel YUV preview frame at
		// 640×480; the rest of the frame stays zero.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		byte[] mark = ("MARK:" + payload + ";").getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(mark, 0, frame, 0, mark.length);
		// The activity's private camera field is read by name, and its preview callback is given
		// the frame.
		shadowOf(ReflectionHelpers.<Camera>getField(capture, "camera")).invokePreviewCallback(frame);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 10 s, idling the main looper between checks so that messages
		// posted by worker threads get handled, and fails on timeout.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out");
		}
	}

	private static List<Intent> started() {
		List<Intent> started = new ArrayList<Intent>();
		// Robolectric hands back started intents newest first, so inserting each at index 0 leaves
		// the list in start order.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			started.add(0, i);
		}
		return started;
	}

	@Test
	public void aWatermarkInAFrameIsResolvedAndItsPayoffOpens() throws Exception {
		final CaptureActivity capture = openScanner();
		showMark(capture, "3~12345");
		// The resolver dialog is showing as soon as the frame has been read, before any reply.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ResolverDialog && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(capture.isFinishing());
		// Done only once the capture screen is finishing and the server has received the payoff's
		// action token.
		waitFor(() -> capture.isFinishing() && server.reported.contains("tok-1"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		Store scan = DatabaseAccess.getScans(app).getFirst();
		assertEquals(ActionCode.TYPE_TALBEMEX, scan.getData().getScanType());
		assertEquals("3~12345", scan.getData().getData());
		assertEquals("Spring sale", scan.getTitle());
		List<Intent> started = started();
		assertEquals(ScanBrowserActivity.class.getName(), started.get(0).getComponent().getClassName());
		// The scan browser is started first, then the payoff's content URL.
		assertEquals("http://example.org/sale", started.get(1).getDataString());
	}

	@Test
	public void anInactiveMarkAndAFailedRequestEndWithTheirMessagesAndAFreshScanner() throws Exception {
		final CaptureActivity first = openScanner();
		showMark(first, "3~777");
		waitFor(() -> first.isFinishing());
		assertEquals("This mobile link is not active and has likely expired.", ShadowToast.getTextOfLatestToast());
		// After the inactive mark's toast, a new scanner is the second activity started.
		assertEquals(CaptureActivity.class.getName(), started().get(1).getComponent().getClassName());

		// Before the next scan, the data file is replaced with text that is not JSON; that scan
		// must then end with the connection error toast.
		Files.write(data.toPath(), "not JSON".getBytes(StandardCharsets.UTF_8));
		final CaptureActivity second = openScanner();
		showMark(second, "3~12345");
		// Each scan's capture screen shows its own spinner until the scan is resolved.
		assertFalse(second.isFinishing());
		waitFor(() -> second.isFinishing());
		assertEquals("Could not connect to the server. Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeviceWithOnlyAFrontCameraIsToldSoAndTheScreenCloses() throws Exception {
		// The cached rear-camera answer is cleared so that the camera registered next is read. It
		// is cleared again afterwards so other tests start fresh.
		ReflectionHelpers.setStaticField(DorromexScanner.class, "hasRearCamera", null);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Id 0 is the camera that setup registered as back-facing; it is now front-facing.
		ShadowCamera.addCameraInfo(0, info);
		try {
			assertTrue(openScanner().isFinishing());
			assertEquals("This device has no camera facing away from the user.", ShadowToast.getTextOfLatestToast());
		} finally {
			ReflectionHelpers.setStaticField(DorromexScanner.class, "hasRearCamera", null);
		}
	}

	@Test
	public void aPayloadIsWrittenAsTypeTildeData() {
		// Type 3 and data 12345 are joined by a tilde, and parsing that string gives an equal
		// Payload.
		assertEquals("3~12345", Talbemex.payloadToString(new Payload(3, 12345)));
		assertTrue(Talbemex.stringToPayload("3~12345").equals(new Payload(3, 12345)));
	}
}
