/*
 * A configurable in-app web browser built on AbstractBrowserActivity. The static starters put the
 * URL into the intent data and three extras, and onCreate reads those extras before handing
 * control to the superclass. The overridden getters then supply the superclass with the initial
 * URL, the header view, the web view client and the toolbar icons. syncCookie writes one
 * app-identification cookie for two fixed site paths. The web view client hands links marked
 * openWithExternalBrowser=true to an outside viewer. The optional title bar offers a close button
 * that returns RESULT_OK and a share button that sends the current URL as plain text.
 */
package com.garrelor.android.momplus.activities.browsers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorromex.android.browser.AbstractBrowserActivity;
import com.dorromex.android.browser.DorromexWebViewClient;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.views.ICallback;
import com.garrelor.android.momplus.views.TitleBarView;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends AbstractBrowserActivity {

    /**
     * Intent extra keys shared by the starters and onCreate. If a key is renamed on one side only,
     * the value silently falls back to the defaults in onCreate.
     */
    private static final String HIDE_HEADER_EXTRA	= "hideHeader";
    private static final String FROM_SCAN_EXTRA		= "fromScan";
    private static final String LEFT_IMAGE_RES_ID	= "left_image_id";
 
    public static final String TAG = BrowserActivity.class.getSimpleName();

    private TitleBarView titleBarView;
    private boolean hideHeader;
    private boolean fromScan;
    /**
     * Drawable resource shown on the left of the title bar; it is R.drawable.icon when the extra
     * is absent.
     */
    private int leftImageResId;
    

    /**
     * Uri.parse does not validate its input, so a malformed url still starts the activity.
     * getInitialUrl later reads it back as the intent's data string.
     */
    public static final void startBrowser(Context ctx, String url, boolean fromScan, boolean hideHeader, int leftImageResId) {
        Intent intent = new Intent(ctx, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(FROM_SCAN_EXTRA, fromScan);
        intent.putExtra(HIDE_HEADER_EXTRA, hideHeader);
        intent.putExtra(LEFT_IMAGE_RES_ID, leftImageResId);
        ctx.startActivity(intent);
    }

    /**
     * Same extras as startBrowser, but the activity is started for a result so the caller receives
     * reqCode back. The title bar's close button is what sets RESULT_OK.
     */
    public static final void startBrowserForResult(Activity ctx, String url, boolean fromScan, boolean hideHeader, int reqCode, int leftImageResId) {
        Intent intent = new Intent(ctx, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(FROM_SCAN_EXTRA, fromScan);
        intent.putExtra(HIDE_HEADER_EXTRA, hideHeader);
        intent.putExtra(LEFT_IMAGE_RES_ID, leftImageResId);
        ctx.startActivityForResult(intent, reqCode);
    }

    /**
     * Convenience overload: not from a scan, and the header shown.
     */
    public static final void startBrowser(Context ctx, String url, int leftImageResId) {
        startBrowser(ctx, url, false, false, leftImageResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so hideHeader and leftImageResId already hold
        // their intent values if the superclass asks for the header view while it is being
        // created.
        final Intent intent = getIntent();
        if (intent != null) {
            fromScan = intent.getBooleanExtra(FROM_SCAN_EXTRA, false);
            hideHeader = intent.getBooleanExtra(HIDE_HEADER_EXTRA, false);
            leftImageResId = intent.getIntExtra(LEFT_IMAGE_RES_ID, R.drawable.icon);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void syncCookie()  {
        try{

            // createInstance has to run before getInstance can be used. sync then pushes pending
            // cookies, and startSync resumes periodic syncing.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();

            // The app label, version name, version code and the device's ANDROID_ID become the
            // four fields of the cookie value. If any of these lookups throws, the empty catch
            // below ends the method and no cookie is set.
            PackageManager pm = getPackageManager();
            String nmAppName = pm.getApplicationLabel(getApplicationInfo()).toString();
            String nmAppMajorVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
            int nmAppBuildNo = pm.getPackageInfo(getPackageName(), 0).versionCode;
            String nmSubNo = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Builds a single quoted cookie value, e.g.
            // DorromexApp="nmAppName=App;nmAppMajorVersion=1.2;nmAppBuildNo=34;nmSubNo=..." from
            // the label, version name, version code and device id.
            String cookieString = String.format("DorromexApp=\"nmAppName=%s;nmAppMajorVersion=%s;" +
                    "nmAppBuildNo=%d;nmSubNo=%s\"",
                    nmAppName, nmAppMajorVersion, nmAppBuildNo, nmSubNo);

            Log.e("Cookie Utils", "new cookie = " +cookieString);
            // The same cookie string is set for two site paths, and a sync follows each write.
            CookieManager.getInstance().setCookie("http://microsite.example/nep/microsite/site-a/tabs/", cookieString);
            CookieSyncManager.getInstance().sync();

            CookieManager.getInstance().setCookie("http://microsite.example/nep/microsite/site-b/tabs/", cookieString);
            CookieSyncManager.getInstance().sync();


        } catch(Exception e){
        }
    }

    @Override
    public boolean shouldAllowZoom() {
        // Zoom is always permitted for pages in this browser.
        return true;
    }

    /**
     * Show errors in the log
     * @param error The error to print
     */
    @Override
    public void error(String error) {
        Log.e(TAG, error);
    }
    
	@Override
	protected WebViewClient getWebViewClient() {
		return new DorromexWebViewClient(this) {
	        private Map<String, Long> startTime = new HashMap<String, Long>();
	           @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) 
	         {
	        	boolean override = false;
	           // This is a plain substring test, so the marker can appear anywhere in the URL.
	           // Matching links go to whatever app handles ACTION_VIEW, and returning true stops
	           // the web view from loading them itself.
	           if (url.indexOf("openWithExternalBrowser=true") != -1)
	           {
	        	   Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					BrowserActivity.this.startActivity(myIntent);
					override = true;
					
	           }
	           else
	        	   override = super.shouldOverrideUrlLoading(view, url);
	           return override;
	         }
	        @Override
	        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
	        	startTime.put(url, Long.valueOf(System.currentTimeMillis()));
	            super.onPageStarted(view, url, favicon);
	        }
		
		};
	}


    /**
     * Returns a drawable of a back arrow.
     *
     * @return The arrow drawable
     */
    @Override
    public Drawable getBackDrawableIcon() {
        return getResources().getDrawable(R.drawable.browser_menu_back);
    }

    /**
     * Returns a drawable to represent a forward arrow.
     *
     * @return The arrow drawable
     */
    @Override
    public Drawable getFwdDrawableIcon() {
        return getResources().getDrawable(R.drawable.browser_menu_forward);
    }

    /**
     * Returns a drawable to represent a reload circle.
     *
     * @return The reload drawable
     */
    @Override
    public Drawable getReloadDrawableIcon() {
        return getResources().getDrawable(R.drawable.browser_menu_refresh);
    }

    /**
     * Returns a drawable to represent a stop button; none is used here.
     *
     * @return Always null
     */
    @Override
    public Drawable getStopDrawableIcon() {
        return null;
    }

    /**
     * Returns the url which we are trying to access
     *
     * @return The url string requested
     */
    @Override
    public String getInitialUrl() {
        // Returns the data string set by the starters, or null if the intent carried no data.
        return this.getIntent().getDataString();
    }

    /**
     * Called when a page has finished loading.
     */
    @Override
    public void loadingComplete() {
        
    }
    /**
     * Returns the view with buttons that should be displayed above the web pages,
     * or null when the header is hidden.
     *
     * @return The view you want to display
     */
    @Override
    public View getHeaderView() {
        // When hideHeader is true no bar is built here, and null is returned unless an earlier
        // call already created one.
        if (!hideHeader) {
            titleBarView = new TitleBarView(this, new ICallback() {
                @Override
                public void call(Object o) {
                    // The first callback is the close action: RESULT_OK reaches callers of
                    // startBrowserForResult before the activity finishes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, new ICallback() {
                    @Override
                    public void call(Object o) {
                        // The second callback shares the web view's current URL (wv, from the
                        // superclass) as plain text through a chooser.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this out");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, wv.getUrl());
                        startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));
                    }
                });
        }

        if (titleBarView != null) {
            // The left image comes from the intent extra, and the share icon is always shown on
            // the right.
            titleBarView.setLeftImage(leftImageResId);
            titleBarView.setRightImage(R.drawable.ic_action_share);
            titleBarView.showRightImage();
        }
        return titleBarView;
    }

    /**
     * Returns the view that should be displayed below the web pages; none is used here.
     *
     * @return Always null
     */
    @Override
    public View getFooterView() {
        return null;
    }
    
    @Override
    public String getShareHeaderText() {
        return null;
    }

    @Override
    public String getShareBodyText() {
        return null;
    }

    @Override
    public boolean isSharingEnabled(){
        // The superclass's own sharing is off and both share texts are null. Sharing from this
        // screen goes only through the header's share callback.
        return false;
    }
    
}
