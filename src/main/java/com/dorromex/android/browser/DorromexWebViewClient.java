package com.dorromex.android.browser;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * WebViewClient for the browser activities: keeps web pages in the WebView, hands other URLs
 * (mailto, tel, sms, market...) to the app that handles them and reports the loading state
 */
public class DorromexWebViewClient extends WebViewClient {

    /**
     * Calling activity
     */
    private AbstractBrowserActivity activity;

    /**
     * Constructor
     * @param a Calling activity
     */
    public DorromexWebViewClient(AbstractBrowserActivity a) {
        activity = a;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebTools.isWeb(url))
            return false;

        try {
            activity.startActivity(WebTools.getDefaultIntent(url, null));
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Could not launch activity for: " + url, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.setLoading(false);
        activity.loadingComplete();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.error(description);
    }
}
