/*
 * Shares to Twitter through web pages shown in a dialog instead of an API client. The click
 * listener opens the tweet-intent page prefilled with the activity's tweet text, login opens the
 * session page, and logout loads the signup page in an offscreen WebView. No token is stored here,
 * so share does nothing, and each outcome goes straight to the ShareableActivity callbacks or a
 * LoginListener.
 */
package com.dorromex.android.sharing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.TwitterException;

public class BasicTwitterHandler extends SocialHandler
{
	public static final String TWITTER_LOGIN_URL = "https://twitter.com/intent/session";
	public static final String TWITTER_LOGIN_REDIRECT_URL = "https://mobile.twitter.com/";

	/**
	 * Reads the activity and the share dialog from the SocialBundle tag set by
	 * SocialHandler.getButton; the tweet dialog is shown before the share dialog is dismissed.
	 */
	private final View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(android.view.View v)
		{
			final SocialBundle sb = (SocialBundle)v.getTag();

			try
			{
				// The text is URL-encoded as UTF-8 so spaces and symbols survive in the query
				// string; a failed encoding falls to the catch and reports sharingError.
				// Completion counts as success, and cancel only ends the share flow.
				FbDialog tdialog = new FbDialog(sb.activity, "https://twitter.com/intent/tweet?text="+URLEncoder.encode(sb.activity.getTwitterText(), "UTF-8"), new Facebook.DialogListener()
				{
					@Override
					public void onFacebookError(FacebookError e)
					{
						sb.activity.sharingError();
					}

					@Override
					public void onError(DialogError e)
					{
						sb.activity.sharingError();
					}

					@Override
					public void onComplete(Bundle values)
					{
						sb.activity.sharingSuccess(true, ShareableActivity.TW_STRING);
					}

					@Override
					public void onCancel()
					{
						sb.activity.sharingComplete();
					}
				});
				tdialog.show();
				sb.dialog.dismiss();
			}
			catch (UnsupportedEncodingException e) { sb.activity.sharingError(); }
		}
	};

	/**
	 * Static, so ShareableActivity.loginTwitter can call it without an instance; success is
	 * reported only as LoginListener.SUCCESS, while errors come back as "err:" plus the error
	 * text.
	 */
	public static void login(final ShareableActivity a, final LoginListener ll)
	{
		FbDialog tdialog = new FbDialog(a, TWITTER_LOGIN_URL, new Facebook.DialogListener()
		{
			@Override
			public void onFacebookError(FacebookError e)
			{
				ll.done("err:"+e);
			}

			@Override
			public void onError(DialogError e)
			{
				ll.done("err:"+e);
			}

			@Override
			public void onComplete(Bundle values)
			{
				ll.done(LoginListener.SUCCESS);
			}

			@Override
			public void onCancel()
			{
				ll.done("canceled");
			}
		});
		tdialog.show();
	}

	@Override
	protected View.OnClickListener getListener() { return listener; }

	@Override
	protected String getButtonText() { return "Twitter"; }

	@Override
	protected String getTableName() { return "twitter"; }

	@Override
	protected void share(ShareableActivity a)
	throws TwitterException
	{
		// Sharing is done through the tweet dialog opened by the click listener
	}

	/**
	 * The WebView is never added to a layout; it only loads the page. The listener gets "Page
	 * Finished" or "Page Error", never SUCCESS, and the progress dialog is dismissed in either
	 * case.
	 */
	@Override
	protected void logout(final ShareableActivity sa, final LoginListener ll)
	{
		final ProgressDialog loading = new ProgressDialog(sa);
		loading.setMessage("Loading...");
		loading.show();
		WebView wv = new WebView(sa);
		// DOM storage and JavaScript are enabled before loading so the page's scripts can run.
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient()
		{
	    	@Override
	    	public void onPageFinished(WebView view, String url)
	    	{
	    		super.onPageFinished(view, url);
	    		loading.dismiss();
	    		ll.done("Page Finished");
	    	}
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    	{
	    		super.onReceivedError(view, errorCode, description, failingUrl);
	    		loading.dismiss();
	    		ll.done("Page Error");
	    	}
		});
		wv.loadUrl("https://mobile.twitter.com/signup");
	}
}
