/*
 * Covers the dialog a layer declares under showDialog. start writes a cafes layer file whose
 * dialog has five actions, and each test opens that layer on an SDK screen. The tests find the
 * ActionMessageDialog and ActionListDialog fragments by tag in the SDK fragment's child fragment
 * manager. One test runs a browser link through a button and a phone action through the list; the
 * other recreates the activity while the dialog is open.
 */
package com.pelvalia.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.garrelor.android.momplus.activities.browsers.BrowserActivity;
import com.pelvalia.player.R;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.sdk.SdkScreen;

/**
 * A layer's dialog (showDialog) with five actions, on the SDK screen that HistoryActivity opens:
 * its client takes web links into the app's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDialogsTest {
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922);
		JSONObject file = screen.layerFile("cafes");
		// Five actions, each with a URI, a label and an icon number as activityType; the menu link
		// is text/html and the route is autoTriggerOnly.
		JSONArray actions = new JSONArray()
				.put(action("tel:+31201234567", "Call", 4))
				.put(action("http://dev.player.example/actions/menu", "Menu", 18).put("contentType", "text/html"))
				.put(action("mailto:tea@cafes.example", "Mail", 5))
				.put(action("geo:52.3751,4.8822", "Route", 6).put("autoTriggerOnly", true))
				.put(action("layar://shops", "Shops", 24));
		file.getJSONObject("pois").put("showDialog", new JSONObject().put("title", "Tea tasting")
				.put("description", "Today at the Jordaan").put("iconURL", "http://dev.player.example/images/cafes/icon_low.png")
				.put("actions", actions));
		screen.save("cafes", file);
	}

	/**
	 * Builds one action entry; callers add further keys to the returned object.
	 */
	static JSONObject action(String uri, String label, int icon) throws Exception {
		return new JSONObject().put("uri", uri).put("label", label).put("activityType", icon);
	}

	@After
	public void stop() {
		screen.close();
	}

	/**
	 * Runs the main looper's due tasks without moving its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLayersDialogRunsItsActionsAndListsThemAll() throws Exception {
		screen.open().openLayer("layar://cafes");
		FragmentManager dialogs = screen.fragment.getChildFragmentManager();
		ActionMessageDialog message = (ActionMessageDialog) dialogs.findFragmentByTag("ActionMessageDialog");
		AlertDialog dialog = (AlertDialog) message.getDialog();
		assertEquals("Tea tasting", shadowOf(dialog).getTitle().toString());
		assertEquals("Today at the Jordaan", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageBox).getVisibility());
		// three buttons for five actions: the third opens the list
		assertEquals("Call", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Menu", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("\u2026", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The text/html link opens the app's BrowserActivity, started from the first shown
		// activity.
		Intent browser = shadowOf(screen.shown.get(0)).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());

		// The same fragment shows the message dialog again so its list button can be reached.
		message.showDialog(dialogs);
		idle();
		((AlertDialog) message.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ActionListDialog list = (ActionListDialog) dialogs.findFragmentByTag("ActionListDialog");
		AlertDialog listDialog = (AlertDialog) list.getDialog();
		assertEquals("Layer actions", shadowOf(listDialog).getTitle().toString());
		// the route is for the spot's trigger range only
		ListAdapter rows = listDialog.getListView().getAdapter();
		// Five actions less the autoTriggerOnly route leave four rows (Call, Menu, Mail, Shops),
		// which puts Shops at index 3.
		assertEquals(4, rows.getCount());
		View shops = rows.getView(3, null, listDialog.getListView());
		assertEquals("Shops", ((TextView) shops.findViewById(R.id.title)).getText().toString());
		// activityType 24 maps to the layer switch icon.
		assertEquals(R.drawable.layar_action_24_layer_switch,
				shadowOf(((ImageView) shops.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		View call = rows.getView(0, null, listDialog.getListView());
		call.performClick();
		idle();
		assertFalse(listDialog.isShowing());
		Intent chooser = shadowOf(screen.activity()).getNextStartedActivity();
		// The phone action starts a chooser whose wrapped intent carries the tel URI.
		assertEquals("tel:+31201234567", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void theScreenRecreatedWithADialogOpenClosesIt() throws Exception {
		ActivityController<LayarSDKActivity> sdk = Robolectric.buildActivity(LayarSDKActivity.class).setup();
		// The SDK activity holds its fragment under the tag layar.
		LayarSDKFragment fragment = (LayarSDKFragment) sdk.get().getSupportFragmentManager().findFragmentByTag("layar");
		fragment.openLayer(android.net.Uri.parse("layar://cafes"));
		idle();
		assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("ActionMessageDialog"));
		// Recreation builds a new fragment, so it is looked up again: the restored fragment is
		// attached but has no message dialog.
		sdk.recreate();
		idle();
		fragment = (LayarSDKFragment) sdk.get().getSupportFragmentManager().findFragmentByTag("layar");
		assertNull(fragment.getChildFragmentManager().findFragmentByTag("ActionMessageDialog"));
		assertTrue(fragment.isAdded());
	}
}
