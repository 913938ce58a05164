/*
 * Exercises the code scanner flow on a simulated rear camera. The scanner tab opens the camera
 * screen, and `showCode` paints a real barcode into a preview frame and hands it to the camera
 * callback. Decoded scans are stored and sent to a single-top scan browser, which turns each kind
 * of text into a call, message, email, contact, event or web search after a dialog. `started`
 * drains the started activities in start order, and `follow` feeds them to one browser instance.
 * The tests also check scan errors and re-resolving a scan from the history list.
 */
package com.garrelor.android.momplus.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.browsers.ScanBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.ScanHistoryBrowserActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.gzscanner.client.android.CaptureActivity;
import com.gzscanner.client.android.ViewfinderView;
import com.talbemex.activities.HowItWorksActivity;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The device: one camera, facing away from the user. */
	@Before
	public void rearCamera() {
		// The camera feature flag and one camera at index 0 facing back are all the scanner needs
		// to find a camera.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** The scanner tab's intent, followed to the camera screen. */
	private CaptureActivity openScanner() throws Exception {
		// The first activity is the scanner starter, which finishes; the second is the camera
		// screen.
		List<Activity> shown = Start.launch(Intents.getScannerIntent(app));
		assertTrue(shown.get(0) instanceof StartScannerActivity && shown.get(0).isFinishing());
		return (CaptureActivity) shown.get(1);
	}

	/** Hands the camera a 640x480 NV21 preview frame showing the code in its middle. */
	static void showCode(CaptureActivity capture, BarcodeFormat format, String text, int width, int height) throws Exception {
		BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
		// 640·480·3/2 = 460800 bytes: 307200 luminance bytes for the pixels, followed by 153600
		// chroma bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Filling with 128 leaves the chroma neutral; the loop below overwrites only the luminance
		// part.
		Arrays.fill(frame, (byte) 128);
		// Centres the code in the frame. A 300×300 QR gives left 170 and top 90; a 400×120 EAN
		// gives left 120 and top 180.
		int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean dark = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight() && code.get(x - left, y - top);
				// Dark modules get luminance 0 and everything else 255, so the code sits on white.
				frame[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		// The camera is a private field of the capture activity, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Delivers the frame to the preview callback the capture activity registered, as the
		// camera would.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static Intent nextStarted() {
		// Pops the most recently started activity at application level, or returns null when none
		// are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activities started since the last look, in the order they were started. */
	private static List<Intent> started() {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			// Robolectric pops the newest start first, so inserting each one at the front restores
			// the order they were started in.
			started.add(0, i);
		}
		return started;
	}

	/** Hands the intents to one singleTop browser, created by the first. */
	private static <T extends Activity> ActivityController<T> follow(ActivityController<T> browser, Class<T> cls, List<Intent> intents) {
		for (Intent i : intents) {
			// Every intent must target the expected browser class.
			assertEquals(cls.getName(), i.getComponent().getClassName());
			// The first intent creates and sets up the browser; later ones reach the same instance
			// through `onNewIntent`, as a single-top activity would. With no intents, the given
			// controller is returned unchanged.
			browser = browser == null ? Robolectric.buildActivity(cls, i).setup() : browser.newIntent(i);
		}
		return browser;
	}

	@Test
	public void theScannerTabOpensTheCameraScreenForEveryKindOfCode() throws Exception {
		CaptureActivity capture = openScanner();
		Intent intent = capture.getIntent();
		// The scanner tab asks for all three kinds of code.
		assertTrue(intent.getBooleanExtra("ScanBarcodes", false));
		assertTrue(intent.getBooleanExtra("ScanQR", false));
		assertTrue(intent.getBooleanExtra("ScanTalbemex", false));
		assertTrue(capture.findViewById(12) instanceof SurfaceView);
		assertTrue(capture.findViewById(13) instanceof ViewfinderView);
		assertEquals(View.INVISIBLE, ((ToggleButton) capture.findViewById(14)).getVisibility());
		assertTrue(capture.findViewById(R.id.scannerButton).isShown());
		// The preview is running, so frames can be delivered.
		assertTrue(shadowOf(ReflectionHelpers.<Camera>getField(capture, "camera")).isPreviewing());

		capture.findViewById(R.id.tutorialButton).performClick();
		assertEquals(HowItWorksActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCodeInAFrameIsStoredAndItsUrlOpensInTheScanBrowser() throws Exception {
		CaptureActivity capture = openScanner();
		showCode(capture, BarcodeFormat.QR_CODE, "http://example.org/qr", 300, 300);
		// Decoding a frame finishes the camera screen.
		assertTrue(capture.isFinishing());
		Store scan = DatabaseAccess.getScans(app).getFirst();
		assertEquals("QR_CODE", scan.getData().getScanType());
		assertEquals("http://example.org/qr", scan.getData().getData());
		// The scan's start intents all go to the scan browser, which loads the decoded URL in its
		// web view.
		ScanBrowserActivity browser = follow(null, ScanBrowserActivity.class, started()).get();
		assertEquals("http://example.org/qr", shadowOf((WebView) browser.findViewById(92)).getLastLoadedUrl());

		capture = openScanner();
		showCode(capture, BarcodeFormat.EAN_13, "5901234123457", 400, 120);
		// After a second scan, `getFirst` returns the EAN, so the newest scan comes first.
		scan = DatabaseAccess.getScans(app).getFirst();
		assertEquals("EAN_13", scan.getData().getScanType());
		assertEquals("5901234123457", scan.getData().getData());
	}

	@Test
	public void eachKindOfTextEndsWhereTheAppSendsIt() throws Exception {
		openScanner();
		ActivityController<ScanBrowserActivity> browser = null;
		String[] texts = { "tel:5551234567", "smsto:5551234567:Hello", "mailto:a@b.example?subject=Hi",
				"MATMSG:TO:a@b.example;SUB:Hi;BODY:Hello;;", "BEGIN:VCARD\nFN:Jane Doe\nTEL:5551234567\nEND:VCARD",
				"BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20240105T100000Z\nEND:VEVENT", "hello & goodbye" };
		List<Intent> actions = new ArrayList<Intent>();
		for (String text : texts) {
			// Activity checking, under which Robolectric refuses to start an intent that no
			// activity handles, is on only while the plain text is delivered. It is switched off
			// again before the dialog's button is pressed.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(text.startsWith("hello"));
			DorromexScanner.notifyScanCompleted("QR_CODE", null, text, null, null);
			browser = follow(browser, ScanBrowserActivity.class, started());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			// Accepting the browser's dialog starts the action for the text, and idling runs it;
			// `nextStarted` gives null when nothing was started.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			actions.add(nextStarted());
		}
		assertEquals("tel:5551234567", actions.get(0).getDataString());
		assertEquals("sms://5551234567", actions.get(1).getDataString());
		assertEquals("Hello", actions.get(1).getStringExtra("sms_body"));
		assertEquals("a@b.example", actions.get(2).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The `MATMSG` fields map to recipient, subject and body the same way a `mailto` does.
		assertEquals("a@b.example", actions.get(3).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", actions.get(3).getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", actions.get(3).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Intent.ACTION_INSERT, actions.get(4).getAction());
		assertEquals("Jane Doe", actions.get(4).getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("5551234567", actions.get(4).getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("vnd.android.cursor.item/event", actions.get(5).getType());
		assertEquals("Party", actions.get(5).getStringExtra("title"));
		// `DTSTART`'s UTC time as epoch milliseconds.
		assertEquals(1704448800000L, actions.get(5).getLongExtra("beginTime", 0));
		assertEquals(null, actions.get(6));
		// Plain text starts no action and instead loads a web search, with space encoded as %20
		// and & as %26.
		assertEquals("https://duckduckgo.com/?q=hello%20%26%20goodbye", shadowOf((WebView) browser.get().findViewById(92)).getLastLoadedUrl());

		DorromexScanner.notifyScanCompleted("QR_CODE", null, "tel:5551234567", null, null);
		browser = follow(browser, ScanBrowserActivity.class, started());
		// Cancelling the dialog instead of accepting it returns to the camera screen and finishes
		// the browser.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(browser.get().isFinishing());
	}

	@Test
	public void aScanThatEndsWithAnErrorIsToastedTrackedAndTheScannerRestarts() throws Exception {
		openScanner();
		// No result and an error message make the scan fail.
		DorromexScanner.notifyScanCompleted("QR_CODE", null, null, "The code could not be read.", null);
		assertEquals("The code could not be read.", ShadowToast.getTextOfLatestToast());
		List<Intent> started = started();
		// Even a failed scan goes through the scan browser, which then restarts the QR-enabled
		// camera screen.
		assertEquals(ScanBrowserActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(CaptureActivity.class.getName(), started.get(1).getComponent().getClassName());
		assertTrue(started.get(1).getBooleanExtra("ScanQR", false));
		// Dispatching sends the queued hits now, so the error event is in the log.
		GoogleAnalyticsTracker.getInstance().dispatch();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("Error / Scanner / The code could not be read."));
	}

	@Test
	public void aScanInTheHistoryIsResolvedAgainAndItsDialogReturnsToTheHistory() throws Exception {
		// A stored scan of a phone number for the history list to show.
		DatabaseAccess.storeScan(app, new Store(1, 1, null, null, "tel:5551234567", "QR_CODE"));
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, Intents.getHistoryIntent(app)).setup().get();
		// Drains whatever setting up the history started, so the next `started` sees only the
		// click's results.
		started();
		((ListView) history.findViewById(R.id.scan_hist_list)).performItemClick(null, 0, 0);

		ScanHistoryBrowserActivity browser = follow(null, ScanHistoryBrowserActivity.class, started()).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title shows the number formatted for display.
		assertEquals("(555) 123-4567", shadowOf(dialog).getTitle().toString());
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = nextStarted();
		assertEquals(HistoryActivity.class.getName(), back.getComponent().getClassName());
		// Cancelling returns to the history with `reset_url` set and finishes the history browser.
		assertTrue(back.getBooleanExtra("reset_url", false));
		assertTrue(browser.isFinishing());
	}
}
