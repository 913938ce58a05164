/*
 * Tests ActionHelper, whose create builds an Action from a content type and a URI and rewrites
 * internal ones to what they point at, and whose classify picks a category. The content type
 * decides first and the scheme or host after it, and anything unmatched is CUSTOM.
 */
package com.pelvalia.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionHelperTest {

	/**
	 * Chains create and classify and returns the category's enum name.
	 */
	static String classify(String contentType, String uri) {
		return ActionHelper.classify(ActionHelper.create(contentType, uri)).name();
	}

	@Test
	public void actionsAreClassifiedByContentTypeThenScheme() {
		// the content type wins over the scheme
		assertEquals("AUDIO", classify("audio/mpeg", "layar://cafes"));
		assertEquals("VIDEO", classify("video/mp4", "http://dev.player.example/clip.mp4"));
		assertEquals("LAYAR", classify("application/vnd.layar.internal", "layar://cafes"));
		assertEquals("SHARE", classify("application/vnd.layar.internal", "layarshare://share?type=message"));
		assertEquals("ASYNC", classify("application/vnd.layar.async", "http://dev.player.example/actions/menu"));
		// a web link to a layer's open page is a layer link, other web pages are links when they are HTML
		assertEquals("LAYAR", classify("text/html", "http://m.player.example/open/cafes"));
		assertEquals("LINK", classify("text/html", "https://www.example.org/open/cafes"));
		assertEquals("VCARD", classify("text/vcard", "http://dev.player.example/actions/card"));
		// An image type and an internal tel: URI both fall through to CUSTOM.
		assertEquals("CUSTOM", classify("image/png", "http://dev.player.example/images/cafes/dam.png"));
		assertEquals("CUSTOM", classify("application/vnd.layar.internal", "tel:+31201234567"));
	}

	@Test
	public void internalActionsAreNormalizedToWhatTheyPointAt() {
		Action audio = ActionHelper.create("application/vnd.layar.internal", "audio://dev.player.example/audio/song.mp3");
		assertEquals("audio/mp3", audio.getContentType());
		assertEquals("http://dev.player.example/audio/song.mp3", audio.getUri());
		Action video = ActionHelper.create("application/vnd.layar.internal", "video://dev.player.example/video/a.mp4");
		assertEquals("video/mp4", video.getContentType());
		assertEquals("http://dev.player.example/video/a.mp4", video.getUri());
		assertEquals("layar://cafes?SEARCHBOX=tea", ActionHelper.create("application/vnd.layar.internal",
				"http://m.player.example/open/cafes?SEARCHBOX=tea").getUri());
		// Any other internal http URL becomes plain text/html.
		assertEquals("text/html", ActionHelper.create("application/vnd.layar.internal", "http://www.example.org/").getContentType());
		// other content types are left as they are
		assertEquals("audio://dev.player.example/song.mp3", ActionHelper.create("text/html", "audio://dev.player.example/song.mp3").getUri());
	}
}
