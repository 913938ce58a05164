/*
 * Base activity that apps extend to offer sharing: subclasses supply credentials, share texts and
 * sharingComplete, and call share to open the SharingDialog. It keeps one lazily built Facebook
 * object seeded from the stored token, refreshes it on resume and passes it authorisation results.
 * It also gives handlers the toast and completion callbacks they report to. A UI-thread Handler
 * made in onCreate posts toasts from any thread.
 */
package com.dorromex.android.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Meant to be extended by the Activity that will be doing the sharing.
 * Will require Facebook Credentials.
 * 
 * - Will need to provide a layout for the activity (onCreate).
 * - When the shareable button is clicked, call "share" method.
 * 
 */
public abstract class ShareableActivity extends Activity
{
	protected static final String EXTRA_FOR_SUCCESS = "success_extra";

	protected static final String SMS_STRING	= "sms";
	protected static final String TW_STRING		= "twitter";
	protected static final String FB_STRING		= "facebook";
	protected static final String EM_STRING		= "email";

	/**
	 * Built on first need by getFacebook; onResume and onActivityResult skip Facebook work while
	 * it is null.
	 */
	private Facebook fbook = null;
	private Handler handler = null;

	private Facebook getFacebook()
	{
		if(fbook==null)
		{
			fbook = new Facebook(getFacebookAppId());
			updateFacebookData();
		}
		return fbook;
	}

	private void updateFacebookData()
	{
		// The row is the token then the expiry string, as FacebookHandler.update writes it.
		String[] data = SocialHandler.queryDB(this, "facebook");
		if(data!=null && data.length==2)
		{
			fbook.setAccessToken(data[0]);
			fbook.setAccessExpires(Long.valueOf(data[1]));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// handler is set only once this runnable runs, and toast relies on it.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				handler = new Handler();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(fbook!=null)
		{
			// Reloads the stored token if the in-memory session has lapsed, then asks the SDK to
			// extend it; a successful extension is saved back through FacebookHandler.update, and
			// failures are ignored.
			if(!fbook.isSessionValid()) updateFacebookData();
			fbook.extendAccessTokenIfNeeded(this, new Facebook.ServiceListener()
			{
				@Override
				public void onFacebookError(FacebookError e) { }

				@Override
				public void onError(Error e) { }

				@Override
				public void onComplete(Bundle values)
				{
					new FacebookHandler(fbook).update(ShareableActivity.this);
				}
			});
		}
	}

	/**
	 * Passing null hides the Facebook button, so a Facebook object is built only when it is asked
	 * for.
	 */
	public void share(boolean facebook, boolean twitter, boolean sms, boolean email)
	{
		if(facebook)
			SharingDialog.show(this, getFacebook(), twitter, sms, email);
		else
			SharingDialog.show(this, null, twitter, sms, email);
	}

	/**
	 * Each flag runs its handler's logout on its own; only the basic Twitter logout calls ll.
	 */
	public void logout(boolean facebook, boolean twitterBasic, boolean twitterNative, SocialHandler.LoginListener ll)
	{
		if(facebook)
			new FacebookHandler(getFacebook()).logout(this, ll);

		if(twitterBasic)
			new BasicTwitterHandler().logout(this, ll);

		if(twitterNative)
			new NativeTwitterHandler(getTwitterConsumerKey(), getTwitterConsumerSecret()).logout(this, ll);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the SDK's authorisation activity so a pending authorize call can
		// complete.
		if(fbook!=null) fbook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Both this and sharingSuccess end with sharingComplete, so a subclass sees completion however
	 * a share ends.
	 */
	public void sharingError()
	{
		toast("There has been an error sharing, please try again later.");
		sharingComplete();
	}

	/**
	 * shareType is not used here; SMS and email pass false, so no toast shows for them.
	 */
	public void sharingSuccess(boolean showMsg, String shareType)
	{
		if(showMsg) toast("Sharing complete!");
		sharingComplete();
	}

	private void toast(final String msg)
	{
		// Posted to the UI-thread handler because callers, such as NativeTwitterHandler's worker
		// thread, may be off the UI thread.
		handler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(ShareableActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	public boolean isLoggedIntoFacebook()
	{
		return getFacebook().isSessionValid();
	}

	public void loginFacebook(SocialHandler.LoginListener ll)
	{
		new FacebookHandler(getFacebook()).login(this, ll);
	}

	public void loginTwitter(SocialHandler.LoginListener ll)
	{
		BasicTwitterHandler.login(this, ll);
	}

	/**
	 * Checks the WebView cookie store for twitter.com session flags set by the web login;
	 * CookieSyncManager is created first, as the cookie manager needs it on older Android
	 * versions.
	 */
	public boolean isLoggedIntoTwitter()
	{
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		String cookie = cm.getCookie("twitter.com");
		return cookie!=null &&
				(cookie.contains("auth_token_session=true") || cookie.contains("secure_session=true"));
	}

	abstract public String getFacebookAppId();
	abstract public String getTwitterConsumerKey();
	abstract public String getTwitterConsumerSecret();

	abstract public void sharingComplete();

	abstract public FacebookDetails getFacebookDets();

	abstract public String getSMSText();
	abstract public String getTwitterText();
	abstract public EmailDetails getEmailDets();

}
