/*
 * Shares a page URL through the sharing base class. The URL arrives as the launching intent's
 * data, and each channel getter combines it with the two sharing strings. Once the base class
 * reports completion, the activity closes the next time its window regains focus. A relaunch from
 * recent apps is redirected to the splash screen.
 */
package com.garrelor.android.momplus.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorromex.android.sharing.EmailDetails;
import com.dorromex.android.sharing.FacebookDetails;
import com.dorromex.android.sharing.ShareableActivity;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Tracker;

public class SharingActivity extends ShareableActivity {
	private Tracker tracker;
	/**
	 * Set by sharingComplete and read in onWindowFocusChanged, so finishing waits until focus
	 * returns instead of happening at completion.
	 */
	boolean finish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new Tracker(this);
		// Sharing starts right away, and the getters below build its content from the intent data,
		// so the URL must be set before launch.
		share(true, true, false, true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		tracker.close();
	}
	
	@Override
	public String getFacebookAppId() {
		return getString(R.string.facebookAppId);
	}

	@Override
	public String getTwitterConsumerKey() {
		return getString(R.string.twitterConsumerKey);
	}

	@Override
	public String getTwitterConsumerSecret() {
		return getString(R.string.twitterConsumerSecret);
	}

	@Override
	public FacebookDetails getFacebookDets() {
		return new FacebookDetails(getIntent().getDataString(), getString(R.string.sharing_text1), getString(R.string.sharing_text2));
	}

	@Override
	public String getTwitterText() {
		return getString(R.string.sharing_text1) + " " + getString(R.string.sharing_text2) + " " + getIntent().getDataString();
	}

	@Override
	public EmailDetails getEmailDets() {
		// Email keeps the first text on its own and appends the URL to the second; for example,
		// texts A and B with URL U give (A, "B U").
		return new EmailDetails(getString(R.string.sharing_text1), getString(R.string.sharing_text2) + " " + getIntent().getDataString());
	}

	@Override
	public String getSMSText() {
		return getString(R.string.sharing_text1) + " " + getString(R.string.sharing_text2) + " " + getIntent().getDataString();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && finish) {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getters read the URL of the newest share
		// request, not the first one.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
			// Launched from recent apps: restart from the splash screen.
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}
	
	@Override
	public void sharingComplete() {
		finish = true;
	}
	
	@Override
	public void sharingSuccess(boolean newfeed, String sharingType) {
		super.sharingSuccess(newfeed, sharingType);
	}
	
	private static final String getSharingTypeForAnalytics(String type) {
		if ("twitter".equals(type)) {
			type = "twitter";
		} else if ("facebook".equals(type)) {
			type = "facebook";
		} else if ("email".equals(type)) {
			type = "email";
		}
		return type;
	}

}
