/*
 * Robolectric tests for the favorites and history lists. The first test stars a tab's page, checks
 * the favorites row, opens it in FavoritesBrowserActivity, returns through up, and deletes the row
 * through a confirmation dialog. The second stores one web and one scan row directly, switches
 * between the two history lists, and opens each row in its own browser. Each next screen is built
 * from the intent the previous one started.
 */
package com.garrelor.android.momplus.activities.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.SplashActivity;
import com.garrelor.android.momplus.activities.base.StartScannerActivity;
import com.garrelor.android.momplus.activities.browsers.FavoritesBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.ScanHistoryBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.WebHistoryBrowserActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.pelvalia.sdk.LayarSDKActivity;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName("com.garrelor.android.momplus", SplashActivity.class.getName());

	@Test
	public void starKeepsThePageInFavoritesWhichOpensAndDeletesIt() throws Exception {
		Activity tab = Start.launch(launcher).get(1);
		WebView wv = (WebView) tab.findViewById(92);
		// Robolectric's WebView provider leaves the page 0 x 0; the host's sizes it to the screen.
		ReflectionHelpers.setField(wv, "mRight", 320);
		ReflectionHelpers.setField(wv, "mBottom", 400);
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Home page");
		// The first click stores the page and the second removes it again, leaving zero rows.
		tab.findViewById(R.id.starButton).performClick();
		tab.findViewById(R.id.starButton).performClick();
		assertEquals(0, DatabaseAccess.getFavorites(tab).size());
		// A third click stores the page again, and the button's tag becomes TRUE.
		tab.findViewById(R.id.starButton).performClick();
		assertEquals(Boolean.TRUE, tab.findViewById(R.id.starButton).getTag());
		Store fave = DatabaseAccess.getFavorites(tab).get(0);
		File thumb = new File(fave.getImagePath());
		// Waits up to 5 s for the thumbnail file, idling the main looper, so the favorites row has
		// its image.
		for (int i = 0; i < 100 && thumb.length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		tab.findViewById(R.id.favoritesButton).performClick();
		// The favorites screen is built from the intent the favorites button started.
		Activity faves = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = (ListView) faves.findViewById(R.id.favoriteList);
		// A row holds an image at child 0, a text group at child 1 (title, then URL) and a delete
		// control at child 2.
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
		ViewGroup texts = (ViewGroup) row.getChildAt(1);
		assertEquals("Home page", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("http://tabs.example/nep/microsite/app1/tabs/home", ((TextView) texts.getChildAt(1)).getText().toString());

		// Clicking position 0 starts FavoritesBrowserActivity with the row's URL as data, and that
		// browser loads it.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(faves).getNextStartedActivity();
		assertEquals(FavoritesBrowserActivity.class.getName(), open.getComponent().getClassName());
		Activity browser = Robolectric.buildActivity(FavoritesBrowserActivity.class, open).setup().get();
		assertEquals(open.getDataString(), ((WebView) browser.findViewById(92)).getUrl());
		// Up in this browser goes back to FavoritesActivity with reset_url set to true and
		// finishes the browser.
		browser.findViewById(R.id.leftTitleButton).performClick();
		Intent back = shadowOf(browser).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("reset_url", false));
		assertTrue(browser.isFinishing());

		// The delete control asks for confirmation, quoting the row's title.
		row.getChildAt(2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete 'Home page' from the list?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion's main-thread work finish before the list state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DatabaseAccess.getFavorites(faves).size());
		assertEquals(View.VISIBLE, faves.findViewById(R.id.noFaveText).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void historyShowsWebAndScanListsAndOpensTheirRows() throws Exception {
		// Both rows share one timestamp; the scan row carries the QR_CODE type.
		long now = System.currentTimeMillis();
		Activity tab = Start.launch(launcher).get(1);
		DatabaseAccess.storeHistory(tab, new Store(now, now, "Visited", null, "http://web.example/visited", null));
		DatabaseAccess.storeScan(tab, new Store(now, now, "Scanned", null, "http://scan.example/code", "QR_CODE"));
		tab.findViewById(R.id.historyButton).performClick();
		Activity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// Opening the history screen starts no other activity by itself.
		assertNull(shadowOf(history).getNextStartedActivity());
		assertFalse(history.findViewById(R.id.historyButton).isEnabled());
		ListView web = (ListView) history.findViewById(R.id.web_hist_list);
		ListView scans = (ListView) history.findViewById(R.id.scan_hist_list);
		View webBut = history.findViewById(R.id.webHistButton);
		View scanBut = history.findViewById(R.id.scanHistButton);
		assertEquals(1, web.getAdapter().getCount());
		// The web list shows first, so its button is the disabled one.
		assertFalse(webBut.isEnabled());

		scanBut.performClick();
		assertEquals(View.VISIBLE, scans.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertFalse(scanBut.isEnabled());
		assertTrue(webBut.isEnabled());
		// Queued main-thread work, such as layout, runs here so that the list has a child at index
		// 0 to click.
		shadowOf(Looper.getMainLooper()).idle();
		scans.performItemClick(scans.getChildAt(0), 0, 0);
		// The scan browser opens, then the code resolves again to its page (the last started comes first).
		assertEquals("http://scan.example/code", shadowOf(history).getNextStartedActivity().getDataString());
		assertEquals(ScanHistoryBrowserActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

		webBut.performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		web.performItemClick(web.getChildAt(0), 0, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(WebHistoryBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://web.example/visited", open.getDataString());
		Activity browser = Robolectric.buildActivity(WebHistoryBrowserActivity.class, open).setup().get();
		browser.onBackPressed();
		// Back from the web-history browser starts HistoryActivity rather than only finishing.
		assertEquals(HistoryActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

		// The button bar holding the web button has a third and a fourth child, which start
		// LayarSDKActivity and StartScannerActivity.
		ViewGroup buttons = (ViewGroup) webBut.getParent();
		buttons.getChildAt(2).performClick();
		assertEquals(LayarSDKActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		buttons.getChildAt(3).performClick();
		assertEquals(StartScannerActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
