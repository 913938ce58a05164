/*
 * Robolectric tests for QRCodeController and QRCodeType on an SDK screen opened through SdkScreen.
 * The first test takes the executor that the AR fragment holds and feeds scanned texts of each
 * kind through handleScanResult. It then checks the dialog, intent or toast that each one leads
 * to. Each started intent is taken off a shadow by getNextStartedActivity, so the assertions
 * depend on the order of the scans. The second test checks which QRCodeType name each raw text
 * maps to.
 */
package com.pelvalia.player.vision.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.activities.browsers.BrowserActivity;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.sdk.SdkScreen;

@RunWith(RobolectricTestRunner.class)
public class QRCodeControllerTest {

	@Test
	public void aCodeTappedInTheArViewOpensWhatItNames() throws Exception {
		// open() runs the app from its splash to the SDK screen, so the AR fragment exists; the
		// finally block closes the screen's server and GL thread even when an assertion fails.
		SdkScreen screen = new SdkScreen(52.3731, 4.8922).open();
		try {
			// the AR view hands the code's text over with the SDK screen as its executor
			ActionExecutor executor = ReflectionHelpers.getField(screen.fragment.getChildFragmentManager().findFragmentByTag("ar"), "qrActionExecutor");
			// assertSame proves the executor is the SDK fragment itself, which the web-page case
			// below relies on to reach HistoryActivity's client.
			assertSame(screen.fragment, executor);
			// The SDK activity is the last activity shown; every intent except the browser one is
			// read from its shadow.
			Activity sdk = screen.activity();

			// a layer's open link: another layer needs the Layar app, which is offered
			assertTrue(QRCodeController.handleScanResult(sdk, executor, "http://m.player.example/open/shops"));
			assertEquals("App needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// a web page: HistoryActivity's client takes it into the app's browser
			assertTrue(QRCodeController.handleScanResult(sdk, executor, "https://www.example.org/menu"));
			// The browser intent is started from HistoryActivity, the first activity shown, not
			// from the SDK activity.
			assertEquals(BrowserActivity.class.getName(), shadowOf(screen.shown.get(0)).getNextStartedActivity().getComponent().getClassName());

			assertTrue(QRCodeController.handleScanResult(sdk, executor, "SMSTO:+31201234567:See you at four"));
			Intent sms = shadowOf(sdk).getNextStartedActivity();
			assertEquals("vnd.android-dir/mms-sms", sms.getType());
			assertEquals("+31201234567", sms.getStringExtra("address"));
			assertEquals("See you at four", sms.getStringExtra("sms_body"));
			// a call, an email and a place on the map are offered to the apps that open them
			String[][] offered = { { "TEL:+31201234567", "tel:+31201234567" }, { "mailto:tea@cafes.example", "mailto:tea@cafes.example" },
					{ "geo:52.3751,4.8822", "geo:52.3751,4.8822" } };
			// Each pair holds a raw code and the data string expected in the chooser's target
			// intent.
			for (String[] code : offered) {
				assertTrue(QRCodeController.handleScanResult(sdk, executor, code[0]));
				Intent chooser = shadowOf(sdk).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
				// The chooser carries its target in EXTRA_INTENT; the code TEL:+31201234567 comes
				// out as tel:+31201234567, with the scheme lowercased, while the mailto and geo
				// data pass unchanged.
				assertEquals(code[1], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
			}
			assertTrue(QRCodeController.handleScanResult(sdk, executor, "BEGIN:VCARD\nFN:Cafe Dam\nEND:VCARD"));
			Intent card = shadowOf(sdk).getNextStartedActivity();
			assertEquals("text/vcard", card.getType());
			// The vCard text is written to a file whose path is the intent's data; reading it back
			// as UTF-8 must show the card's name line.
			assertTrue(new String(Files.readAllBytes(new File(card.getData().getPath()).toPath()), "UTF-8").contains("FN:Cafe Dam"));

			// the store and other schemes go to the app that opens them; with none, the code is not supported
			assertFalse(QRCodeController.handleScanResult(sdk, executor, "market://details?id=com.example.tea"));
			// The store link makes handleScanResult return false, yet it still starts a view
			// intent carrying the same link.
			assertEquals("market://details?id=com.example.tea", shadowOf(sdk).getNextStartedActivity().getDataString());
			// With checkActivities(true), Robolectric throws ActivityNotFoundException for any
			// intent no activity resolves, so no app can open the next scans.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			// Toasts may already have been shown, so the count is taken here and compared as a
			// difference.
			int toasts = ShadowToast.shownToastCount();
			assertFalse(QRCodeController.handleScanResult(sdk, executor, "teatime:four"));
			// The SMS code that succeeded above fails once nothing resolves its intent.
			assertFalse(QRCodeController.handleScanResult(sdk, executor, "SMSTO:+31201234567:See you at four"));
			// The toasts only show once the main looper runs, giving one toast for each of the two
			// failed scans.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts + 2, ShadowToast.shownToastCount());
			assertEquals("No app on this device can open this code.", ShadowToast.getTextOfLatestToast());
			// without an executor nothing is run
			assertFalse(QRCodeController.handleScanResult(sdk, null, "layar://shops"));
		} finally {
			screen.close();
		}
	}

	@Test
	public void codesAreTypedByTheirEndingThenTheirScheme() {
		String[][] cases = {
			{ "http://dev.player.example/media/clip.MP4", "VIDEO" }, { "http://dev.player.example/a.m4v", "VIDEO" },
			{ "http://dev.player.example/song.mp3", "AUDIO" }, { "http://dev.player.example/chair.l3d", "L3D" },
			{ "http://dev.player.example/dance.gif", "GIF" }, { "http://m.player.example/open/cafes", "LAYAR" },
			{ "https://m.player.example/about", "LINK" }, { "http://www.example.org/open/cafes", "LINK" },
			{ "BEGIN:VCARD\nEND:VCARD", "VCARD" }, { "sms:+31201234567", "SMS" }, { "SMSTO:+31201234567:Hi", "SMS" },
			{ "Tel:+31201234567", "TEL" }, { "MAILTO:tea@cafes.example", "EMAIL" }, { "layar://cafes", "LAYAR" },
			{ "geo:52.37,4.89", "GEO" }, { "market://details?id=x", "MARKET" }, { "teatime:four", "UNKNOWN" },
			{ "tea at four", "TEXT" },
		};
		for (String[] c : cases) {
			// The raw text is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], QRCodeType.fromContent(c[0]).name());
		}
	}
}
