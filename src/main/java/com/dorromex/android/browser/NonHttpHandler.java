package com.dorromex.android.browser;

import android.content.ActivityNotFoundException;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * DownloadListener for the current WebView to manage non http(s) URLs
 */
public class NonHttpHandler implements DownloadListener {

    /**
     * WebView reference
     */
    private WebView myWebView;

    /**
     * Calling activity
     */
    private AbstractBrowserActivity activity;

    /**
     * Constructor
     * @param wv Related WebView
     * @param a Calling activity
     */
    protected NonHttpHandler(WebView wv, AbstractBrowserActivity a) {
        myWebView = wv;
        activity = a;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Play videos internally if applicable
        if (mimetype.startsWith("video"))
            activity.playVideo(url);
        else { // We throw default intents instead
            // First try the reported MIME type, then the bare URI, then fall back to a toast.
            boolean launched = false;

            try {
                activity.startActivity(WebTools.getDefaultIntent(url, mimetype));
                launched = true;
            }
            catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(WebTools.getDefaultIntent(url, null));
                    launched = true;
                }
                catch (ActivityNotFoundException e1) { }
            }

            if (!launched)
                Toast.makeText(activity, "Could not launch activity for: " + url, Toast.LENGTH_SHORT).show();
        }

        // As we hooked the default intent, in case we see a blank webview we just press back or close
        if (myWebView.getUrl() == null && myWebView.getOriginalUrl() == null) {
            // A download that opened in a fresh page leaves no URL behind. Go back if possible,
            // otherwise close rather than show a blank view.
            if (myWebView.canGoBack())
                myWebView.goBack();
            else
                activity.scheduleClose();
        }
    }
}
