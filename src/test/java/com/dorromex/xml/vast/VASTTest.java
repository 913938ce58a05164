/*
 * Parses VAST 2 and 3 documents served over HTTP by a local server and checks the object model
 * they produce: inline ads with impressions, tracking events, media files, icons and companions.
 * It also checks that wrappers are resolved by fetching the document they point at.
 * `serveDocuments` is shared with the ads SDK tests and serves the three resource documents with
 * their URLs redirected to the server.
 */
package com.dorromex.xml.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vastserver.VastServer;

@RunWith(RobolectricTestRunner.class)
public class VASTTest {
	private VastServer server;

	@Before
	public void startServer() throws Exception {
		server = serveDocuments();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aVast3InlineDocumentIsReadWithItsIconsAndWithoutItsUnknownMarkup() throws Exception {
		// `parseUrl` fetches the document from the server before parsing it.
		VAST vast = VAST.parseUrl(server.url() + "/inline3.xml");
		assertEquals("3.0", vast.version);
		assertEquals(3, vast.ads.size());
		InLine inLine = vast.ads.get(0).inLine;
		assertEquals("Spring Sale", inLine.AdTitle);
		assertEquals(2, inLine.impressions.size());
		Linear linear = inLine.creatives.get(0).linear;
		// The skip offset stays the raw VAST time string here; conversion to milliseconds happens
		// in the ads SDK.
		assertEquals("00:00:05.500", linear.skipoffset);
		assertEquals(10, linear.trackingEvents.size());
		// Index 9 is the tenth and last tracking event of the linear creative.
		assertEquals(server.url() + "/track?e=10s", linear.trackingEvents.get(9).data);
		assertEquals(3, linear.mediaFiles.size());
		assertEquals(2, linear.videoClicks.ClickTracking.size());
		Icon icon = linear.icons.get(0);
		assertEquals(server.url() + "/adchoices.png", icon.StaticResource.data);
		// The icon carries only a static resource, so the HTML resource stays null.
		assertNull(icon.HTMLResource);
		assertEquals(server.url() + "/why-this-ad", icon.iconClicks.IconClickThrough);
		assertEquals(server.url() + "/icon-click", icon.iconClicks.iconClickTracking.get(0).url);
		Companion companion = inLine.creatives.get(1).companionAds.get(0);
		assertEquals(300, companion.width);
		assertEquals("VPAID", companion.apiFramework);
		assertEquals("top-banner", companion.adSlotID);
		// the second ad's empty impression is read as one without a URL
		assertNull(vast.ads.get(1).inLine.impressions.get(1).value);
	}

	@Test
	public void vast2And3WrappersAreFollowedToTheirInlineAds() throws Exception {
		VAST vast2 = VAST.parseUrl(server.url() + "/wrapper2.xml");
		Wrapper wrapper = vast2.ads.get(0).wrapper;
		assertEquals(server.url() + "/network-start", wrapper.creatives.get(0).linear.trackingEvents.get(0).data);
		assertEquals(480, wrapper.creatives.get(1).nonLinearAds.nonLinearAds.get(0).width);
		// The wrapper's `wrappedVASTObject` is the parsed inline document it points at, with all
		// three of its ads.
		assertEquals(3, wrapper.wrappedVASTObject.ads.size());

		wrapper = VAST.parseUrl(server.url() + "/wrapper3.xml").ads.get(0).wrapper;
		// A wrapper without creatives has a null list, not an empty one.
		assertNull(wrapper.creatives);
		assertEquals(server.url() + "/wrapper-imp", wrapper.impressions.get(0).value);
		assertEquals("Spring Sale", wrapper.wrappedVASTObject.ads.get(0).inLine.AdTitle);
		// Each parse fetches the wrapper and then its inline document again, so `inline3.xml` is
		// requested twice.
		assertEquals(Arrays.asList("/wrapper2.xml", "/inline3.xml", "/wrapper3.xml", "/inline3.xml"), server.requests());
	}

	/** Starts the ad server with the test's VAST documents, their URLs pointed at it. */
	public static VastServer serveDocuments() throws Exception {
		VastServer server = new VastServer();
		for (String name : new String[] { "inline3.xml", "wrapper2.xml", "wrapper3.xml" }) {
			// Resources are looked up relative to `VASTTest`'s package, and try-with-resources
			// closes each stream after it is read.
			try (InputStream in = VASTTest.class.getResourceAsStream(name)) {
				server.serve("/" + name, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://adserver", server.url()));
			}
		}
		return server;
	}
}
