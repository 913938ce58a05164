/*
 * Represents a scanned watermark and resolves it through a bound resolver service. resolve hands
 * the code to a static InternalResolver, which binds the service. Once the service is bound, the
 * resolver parses the id into a Payload and asks for a lookup. The result sets this code's title
 * or error, then doneResolving reports it and the service is unbound.
 */
package com.dorromex.android.scanner;

import android.app.Activity;
import android.content.Context;

import com.talbemex.reader.Payload;
import com.dorromex.android.talbemex.DMResolver;
import com.dorromex.android.talbemex.TalbemexListener;
import com.dorromex.android.utils.ResolverCallback;

/**
 * A Talbemex watermark whose id is "type~data", resolved through the Talbemex resolver service.
 */
public class Talbemex implements ActionCode {

	/**
	 * Shared by every Talbemex instance, so only one resolution should run at a time; theWatermark
	 * points at the latest one.
	 */
	private class InternalResolver implements TalbemexListener {
		protected DMResolver resolver;
		private Talbemex theWatermark;


		/**
		 * Passes null as the listener to the DMResolver constructor and then registers itself, so
		 * every resolver callback lands in this class.
		 */
		protected InternalResolver(Context ctx) {
			resolver = new DMResolver(ctx.getApplicationContext(),null);
			resolver.setListener(this);
		}

		private void resolve (Talbemex theWatermark) {
			this.theWatermark = theWatermark;
			// onResolverStarted fires before binding begins; the matching onResolverCompleted
			// comes in scanComplete.
			if ( theWatermark.resolverCallback != null ) {
				theWatermark.resolverCallback.onResolverStarted();
			}
			resolver.startResolver();
		}

		@Override
		public void scanComplete(String title, String url, long payload) {
			// A null url means failure: a non-null title is the resolver's message, otherwise the
			// generic network text is used. For example, an expired mark arrives with the "not
			// active" text as title and a null url, so err holds that text and title keeps its
			// earlier value.
			if ( url == null ) {
				if ( title == null ) {
					theWatermark.err = GENERIC_NETWORK_ERROR;
				}
				else {
					theWatermark.err = title;
				}
			}
			else {
				theWatermark.title = title;
			}
			
			if ( theWatermark.resolverCallback != null ) {
				theWatermark.resolverCallback.onResolverCompleted();
			}
			// On failure the title passed on is whatever the Builder set earlier, if anything,
			// because only a successful result overwrites it.
			DorromexScanner.doneResolving ( theWatermark, theWatermark.title, url );
			// Unbinds after each scan; the next resolve binds again, and the service then calls
			// talbemexServiceReady.
			resolver.shutdown();
		}

		@Override
		public void talbemexServiceReady() {
			// Runs once the service connection is up, so the id is parsed only at this point; an
			// id that can't be parsed throws here.
			resolver.resolvePayload(stringToPayload(theWatermark.payloadString));
			
		}

	}
	
	public static final String PAYLOAD_STRING_KEY = "DMPAYLOAD";
	public static final String RICH_PAYOFF_NOT_SUPPORTED = "Rich payoffs are not currently supported.";
	public static final String TEMPLATE_ERROR_MESSAGE = "There was an error accessing the Talbemex template.";
	public static final String INACTIVE_MARK_MESSAGE = "This mobile link is not active and has likely expired.";
	static private final String GENERIC_NETWORK_ERROR = "Could not connect to the server. Please check your network settings and try again.";
	
	/**
	 * err stays null unless resolution fails; title can be replaced by the resolved description.
	 */
	private String payloadString,err=null,title=null;
	private ResolverCallback resolverCallback;
	/**
	 * Created on the first resolve from that activity's application context and kept for the rest
	 * of the process.
	 */
	private static InternalResolver internalResolver = null;
	
	
	protected Talbemex(String data, ResolverCallback resolvedCallback) {
		payloadString = data;
		resolverCallback =resolvedCallback; 
	}

	
	@Override
	public String getError() {
		return err;
	}

	@Override
	public String getScanId() {
		return payloadString;
	}

	@Override
	public String getScanType() {
		return TYPE_TALBEMEX;
	}

	@Override
	public void resolve ( final Activity act ) {
		getResolver(act).resolve(this);
	}


	private InternalResolver getResolver(Context ctx) {
		if ( internalResolver == null ) {
			internalResolver = new InternalResolver ( ctx );
		}
		return internalResolver;
	}

	static public final Payload stringToPayload ( String payload ) {
		// Splits at the first tilde: for example "3~12345" becomes type 3 and data 12345. Text
		// with no tilde throws, because substring then gets an end index of -1.
		int tildeIndex = payload.indexOf('~');
		return new Payload ( Integer.parseInt(payload.substring(0, tildeIndex)), Long.parseLong(payload.substring(tildeIndex+1)));
	}

	static public final String payloadToString ( Payload payload ) {
		// The inverse of stringToPayload, so converting to a string and back gives the same type
		// and data.
		return Integer.toString(payload.getPayloadType()) + "~" + payload.getPayloadData();
	}


	@Override
	public void setTitle(String title) {
		this.title = title;
	}


	@Override
	public String getTitle() {
		return title;
	}
}
