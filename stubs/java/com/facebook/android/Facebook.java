package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK, a sign-in and sharing service that is not rebuilt here. It lets
 * the app's code run without reaching Facebook: authorize signs in at once with a local token
 * and calls back, and dialog logs the parameters it was given and calls back with them, as the
 * posted item.
 */
public class Facebook {

	/**
	 * Callbacks of a dialog: sign-in, a feed post or a web page (FbDialog).
	 */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/**
	 * Callbacks of a call to the service, such as extending the token.
	 */
	public interface ServiceListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(Error e);
	}

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * A token is valid until its expiry time; an expiry of 0 never ends.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, DialogListener listener) {
		accessToken = "local-" + appId + "-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	/**
	 * Sign-in completes inside authorize, so no result is waited for.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The local token does not need extending.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return true;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("Facebook", action + " " + parameters);
		// The SDK opens a web dialog and completes with the server's reply after the user acts;
		// here the given parameters come straight back.
		listener.onComplete(new Bundle(parameters));
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
