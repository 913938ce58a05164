/*
 * Checks Reader.getBestCameraParameters on the shadow camera's parameters, with the device model
 * set.
 */
package com.talbemex.reader;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Test
	public void theCameraGetsTheSmallestPreviewOfAtLeastVgaAndTheModelsSettingsItHas() {
		ShadowBuild.setModel("GT-I9505");
		Camera.Parameters params = Camera.open().getParameters();
		params.set("preview-size-values", "320x240,1280x720,800x600");
		params.set("camera-mode", "1");
		params.set("selectable-zone-af", "auto");
		params = Reader.getBestCameraParameters(params);
		// 320x240 is below VGA and 1280x720 is larger than 800x600, so 800 wins.
		assertEquals(800, params.getPreviewSize().width);
		assertEquals("0", params.get("camera-mode"));
		assertEquals("center-weighted", params.get("selectable-zone-af"));

		params.remove("preview-size-values");
		params.remove("camera-mode");
		params.remove("selectable-zone-af");
		params = Reader.getBestCameraParameters(params);
		assertEquals(800, params.getPreviewSize().width);
		// Keys the parameters lack are not added.
		assertEquals(null, params.get("camera-mode"));
	}
}
