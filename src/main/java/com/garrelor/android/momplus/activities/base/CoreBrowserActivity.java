/*
 * Base for the in-app browser screens, joining the browser base class to the same scanner and
 * analytics setup as the list activities through ScannerSource and BaseMethods. After each page
 * load it saves the page to history with a screenshot and tracks the page view. It can save or
 * remove favorites and hands the current URL to SharingActivity for sharing. It also sets an
 * identifying cookie for the app's web pages and supplies the browser's icons and zoom setting.
 */
package com.garrelor.android.momplus.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorromex.android.browser.AbstractBrowserActivity;
import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Tracker;
import com.garrelor.android.momplus.Utils;
import com.garrelor.android.momplus.activities.SharingActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.garrelor.android.momplus.viewTools.Screenshot;

public abstract class CoreBrowserActivity extends AbstractBrowserActivity implements ScannerSource {
    private DorromexScanner scanner = null;
    protected Tracker tracker = null;

    /**
     * Created with this activity as its source, so scan results resolve against this browser and
     * can finish it.
     */
    private DorromexScanner.ActionCodeListener scanListener = BaseMethods.newActionCodeListener(this);

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the tracker exists; it only re-creates the scanner and turns off the
        // transition animation, and neither step needs the tracker.
        BaseMethods.create(this);
        tracker = new Tracker(this);
    }

	@Override
	protected void syncCookie() {
		// Any failure while building or setting the cookie, such as missing package info, is
		// caught below and ignored, so the browser goes on without the cookie.
		try
		{
			// setup cookie stuff
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = getApplicationInfo(); 
			// The cookie carries the app label, version name, version code and the device's
			// Android ID, formatted into one quoted value.
			String appName = pm.getApplicationLabel(appInfo).toString();
			String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
			int buildno = pm.getPackageInfo(getPackageName(), 0).versionCode;
			String subno = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);						
			String cookieString=String.format("NellymoserApp=\"nmAppName=%s;nmAppMajorVersion=%s;nmAppBuildNo=%d;nmSubNo=%s\"",appName,versionName,buildno,subno);
			Log.e("Cookie Utils","new cookie = " + cookieString);	
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie("http://tabs.example/nep/microsite/app1/tabs/", cookieString);
			// Synced after each setCookie so that each path is flushed to cookie storage.
			CookieSyncManager.getInstance().sync();
			cookieManager.setCookie("http://tabs.example/nep/microsite/app2/tabs/", cookieString);
			CookieSyncManager.getInstance().sync();
		}catch(Exception ex)
		{

		}		
	}

    @Override
    protected void onStop() {
        super.onStop();
        tracker.close();
    }

    @Override
    public void trackTabView() {
        String analyticsName = this.getNameForAnalytics();
        if (analyticsName != null) {
            tracker.trackTabView(this, analyticsName);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseMethods.newIntent(this, intent);
    }

    @Override
    public boolean shouldAllowZoom() {
        return false;
    }

    @Override
    public void loadingComplete() {
        // storeHistory returns the stored URL, or null for file pages, and the page view is
        // tracked under that value.
        tracker.trackPageView(storeHistory());
    }

    @Override
    public void error(String message) {
        tracker.trackError(this, R.string.error_action_browser, getCurrentUrl() + " " + message);
    }

    public void initScanner() {
        this.scanner = BaseMethods.getScanner(scanListener, this);
    }

    @Override
    public void finish() {
        super.finish();
        BaseMethods.finish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMethods.resume(this);
    }

    public Activity getActivity() {
        return this;
    }

    public DorromexScanner getScanner() {
        return scanner;
    }

    private String storeHistory() {
        String url = getCurrentUrl();
        // Local file pages and a missing URL are neither stored nor given a screenshot.
        if(url == null || url.startsWith("file:")) {
            url = null; // no history for files
        } else {
            long time = System.currentTimeMillis();
            Screenshot screenshot = new Screenshot(Utils.convertUrlToFilename(url) + ".jpg", findViewById(WEBVIEW_ID));
            Store store = new Store(time, time, getPageTitle(), screenshot.getPath(this), url, null);
            DatabaseAccess.storeHistory(CoreBrowserActivity.this, store);
            // The record always gets the screenshot path, but the image is written only when
            // screenshots are enabled.
            if (Screenshot.enabled(this)) {
                screenshot.save(this);
            }
        }
        return url;
    }
    
    protected void storeFavorite() {
        String url = getCurrentUrl();
        if (url != null) {
            long time = System.currentTimeMillis();
            Screenshot screenshot = new Screenshot(Utils.convertUrlToFilename(url) + ".jpg", findViewById(WEBVIEW_ID));
            Store store = new Store(time, time, getPageTitle(), screenshot.getPath(this), url, null);
            DatabaseAccess.storeFavorite(this, store);
            if (Screenshot.enabled(this)) {
                screenshot.save(this);
            }
        }
    }
    
    protected String getFormattedUrl(String main) {
    	// The pattern gets appCampAlias as its first argument and main as its second.
    	return String.format(getString(R.string.browser_url_pattern), getString(R.string.appCampAlias), main);
    }
    
    protected void removeFavorite() {
        // Keyed by the current URL, the same value storeFavorite records.
        DatabaseAccess.removeFavorite(this, getCurrentUrl());
    }
    
    @Override
    protected void playVideo(String url) {
        startActivity(Intents.getVideoIntent(this, url));
    }
    
    @Override
    public Drawable getBackDrawableIcon() {
        return this.getResources().getDrawable(R.drawable.browser_menu_back);
    }
    
    @Override
    public Drawable getFwdDrawableIcon() {
        return this.getResources().getDrawable(R.drawable.browser_menu_forward);
    }
    
    @Override
    public Drawable getReloadDrawableIcon() {
        return this.getResources().getDrawable(R.drawable.browser_menu_refresh);
    }

    @Override
    public Drawable getStopDrawableIcon() {
        return this.getResources().getDrawable(R.drawable.browser_menu_stop);
    }
    
    public int getVisibility(int resId) {
        // Scales a resource integer to a View visibility constant: 0 gives VISIBLE, 1 gives
        // INVISIBLE (4) and 2 gives GONE (8).
        return this.getResources().getInteger(resId) * 4;
    }

    public void shareCurrentPage() {
        final String url = getCurrentUrl();
        if (url != null) {
            // The URL travels as intent data, which SharingActivity reads for every channel;
            // excluding it from recents fits that activity's redirect of launches from history.
            final Intent intent = Intents.getIntentWithoutAnimation(this, SharingActivity.class);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }
}
