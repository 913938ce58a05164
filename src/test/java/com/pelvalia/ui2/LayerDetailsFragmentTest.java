/*
 * Adds a LayerDetailsFragment for the cafes layer to a plain FragmentActivity. The test checks the
 * fragment's header and images, its copy-link button and its report-a-problem mail, then recreates
 * the activity.
 */
package com.pelvalia.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.pelvalia.player.R;
import com.pelvalia.data.cache.CacheManagerTest;
import com.pelvalia.sdk.SdkScreen;

@RunWith(RobolectricTestRunner.class)
public class LayerDetailsFragmentTest {
	SdkScreen screen;

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922);
	}

	@After
	public void stop() {
		screen.close();
	}

	@Test
	public void showsTheLayersDetailsWithItsLinkToCopyAndAProblemToReport() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		LayerDetailsFragment details = new LayerDetailsFragment();
		Bundle args = new Bundle();
		// The fragment reads the layer's name from this argument.
		args.putString("info:layername", "cafes");
		details.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		// Runs the commit now, so the fragment's view exists before the looper is idled.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		final android.view.View view = details.getView();
		assertEquals("Cafes nearby", ((TextView) view.findViewById(R.id.layer_list_title)).getText().toString());
		assertEquals("Dorromex Labs", ((TextView) view.findViewById(R.id.layer_list_publisher)).getText().toString());
		// Waits until the icon and the screenshot show images 32 and 64 wide.
		SdkScreen.waitFor(() -> CacheManagerTest.width((ImageView) view.findViewById(R.id.layer_list_icon)) == 32
				&& CacheManagerTest.width((ImageView) view.findViewById(R.id.layer_screenshot)) == 64);

		view.findViewById(R.id.copy_link_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the open URL ending in the layer's name.
		assertEquals("http://m.player.example/open/cafes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Link copied to the clipboard", ShadowToast.getTextOfLatestToast());

		// Menu item 4 starts a chooser that wraps the mail intent.
		shadowOf(host).clickMenuItem(4);
		Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// For a mailto URI, the scheme-specific part is the address.
		assertEquals("layers@dorromex.example", mail.getData().getSchemeSpecificPart());
		// The subject gives the layer's title, then its name in brackets.
		assertEquals("Report a problem: Cafes nearby (cafes)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// turned, the kept fragment shows the layer it loaded in its new views
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The same fragment instance is read after recreation, so it must be the one reattached
		// with new views.
		assertEquals("Cafes nearby", ((TextView) details.getView().findViewById(R.id.layer_list_title)).getText().toString());
		assertEquals(android.view.View.VISIBLE, details.getView().findViewById(R.id.layer_header).getVisibility());
	}
}
