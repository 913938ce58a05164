package com.dorromex.android.browser;

/**
 * Object that the pages reach as "dorromex" from JavaScript (see WebTools.setupWebView)
 */
public class CustomJavaScriptInterface {

    /**
     * Calling activity
     */
    private AbstractBrowserActivity activity;

    /**
     * Constructor
     * @param a Calling activity
     */
    protected CustomJavaScriptInterface(AbstractBrowserActivity a) {
        activity = a;
    }
}
