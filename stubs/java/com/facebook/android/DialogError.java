package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's web dialog error (a sign-in and sharing service that is not
 * rebuilt here; see Facebook): a page of the dialog failed to load.
 */
public class DialogError extends Throwable {

	public DialogError(String message, int errorCode, String failingUrl) {
		// The code and URL go only into the message; the SDK's class also keeps them for
		// getErrorCode and getFailingUrl.
		super(message + " (" + errorCode + ") " + failingUrl);
	}
}
