package com.facebook.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Facebook SDK's web dialog (a sign-in and sharing service that is not rebuilt
 * here; see Facebook): shows a page in a WebView. Reaching the redirect fbconnect://success
 * completes with its query parameters, a failed page is an error and cancelling is a cancel.
 */
public class FbDialog extends Dialog {

	private static final String REDIRECT_URI = "fbconnect://success";

	public FbDialog(Context context, String url, final Facebook.DialogListener listener) {
		super(context);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String page) {
				if (!page.startsWith(REDIRECT_URI)) {
					return false;
				}
				Uri uri = Uri.parse(page);
				Bundle values = new Bundle();
				for (String name : uri.getQueryParameterNames()) {
					values.putString(name, uri.getQueryParameter(name));
				}
				dismiss();
				// Unlike the SDK's dialog, an error or denial named in the redirect's parameters
				// still completes here.
				listener.onComplete(values);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				listener.onError(new DialogError(description, errorCode, failingUrl));
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}
