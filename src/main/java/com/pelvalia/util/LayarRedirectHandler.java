/*
 * Follows redirects like the default handler, except that a Location with the custom scheme tested
 * below is not followed and the response goes back to the caller. An unparsable Location gets the
 * default decision.
 */
package com.pelvalia.util;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LayarRedirectHandler extends DefaultRedirectHandler {
	@Override
	public boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
		try {
			final URI locationURI = getLocationURI(response, context);
			if ("layar".equals(locationURI.getScheme())) {
				return false;
			}
		}
		catch (ProtocolException e) {
			// ignore
		} 
		return super.isRedirectRequested(response, context);
	}
}
