/*
 * Posts a status through the twitter4j client with OAuth. A click runs on a worker thread: it
 * loads any saved token and secret and tries to post, and on any failure it rebuilds the client,
 * fetches a request-token authentication URL and, through the handler, shows it in a web dialog
 * whose completion posts again. share stores the client's current token in the "twitter" table
 * before each post, and logout rebuilds the client and drops that table.
 */
package com.dorromex.android.sharing;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbDialog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class NativeTwitterHandler extends SocialHandler
{
	private Twitter twitter;

	private String consumerKey		= null;
	private String consumerSecret	= null;

	private final View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(android.view.View v)
		{
			SocialBundle bundle = (SocialBundle)v.getTag();
			final Dialog d = bundle.dialog;
			final ShareableActivity a = bundle.activity;

			// Network calls block, so the whole attempt runs off the UI thread; dialogs are shown
			// through handler.post.
			new Thread()
			{
				public void run()
				{
					try
					{
						String[] savedData = queryDB(a);
						if(savedData!=null && savedData.length == 2)
						{
							twitter.setOAuthAccessToken(new AccessToken(savedData[0], savedData[1]));
						}
						share(a);
						d.dismiss();
					}
					catch (Exception twe) {
		
						// A fresh client clears the failed token before a new request token is
						// fetched.
						init();
		
						String authURL = null;
						// The user opens this authentication URL in the dialog to authorise the
						// app.
						try { authURL = twitter.getOAuthRequestToken("http://www.sharing-callback.example").getAuthenticationURL(); }
						catch (Exception e) { e.printStackTrace(); }
						final String URL = authURL;
						
						// Dialogs must be built on the UI thread, so this is posted to handler.
						handler.post(new Runnable()
						{
							public void run()
							{
								FbDialog fbd = new FbDialog(a, URL, new Facebook.DialogListener()
								{
									@Override
									public void onFacebookError(FacebookError e) { a.sharingError(); }
			
									@Override
									public void onError(DialogError e) { a.sharingError(); }
			
									@Override
									public void onComplete(Bundle values)
									{
										// After authorisation, share saves the new token and
										// posts, on a worker thread as it blocks; failures here
										// are only printed.
										new Thread()
										{
											public void run()
											{
												try { share(a); }
												catch (Exception eb) { eb.printStackTrace(); }
											}
										}.start();
									}
			
									@Override
									public void onCancel() { }
								});
								fbd.show();
								d.dismiss();
							}
						});
					}
				}
			}.start();
		}
	};

	/**
	 * The keys are kept so init can rebuild the client later.
	 */
	protected NativeTwitterHandler(String consumerKey, String consumerSecret)
	{
		this.consumerKey	= consumerKey;
		this.consumerSecret = consumerSecret;
		init();
	}

	/**
	 * Replaces the client, dropping any token set on the old one; debug logging is off.
	 */
	private void init()
	{
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(false)
		.setOAuthConsumerKey(consumerKey)
		.setOAuthConsumerSecret(consumerSecret);

		twitter = new TwitterFactory(cb.build()).getInstance();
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
		// The client's token is written to the table before posting, so a token gained through the
		// auth dialog is saved for the next click.
		AccessToken at = twitter.getOAuthAccessToken();
		String tok = at.getToken();
		String secret = at.getTokenSecret();
		updateDB(a, tok, secret);
		twitter.setOAuthAccessToken(at);

		// Throws TwitterException on failure, which the click listener treats as needing
		// authorisation.
		twitter.updateStatus(a.getTwitterText());

		a.sharingSuccess(true, ShareableActivity.TW_STRING);
	}

	@Override
	protected void logout(ShareableActivity sa, LoginListener ll)
	{
		// Drops the in-memory client and its token, and the stored token.
		init();
		dropTable(sa);
	}
}
