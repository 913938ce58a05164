/*
 * Shares a feed post to Facebook with the SDK object passed in. On a button click it restores a
 * saved access token and expiry from the "facebook" table, then posts if the session is valid, or
 * runs login first. Login saves the new token before reporting. Results of the feed dialog go to
 * the activity's sharingSuccess, sharingError or sharingComplete.
 */
package com.dorromex.android.sharing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookHandler extends SocialHandler
{
	protected static final String TABLE_NAME = "facebook";

	private final View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			final SocialBundle bundle = (SocialBundle)v.getTag();
			bundle.dialog.dismiss();
			final ShareableActivity a = bundle.activity;

			// The stored row holds the token and its expiry as a decimal string; a missing table
			// gives null and the SDK's current session is kept.
			String[] data = queryDB(a);
			if(data!=null && data.length==2)
			{
				facebook.setAccessToken(data[0]);
				facebook.setAccessExpires(Long.valueOf(data[1]));
			}
			if(facebook.isSessionValid())
			{
				FacebookHandler.this.share(a);
			} else
			{
				FacebookHandler.this.login(a, new LoginListener()
				{
					@Override
					public void done(String message)
					{
						// Identity comparison works because login passes the LoginListener.SUCCESS
						// constant itself; any other message ends the flow without an error toast.
						if(message==LoginListener.SUCCESS)
							FacebookHandler.this.share(a);
						else
						{
							System.out.println("fb share err:"+message);
							a.sharingComplete();
						}
					}
				});
			}
		}
	};
	
	private Facebook facebook;

	protected FacebookHandler(Facebook f) { facebook = f; }
	
	/**
	 * On completion the token is saved first; the listener gets SUCCESS only if the session is
	 * then valid, and otherwise an error message.
	 */
	public void login(final ShareableActivity a, final LoginListener ll)
	{
		facebook.authorize(a, new Facebook.DialogListener()
		{
			@Override
			public void onComplete(Bundle b)
			{
				FacebookHandler.this.update(a);
				ll.done(facebook.isSessionValid() ? LoginListener.SUCCESS : "Session invalid");
			}
			@Override
			public void onFacebookError(FacebookError e) { ll.done("Facebook error:"+e); }
			@Override
			public void onError(DialogError e) { ll.done("Dialog error:"+e); }
			@Override
			public void onCancel() { ll.done("Dialog cancelled"); }
		});
	}

	/**
	 * Replaces the stored row with the SDK's current token and expiry; ShareableActivity also
	 * calls this after a token extension.
	 */
	protected void update(Activity a)
	{
		updateDB(a, facebook.getAccessToken(), Long.toString(facebook.getAccessExpires()));
	}

	@Override
	protected View.OnClickListener getListener() { return listener; }

	@Override
	protected String getButtonText() { return "Facebook"; }

	@Override
	protected String getTableName() { return TABLE_NAME; }

	@Override
	protected void share(final ShareableActivity a)
	{
		// Sized for the three feed fields taken from the activity's FacebookDetails.
		Bundle params = new Bundle(3);
		FacebookDetails d = a.getFacebookDets();
		params.putString("link", d.url);
		params.putString("name", d.name);
		params.putString("description", d.desc);
		facebook.dialog(a, "feed", params, new Facebook.DialogListener()
		{
			@Override
			public void onFacebookError(FacebookError e)
			{
				a.sharingError();
			}

			@Override
			public void onError(DialogError e)
			{
				a.sharingError();
			}

			@Override
			public void onComplete(Bundle values)
			{
				// An empty result bundle (nothing posted) gets no success call, only sharingComplete.
				if(values.size()>0)
					a.sharingSuccess(true, ShareableActivity.FB_STRING);
				else
					a.sharingComplete();
			}

			@Override
			public void onCancel()
			{
				a.sharingComplete();
			}
		});
	}

	/**
	 * SDK logout failures are only printed, so the stored token is still dropped; the listener is
	 * not called.
	 */
	@Override
	protected void logout(ShareableActivity sa, LoginListener ll)
	{
		try { facebook.logout(sa); }
		catch (Exception e) { e.printStackTrace(); }

		dropTable(sa);
	}
}
