/*
 * Sends HTTP requests through one shared, pooled client and reads responses as text. The static
 * block builds that client once: HTTP/1.1, 20 second connect and read timeouts, 12 connections per
 * route and 20 in total, with redirects decided by the custom handler. execute and executeGet both
 * add the configured headers, the session id and any Referer before sending; execute also asks for
 * gzip and signs the request with the configured OAuth key and secret. readBody turns a response
 * into a string, ungzipping when the server says so.
 */
package com.pelvalia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.request.Response;

public class HttpClientHelper {

	private static final String TAG = ClassTags.getLogTag(HttpClientHelper.class);
	private static final DefaultHttpClient client;
	private static final Header acceptEncodingHeader;
	/**
	 * Shared by every later request; it is set or cleared through setReferer, so it is not final.
	 */
	private static Header refererHeader;

	static {
		/*
		 * Create Connection Props
		 */
		final HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// Checks pooled connections for staleness before reuse, trading a little latency for fewer
		// failures on dead sockets.
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		
		HttpClientParams.setRedirecting(params, true);

		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(12));
		ConnManagerParams.setMaxTotalConnections(params, 20);

		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe connection manager lets the one static client serve requests from many
		// threads at once.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		client = new DefaultHttpClient(manager, params);
		// Lets a redirect chain revisit a URL instead of aborting.
		client.getParams().setParameter("http.protocol.allow-circular-redirects", true);
		client.setRedirectHandler(new LayarRedirectHandler());

		acceptEncodingHeader = new BasicHeader("Accept-Encoding", "gzip");
	}

	private HttpClientHelper() {
		/* Utility Class */
	}

	/**
	 * Accepts null, so callers need not check whether timing started.
	 */
	private static void finishTiming(Stopwatch s) {
		if (s != null) {
			s.stop();
		}
	}

	/**
	 * Does not check the status code. The caller owns the returned stream and must close it;
	 * closing the gzip wrapper also closes the entity stream beneath it.
	 */
	public static InputStream getDecodedStream(HttpResponse response) throws IOException {
		InputStream stream;

		stream = response.getEntity().getContent();
		Header contentEncoding = response.getFirstHeader("Content-Encoding");

		if ((contentEncoding != null) && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			stream = new GZIPInputStream(stream);
		}

		return stream;
	}

	public static String readBody(String urlStr, HttpResponse response) throws IOException {
		InputStream stream;
		HttpEntity entity = response.getEntity();
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		String body;

		// Only 200 and 302 produce a body; a 302 reaches here, for example, when the redirect
		// handler declined to follow it.
		switch (statusCode) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_MOVED_TEMPORARILY:
			Stopwatch s = startTiming("R: " + urlStr);

			stream = entity.getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");

			if ((contentEncoding != null) && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				stream = new GZIPInputStream(stream);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8 * 1024);
			StringBuilder sb = new StringBuilder();

			String line;
			// readLine drops line terminators, so a multi-line body comes back joined; for example
			// "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			// Closing the reader also closes the entity stream beneath it.
			reader.close();

			body = sb.toString();

			finishTiming(s);
			return body;
		case HttpStatus.SC_UNAUTHORIZED:
			// 401 becomes an error JSON body instead of an exception, so callers parse it like any
			// response. Its entity is released so the connection goes back to the pool.
			entity.consumeContent();
			return Response.toErrorJson(30);
		default:
			// Any other status throws, after releasing the entity's connection.
			entity.consumeContent();
			throw new HttpResponseException(statusCode, status.getReasonPhrase());
		}
	}

	public static HttpResponse execute(HttpHost targetHost, HttpUriRequest clientRequest) throws IOException {
		// add HTTP headers
		Map<String, String> headers = PlayerConfig.getInstance().getHeaders();
		// Headers are read from the player config on every call, so changes there apply to the
		// next request.
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			clientRequest.addHeader(key, headers.get(key));
		}
		clientRequest.addHeader(new BasicHeader("X-Layar-Session-Id", LocalyticsHelper.getSessionKey()));
		clientRequest.addHeader(acceptEncodingHeader);
		if (refererHeader != null) {
			clientRequest.addHeader(refererHeader);
		}

		// add OAuth signature
		String apiKey = PlayerConfig.getInstance().getOAuthKey();
		String apiSecret = PlayerConfig.getInstance().getOAuthSecret();

		// Checked before signing, so a missing key or secret fails fast with an unchecked
		// exception and no request is sent.
		if ((apiKey == null) || (apiSecret == null)) {
			throw new IllegalStateException("OAuth key and secret was not set!");
		}

		// Signing comes after all headers are added, and the returned request, not clientRequest,
		// is the one that gets sent.
		HttpUriRequest signedRequest = OAuthSigner.signRequest(targetHost, clientRequest, apiKey, apiSecret);

		// execute request
		Stopwatch s = startTiming("D: " + signedRequest.getURI().toString());
		// Sent to the explicit target host, so clientRequest may carry a relative URI.
		HttpResponse response = client.execute(targetHost, signedRequest);
		finishTiming(s);

		logUrl(targetHost.toString() + signedRequest.getURI());

		return response;
	}

	/**
	 * Unlike execute, this adds no OAuth signature and requests gzip only when acceptGzip is set;
	 * the URI must be absolute because no host is passed.
	 */
	public static HttpResponse executeGet(HttpGet get, boolean acceptGzip) throws IOException {
		// add headers
		Map<String, String> headers = PlayerConfig.getInstance().getHeaders();
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			get.addHeader(key, headers.get(key));
		}
		get.addHeader(new BasicHeader("X-Layar-Session-Id", LocalyticsHelper.getSessionKey()));
		if (acceptGzip) {
			get.addHeader(acceptEncodingHeader);
		}
		if (refererHeader != null) {
			get.addHeader(refererHeader);
		}

		// execute request
		Stopwatch s = startTiming("D: " + get.getURI().toString());
		HttpResponse response = client.execute(get);
		finishTiming(s);

		logUrl(get.getURI().toString());

		return response;
	}

	/**
	 * Null or empty clears the header, so later requests carry no Referer.
	 */
	public static void setReferer(String referer) {
		if (referer == null || referer.equals("")) {
			refererHeader = null;
		} else {
			refererHeader = new BasicHeader("Referer", referer);
		}
	}

	private static void logUrl(String urlStr) {
	}

	private static Stopwatch startTiming(String tag) {
		return null;
	}

}
