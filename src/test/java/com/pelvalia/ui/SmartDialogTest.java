/*
 * Builds two SmartDialogs on an SDK activity: a progress dialog from a string resource, and a
 * titled message with one button, turned a quarter by setRotation(1). It then checks that ending
 * the activity dismisses any dialog still open.
 */
package com.pelvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.pelvalia.player.R;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.SdkScreen;

@RunWith(RobolectricTestRunner.class)
public class SmartDialogTest {

	@Test
	public void smartDialogsShowProgressAndTurnedMessagesUntilTheirScreenEnds() throws Exception {
		// The screen is set up around the test and closed in finally, even when an assertion
		// fails.
		SdkScreen screen = new SdkScreen(52.3731, 4.8922);
		try {
			ActivityController<LayarSDKActivity> sdk = Robolectric.buildActivity(LayarSDKActivity.class).setup();
			SmartDialog progress = new SmartDialogBuilder(sdk.get(), R.string.progress_processing, true).create();
			progress.show();
			// The text ends in the single ellipsis character U+2026.
			assertEquals("Processing\u2026", ((TextView) progress.findViewById(R.id.message)).getText().toString());

			final int[] clicked = { 0 };
			SmartDialog message = new SmartDialogBuilder(sdk.get(), "Tea at four", false).setTitle("Jordaan")
					.setPositiveButton("Go", (dialog, which) -> clicked[0]++).setRotation(1).create();
			message.show();
			assertEquals("Jordaan", ((TextView) message.findViewById(R.id.title)).getText().toString());
			assertEquals(View.VISIBLE, message.findViewById(R.id.buttonPanel).getVisibility());
			// turned a quarter, the dialog lays its content out across the height it is given
			RotateLayout turned = (RotateLayout) message.findViewById(R.id.rotateLayout);
			turned.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
			turned.layout(0, 0, 300, 500);
			// The turned layout keeps the 300 px width it is given, while its content takes the
			// 500 px height as its width.
			assertEquals(300, turned.getMeasuredWidth());
			assertEquals(500, turned.findViewById(R.id.message_area).getWidth());
			message.findViewById(R.id.positiveButton).performClick();
			// The button's listener ran exactly once, and the click also dismissed the dialog.
			assertEquals(1, clicked[0]);
			assertFalse(message.isShowing());

			// the screen dismisses the dialogs still open when it ends
			assertTrue(progress.isShowing());
			// Taking the activity through pause, stop and destroy closes the progress dialog that
			// was never dismissed.
			sdk.pause().stop().destroy();
			assertFalse(progress.isShowing());
		} finally {
			screen.close();
		}
	}
}
