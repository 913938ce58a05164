/*
 * Shows the splash layout as a long, centered toast and records the splash in analytics. If the
 * network is up, it picks the startup tab from the tab bar layout and opens it after a short
 * delay. Without a network it reports the error and closes at once.
 */
package com.garrelor.android.momplus.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalia.sdk.LayarSDK;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Utils;
import com.garrelor.android.momplus.activities.base.BaseActivity;

public class SplashActivity extends BaseActivity {
	private View startupTab = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.splash, null);
        toast.setView(layout);
        toast.show();
        tracker.trackSplash(this);
        
        if (Utils.networkInfoConnected(this)) {
        	final View tabBar = inflater.inflate(R.layout.tabbar, null);
            final ViewGroup tabs = (ViewGroup)tabBar.findViewById(R.id.tabs);
            // Keeps the first child whose label equals the initial_tab string; if none matches,
            // the last child stays selected.
            for (int i = 0; i < tabs.getChildCount(); i++) {
            	startupTab = tabs.getChildAt(i);
            	CharSequence tabName = ((TextView)startupTab).getText();
            	if (getString(R.string.initial_tab).equals(tabName)) {
            		break;
            	}
            }
        	
			// Posted on the handler from BaseActivity, so the SDK starts 250 ms after onCreate,
			// ahead of the 1000 ms launch below.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LayarSDK.initialize(getApplicationContext(), "YOUR_LAYAR_CONSUMER_KEY","YOUR_LAYAR_CONSUMER_SECRET");
				}
			}, 250);
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	// Goes through tabClicked, so the startup tab's view id decides which screen
                	// opens; an id it does not handle opens nothing, but the splash still
                	// finishes.
                	launchFirstActivity();
                    overridePendingTransition(0, 0);
                	finish();
                }
            }, 1000);
		} else {
			Utils.networkError(this);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	private void launchFirstActivity() {
		tabClicked(startupTab);
	}

	/**
	 * Null, so launchBrowser must never be reached from this activity.
	 */
	@Override
	protected Class<?> getBrowserClass() {
		return null;
	}

	@Override
	public boolean allowDeletionFromLists() {
		return true;
	}

	@Override
	public void refreshList() {
	}

	@Override
	public String getNameForAnalytics() {
		return null;
	}
	
}
