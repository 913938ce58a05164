/*
 * Drives the vision side of the AR screen through an SdkScreen opened at a fixed position:
 * synthetic camera frames are shown with screen.show, a render pass is run with screen.frame(),
 * and the scene graph, views, tracker shadow and client callbacks are checked. Each test gets a
 * fresh screen in start and closes it in stop. start also registers a client that appends its
 * reference image and pop-out callbacks to told, which tests compare as a whole list or by index.
 * Touches go through touch and pinch to the AR view's first child, and focus fires the camera's
 * auto-focus callback, which the scan test runs before the frame that goes out as a visual search.
 */
package com.pelvalia.player.arview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.SdkScreen;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

import shadows.ShadowARRenderer;
import shadows.ShadowRenderables;
import shadows.ShadowSceneGraph;
import shadows.ShadowTrackingController;

@RunWith(RobolectricTestRunner.class)
public class VisionFragmentTest {
	/**
	 * Tracking-target key of the posters layer's lobby image, as the tracker and the refimage node
	 * labels use it; the client callbacks report the shorter posters_lobby together with the layer
	 * name.
	 */
	static final String KEY = "posters_posters_lobby";
	SdkScreen screen;
	/**
	 * Filled by the client callbacks in call order; since tests read entries such as told.get(1),
	 * any extra callback would shift what they compare.
	 */
	final List<String> told = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		screen = new SdkScreen(52.3731, 4.8922).open();
		// the trailer plays in the AR view
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://dev.player.example/images/posters/trailer.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Each callback appends one line; only tracked and lost carry the layer name, so they read
		// like "tracked posters posters_lobby".
		screen.fragment.setClient(new LayarSDKClient() {
			@Override
			public void onReferenceImageTracked(Layer layer, String referenceImageKey) {
				told.add("tracked " + layer.getName() + " " + referenceImageKey);
			}

			@Override
			public void onReferenceImageLost(Layer layer, String referenceImageKey) {
				told.add("lost " + layer.getName() + " " + referenceImageKey);
			}

			@Override
			public void onPopOutTriggered(Layer layer, String referenceImageKey) {
				told.add("popped out " + referenceImageKey);
			}

			@Override
			public void onPopOutClosed(Layer layer, String referenceImageKey) {
				told.add("closed " + referenceImageKey);
			}
		});
	}

	@After
	public void stop() {
		screen.close();
	}

	/** A 320x240 NV21 camera frame whose first luminance values spell the text. */
	static byte[] frame(String text) {
		// 320 × 240 luminance bytes followed by half as many for the interleaved chroma: 76800 +
		// 38400 = 115200 bytes.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		// 128 everywhere gives an even mid-grey with neutral chroma, so only the text bytes and
		// any QR code differ from the background.
		Arrays.fill(frame, (byte) 128);
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		// The ASCII text overwrites the first luminance bytes; text longer than the frame would
		// make arraycopy throw.
		System.arraycopy(bytes, 0, frame, 0, bytes.length);
		return frame;
	}

	/** The frame, with a QR code of the content in its middle. */
	static byte[] frame(String text, String code) throws Exception {
		byte[] frame = frame(text);
		// A 160 × 160 module matrix, small enough to fit inside the 240 rows.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 160, 160);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				// Offsets 80 across and 40 down centre the code: (320 − 160) / 2 = 80 and (240 −
				// 160) / 2 = 40. Set modules become black (0), others white (255); the highest
				// index, 199 × 320 + 239 = 63919, stays in the luminance plane.
				frame[(y + 40) * 320 + x + 80] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** The node labelled so in the world or among the popped out content, or null. */
	JNINode node(String label) {
		ARRenderer renderer = screen.ar().renderer;
		// The world graph is searched first, so a node found there wins; popped out content hangs
		// under the detach node instead.
		JNINode found = ArFragmentTest.find((JNINode) renderer.getWorldNode(), label);
		return found != null ? found : ArFragmentTest.find((JNINode) renderer.getDetachNode(), label);
	}

	/** The posters layer open, its image's features loaded and its POI in. */
	AbstractPoiManager openPosters() throws Exception {
		AbstractPoiManager session = screen.openLayer("layar://posters");
		// Waits for both the image's tracking target and the single POI, since callers show frames
		// expecting the lobby image to be trackable with its content in place.
		SdkScreen.waitFor(() -> screen.ar().getTrackingController().containsTarget(KEY) && session.getPois().size() == 1);
		screen.frame();
		return session;
	}

	@Test
	public void aTrackedImageShowsItsPoisFadesAfter400msAndIsDroppedAfter800ms() throws Exception {
		final List<String> heard = new ArrayList<String>();
		openPosters();
		// Only tracked and lost are recorded; the match callbacks are left empty.
		screen.ar().addListener(new ArListener() {
			public void onImageMatched(String imageKey, String qrCode) {
			}

			public void onImageUnmatched(String imageKey, String qrCode) {
			}

			public void onImageTracked(String imageKey) {
				heard.add("tracked " + imageKey);
			}

			public void onImageLost(String imageKey) {
				heard.add("lost " + imageKey);
			}

			public void onListenersRefresh() {
			}
		});
		screen.show(frame("a poster: posters_lobby"));
		screen.frame();
		JNINode image = node("refimage:" + KEY);
		assertTrue(ShadowSceneGraph.of(image).shown());
		assertTrue(ShadowSceneGraph.of(node("poi:trailer")).shown());
		// Element 14 of the trailer's world matrix, the component the pinch in the pop-out test
		// scales, is −1 while it sits on the tracked image.
		assertEquals(-1, ShadowSceneGraph.of(node("poi:trailer")).world()[14], 0.001);
		// heard gets the renderer's full key, told the client form with layer name and short key,
		// one entry each for one tracked frame.
		assertEquals("[tracked " + KEY + "]", heard.toString());
		assertEquals("[tracked posters posters_lobby]", told.toString());

		screen.show(frame("a wall"));
		// 600 ms without the image is 200 ms into the fade that runs from 400 to 800 ms, so the
		// opacity is about halfway: 0.5 within 0.1.
		screen.idle(600);
		screen.frame();
		assertEquals(0.5f, ShadowSceneGraph.value(image, OpacityModifier.class), 0.1);
		// Another 300 ms makes 900 ms, past the 800 ms drop, so the next frame hides the image and
		// both listeners are told it is lost.
		screen.idle(300);
		screen.frame();
		assertFalse(ShadowSceneGraph.of(image).shown());
		assertEquals("[tracked " + KEY + ", lost " + KEY + "]", heard.toString());
		assertEquals("[tracked posters posters_lobby, lost posters posters_lobby]", told.toString());
	}

	@Test
	public void aLostImagesContentPopsOutOnTheDetachButtonAndTheBackKeyClosesItFirst() throws Exception {
		openPosters();
		screen.show(frame("posters_lobby"));
		screen.frame();
		screen.show(frame("a wall"));
		// 900 ms puts the image past the 800 ms drop before this frame runs, so it counts as lost.
		screen.idle(900);
		screen.frame();
		// half a second on, the detach bar offers the pop-out, with its tip
		VisionFragment vision = screen.vision();
		// Right after the loss the detach text is still gone; the bar needs the 500 ms that
		// follow.
		assertEquals(View.GONE, vision.getView().findViewById(R.id.detach_text).getVisibility());
		screen.idle(500);
		assertEquals(View.VISIBLE, vision.detachLayout.getVisibility());
		assertEquals(View.VISIBLE, vision.getView().findViewById(R.id.detach_text).getVisibility());
		assertEquals(View.VISIBLE, vision.getView().findViewById(R.id.detach_tip).getVisibility());
		// The click pops the content out, hides the tip and stores its dismissal in the default
		// shared preferences, and stops tracking while the content is detached.
		vision.getView().findViewById(R.id.detach_button).performClick();
		assertTrue(screen.ar().isContentDetached());
		assertEquals("popped out posters_lobby", told.get(told.size() - 1));
		assertEquals(View.GONE, vision.getView().findViewById(R.id.detach_tip).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen.activity()).getBoolean("detach_tip_dismissed", false));
		assertFalse(ShadowTrackingController.of(screen.ar().getTrackingController()).tracking);
		// the content comes off the page to 1 m in front of the camera, over the image's picture
		JNINode trailer = node("poi:trailer");
		// The trailer is reparented under a helper node named after its image, so the label is
		// read from the parent.
		JNINode helper = ShadowSceneGraph.of(trailer).parent;
		assertEquals("detached:refimage:" + KEY, ShadowSceneGraph.of(helper).label);
		assertTrue(ShadowSceneGraph.of(trailer).shown());
		// Waits until the first image node of the detachment has a renderable with a source set,
		// so the picture is in before the touches.
		SdkScreen.waitFor(() -> ShadowRenderables.source(screen.ar().detachment.listImageNodes()[0].getRenderable()) != null);
		// a drag pans it
		View view = screen.ar().getView();
		// The finger moves view.getWidth() / 10 px, which the assert below expects as 0.1 on
		// element 12 of the world matrix.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + view.getWidth() / 10, 10);
		touch(MotionEvent.ACTION_UP, 10 + view.getWidth() / 10, 10);
		assertEquals(0.1, ShadowSceneGraph.of(trailer).world()[12], 0.01);
		// spreading two fingers from 240 to 300 px apart brings it nearer: the zoom is 240 / 300
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// ACTION_POINTER_DOWN with pointer index 1 shifted in marks the second finger as the one
		// going down.
		pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180);
		pinch(MotionEvent.ACTION_MOVE, 240);
		pinch(MotionEvent.ACTION_MOVE, 300);
		// −1 × 240 / 300 = −0.8: the depth is scaled by the spread of the second move against the
		// first, not against the 180 px pointer-down.
		assertEquals(-0.8, ShadowSceneGraph.of(trailer).world()[14], 0.01);

		// back closes the pop-out, then the layer, then the screen
		screen.activity().onBackPressed();
		assertFalse(screen.ar().isContentDetached());
		assertEquals("closed posters_lobby", told.get(told.size() - 1));
		// After the close the trailer hangs directly under the reference image node again and
		// tracking resumes.
		assertEquals("refimage:" + KEY, ShadowSceneGraph.of(ShadowSceneGraph.of(trailer).parent).label);
		assertTrue(ShadowTrackingController.of(screen.ar().getTrackingController()).tracking);
		screen.activity().onBackPressed();
		// The second back only closes the layer and leaves the activity running; the third
		// finishes it.
		assertNull(vision.getSession());
		assertFalse(screen.activity().isFinishing());
		screen.activity().onBackPressed();
		assertTrue(screen.activity().isFinishing());
	}

	@Test
	public void theScanButtonSendsAFrameAsAVisualSearchAndAttachesTheFirstLayerFound() throws Exception {
		// A second client for the scan callbacks; the first assert below expects told to hold only
		// the empty search result.
		screen.fragment.setClient(new LayarSDKClient() {
			@Override
			public void onVisualSearchResult(int responseCode, String errorString, VisualSearchResult[] results) {
				List<String> found = new ArrayList<String>();
				for (VisualSearchResult result : results) {
					found.add(result.layer.getName() + ":" + Arrays.toString(result.recognizedReferenceImageIds));
				}
				told.add("found " + responseCode + " " + found);
			}

			@Override
			public void onQRCodeRecognized(String content) {
				told.add("qr " + content);
			}

			@Override
			public boolean shouldTriggerAction(Layer layer, Poi poi, com.pelvalia.sdk.data.Action action) {
				told.add("action " + action.getUri());
				// Records the action URI and returns false.
				return false;
			}

			@Override
			public void onReferenceImageTracked(Layer layer, String referenceImageKey) {
				told.add("tracked " + layer.getName() + " " + referenceImageKey);
			}
		});
		screen.frame();
		VisionFragment vision = screen.vision();
		// a wall: nothing found, the tips show until tapped
		vision.scanView.performClick();
		// The scan click sets the renderer to process camera frames before any focus.
		assertTrue(ShadowARRenderer.of(screen.ar().renderer).processingCamera);
		focus();
		screen.show(frame("a wall"));
		// awaitingResult clears once the search answer is in; response code 0 with an empty result
		// list counts as nothing found.
		SdkScreen.waitFor(() -> !vision.awaitingResult);
		assertEquals("[found 0 []]", told.toString());
		assertTrue(vision.nothingFoundView.isShown());
		vision.nothingFoundView.performClick();
		// Tapping the nothing-found view brings back the scan button for the next scan.
		assertEquals(View.VISIBLE, vision.scanView.getVisibility());

		// a poster with a QR code: the code is seen while the camera focuses
		vision.scanView.performClick();
		// The poster text plus a QR code of a news URL in the middle of the frame.
		byte[] poster = frame("posters_lobby", "http://dev.player.example/news");
		screen.show(poster);
		screen.frame();
		// Index 1 because index 0 holds the earlier empty search; the code is reported from a
		// frame shown before any focus.
		assertEquals("qr http://dev.player.example/news", told.get(1));
		View view = screen.ar().getView();
		// A tap at the centre of the view lands on the QR code and asks the client about its
		// action, recorded as told.get(2).
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
		assertEquals("action http://dev.player.example/news", told.get(2));
		// then the focused frame goes to the layer server, which knows the poster
		focus();
		screen.show(poster);
		SdkScreen.waitFor(() -> !vision.awaitingResult);
		assertEquals("found 0 [posters:[posters_lobby]]", told.get(told.size() - 1));
		assertEquals("posters", vision.getSession().getLayer().getName());
		// and the camera's frames reach the tracker again, which finds the poster
		SdkScreen.waitFor(() -> screen.ar().getTrackingController().containsTarget(KEY) && vision.getSession().getPois().size() == 1);
		screen.show(poster);
		screen.frame();
		assertEquals("tracked posters posters_lobby", told.get(told.size() - 1));
	}

	@Test
	public void aPressedQrCodeDimsAndACodeWhoseModelIsLoadingTakesTouches() throws Exception {
		screen.frame();
		VisionFragment vision = screen.vision();
		vision.scanView.performClick();
		// Empty text, only a code whose URL points at a model file.
		screen.show(frame("", "http://dev.player.example/images/posters/robot.l3d"));
		screen.frame();
		JNINode code = node("qrcode:http://dev.player.example/images/posters/robot.l3d");
		// No renderable yet while the model loads, yet the node still takes the touch below.
		assertNull(code.getRenderable());
		View view = screen.ar().getView();
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		// Pressing dims the code to brightness 0.5 exactly.
		assertEquals(0.5f, ShadowSceneGraph.value(code, BrightnessModifier.class), 0);
		// back cancels the scan, and with it the codes, while the finger is still down
		screen.activity().onBackPressed();
		assertNull(node("QR-Codes"));
		// The finger lifts at 2,2 after the codes are gone; the test checks that this is handled
		// and the scan button shows again.
		touch(MotionEvent.ACTION_UP, 2, 2);
		assertEquals(View.VISIBLE, vision.scanView.getVisibility());
	}

	@Test
	public void aModelCodeScannedAgainShowsItsModelFromTheCache() throws Exception {
		String url = "http://dev.player.example/images/posters/robot.l3d";
		// Puts the model's bytes under screen.data at the path that matches the URL.
		Files.write(new File(screen.data, "images/posters/robot.l3d").toPath(), "robot".getBytes(StandardCharsets.US_ASCII));
		screen.frame();
		VisionFragment vision = screen.vision();
		vision.scanView.performClick();
		screen.show(frame("", url));
		screen.frame();
		// Waits until loading gives the node a renderable, whose source the next assert expects to
		// be a String.
		SdkScreen.waitFor(() -> node("qrcode:" + url).getRenderable() != null);
		TouchHandler model = node("qrcode:" + url).getRenderable();
		assertTrue(ShadowRenderables.source(model) instanceof String);
		screen.activity().onBackPressed();
		vision.scanView.performClick();
		screen.show(frame("", url));
		screen.frame();
		// assertSame: the second scan gets the very renderable object of the first, not a fresh
		// load.
		assertSame(model, node("qrcode:" + url).getRenderable());
	}

	@Test
	public void theLinksOfAReferenceImageAreReplacedOnEachResponse() throws Exception {
		AbstractPoiManager session = openPosters();
		// Links recorded by the tracker shadow per target key; the lobby links to the foyer image.
		List<String> links = ShadowTrackingController.of(screen.ar().getTrackingController()).links.get(KEY);
		assertEquals("[posters_posters_foyer]", links.toString());
		int requests = screen.server.requests.size();
		// The refresh brings the same response again; the list still holds one entry, so links are
		// replaced rather than added to.
		session.forceRefresh();
		SdkScreen.waitFor(() -> screen.server.requests.size() > requests);
		assertEquals("[posters_posters_foyer]", ShadowTrackingController.of(screen.ar().getTrackingController()).links.get(KEY).toString());
	}

	/** The camera has focused. */
	void focus() {
		// The camera is a private field of the render manager, read by reflection.
		Camera camera = ReflectionHelpers.getField(screen.ar().getCameraRenderManager(), "camera");
		// Robolectric's camera shadow runs the registered auto-focus callback with success true.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** Two fingers the distance apart about the middle of the view, the first down already. */
	void pinch(int action, float apart) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			// The fingers sit symmetric about x 160: at 300 apart they are at 10 and 310, both at
			// y 200.
			at[i].x = 160 + (i == 0 ? -apart : apart) / 2;
			at[i].y = 200;
		}
		// Pointer count 2, no meta or button state, precision 1 on both axes, and device, edge
		// flags, source and flags 0; unlike touch, no idle follows.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
		((ViewGroup) screen.ar().getView()).getChildAt(0).dispatchTouchEvent(event);
	}

	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		((ViewGroup) screen.ar().getView()).getChildAt(0).dispatchTouchEvent(event);
		// idle(0) runs what the touch posted to the main looper before the next assert.
		screen.idle(0);
	}
}
