/*
 * Runs ResolverService against a local ResolverServer that serves a JSON file of accounts and
 * payoffs plus a template zip. Every listener callback is recorded by name in calls. resolve
 * starts a service with an account name and key, asks about one payload and pumps the main looper
 * until one more callback arrives. The tests check a rich payoff's unpacked template and its
 * rendering, one callback for each kind of failure, and the request signer's output.
 */
package com.talbemex.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.R;
import com.talbemex.reader.Payload;

import resolverserver.ResolverServer;

@RunWith(RobolectricTestRunner.class)
public class ResolverServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	private File data;
	private ResolverServer server;
	/**
	 * Callback names in arrival order; last holds the latest result passed in.
	 */
	private final List<String> calls = new ArrayList<String>();
	private ResolveResult last;

	private final ResolverService.OnResolvedListener listener = new ResolverService.OnResolvedListener() {
		public void onResolvedWithPayoff(ResolveResult result) { calls.add("payoff"); last = result; }
		public void onResolvedWithRichPayoff(ResolveResult result) { calls.add("rich"); last = result; }
		public void onResolvedUnknown(ResolveResult result) { calls.add("unknown"); last = result; }
		public void onTemplateError(ResolveResult result) { calls.add("template error"); last = result; }
		public void onUpdateResolveProgress(float progress) { }
		public void onError(Payload payload) { calls.add("error"); }
	};

	/** The resolver server, where talbemex_resolver_url points, with a rich payoff whose template is there and one whose is not. */
	@Before
	public void resolver() throws Exception {
		data = folder.newFile("resolver.json");
		// Account shop has key secret. Payoffs 3~20 and 3~21 answer Payload(3, 20) and Payload(3,
		// 21), but only t1.zip is written, so t2 has no template.
		Files.write(data.toPath(), ("{\"accounts\": {\"shop\": \"secret\"}, \"payoffs\": {"
				+ "\"3~20\": {\"RichPayoff\": {\"ID\": \"t1\", \"Version\": \"2\", \"Type\": \"Overlay\", \"Template\": \"t1.zip\","
				+ " \"Controls\": [{\"Id\": \"c1\"}], \"Actions\": [{\"ControlId\": \"c1\", \"Token\": \"tok-2\", \"Url\": \"http://example.org/more\"}]}},"
				+ "\"3~21\": {\"RichPayoff\": {\"ID\": \"t2\", \"Version\": \"1\", \"Type\": \"Overlay\", \"Template\": \"t2.zip\"}}}}").getBytes(StandardCharsets.UTF_8));
		// The t1 template is a zip holding one index.html.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "t1.zip")));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html><body>Offer</body></html>".getBytes(StandardCharsets.UTF_8));
		zip.close();
		// The server takes the port of talbemex_resolver_url, which is where the service sends its
		// requests.
		server = new ResolverServer(data, URI.create(app.getString(R.string.talbemex_resolver_url)).getPort());
		server.start();
	}

	@After
	public void stopResolver() {
		server.stop();
	}

	private void resolve(String sName, String sKey, int nData) throws Exception {
		ResolverService service = Robolectric.setupService(ResolverService.class);
		service.init(sName, sKey, false);
		service.setOnResolvedListener(listener);
		// The count taken before resolving shows when the next callback has arrived.
		int nCalls = calls.size();
		service.resolve(new Payload(3, nData));
		// Polls every 20 ms, running the main looper so posted callbacks are delivered, and fails
		// after 10 s.
		for (long end = System.currentTimeMillis() + 10000; calls.size() == nCalls; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out");
		}
	}

	@Test
	public void aRichPayoffsTemplateIsUnpackedAndShownWithItsActions() throws Exception {
		resolve("shop", "secret", 20);
		assertEquals(Arrays.asList("rich"), calls);
		RichPayoff payoff = last.getRichPayoff();
		// The template is unpacked under Templates, then its ID t1, then its version 2.
		assertTrue(new File(payoff.getPath()).getParentFile().getPath().endsWith("Templates/t1/2"));
		assertEquals("<html><body>Offer</body></html>", new String(Files.readAllBytes(new File(payoff.getPath()).toPath()), StandardCharsets.UTF_8));

		final List<String> actions = new ArrayList<String>();
		RichPayoffView view = new RichPayoffView(app, null);
		view.setRichPayoffActionListener((RichPayoffActionListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RichPayoffActionListener.class }, (proxy, method, args) -> actions.add(method.getName() + Arrays.asList(args).subList(1, args.length))));
		assertTrue(view.renderRichPayoff(last));
		assertEquals("file:///" + payoff.getPath(), shadowOf(view).getLastLoadedUrl());
		// The page's ready signal makes the view inject the controls and actions JSON.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "discover://DocumentIsReady");
		assertEquals("javascript:initializeFromJson(" + payoff.getControlsActionsJSON() + ")", shadowOf(view).getLastLoadedUrl());
		// An action link for control c1 redirects to the Url and Token of the action with that
		// ControlId.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "discover://ActionLink/c1");
		assertEquals(Arrays.asList("onRichPayoffInjected[]", "onRedirectAction[http://example.org/more, tok-2]"), actions);
	}

	@Test
	public void anUnknownMarkABadSignatureAServerErrorAndAMissingTemplateEachEndInTheirCallback() throws Exception {
		// Mark 99 is not among the payoffs, the wrong key ends in onError, and 21's template is
		// missing.
		resolve("shop", "secret", 99);
		resolve("shop", "wrong key", 20);
		resolve("shop", "secret", 21);
		// A cut-off JSON file makes the next request end in onError.
		Files.write(data.toPath(), "{\"accounts\": ".getBytes(StandardCharsets.UTF_8));
		resolve("shop", "secret", 20);
		// a template server that takes the request and then sends nothing
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ResolverService service = Robolectric.setupService(ResolverService.class);
			service.setOnResolvedListener(listener);
			RichPayoff rich = new RichPayoff(new Payoff(), "t3", "1", RichPayoff.TemplateType.Overlay, true,
					"http://127.0.0.1:" + stalled.getLocalPort() + "/templates/t3.zip", null, null, null, null);
			// The template download runs off the main thread, using the service's private handler
			// read by reflection.
			Thread download = new Thread(() -> TemplateTools.getTemplate(service, ReflectionHelpers.getField(service, "mHandler"),
					new PayoffContainer(new ResolveResult(new Payload(3, 22), 0, ResolveResult.PayoffType.Rich, null, rich))));
			download.start();
			download.join(20000);
			// Delivers the callbacks that the handler posted.
			shadowOf(Looper.getMainLooper()).idle();
			// One entry for each of the five cases, in order.
			assertEquals(Arrays.asList("unknown", "error", "template error", "error", "template error"), calls);
		}
	}

	@Test
	public void aRequestIsSignedWithTheAccountKey() throws Exception {
		// Pins the signer's output for a fixed message and key with SHA256.
		assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=",
				TalbemexEncoder.encodeString("what do ya want for nothing?", "Jefe", TalbemexEncoder.ALGORITHM_TYPE.SHA256));
	}
}
