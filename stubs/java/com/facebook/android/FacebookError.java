package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error type (a sign-in and sharing service that is not rebuilt
 * here; see Facebook).
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
