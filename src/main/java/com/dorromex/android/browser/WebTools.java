package com.dorromex.android.browser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.StringTokenizer;

/**
 * Common methods shared by different WebView-based browser activities
 */
public class WebTools {

    /**
     * Cached default user agent used by the current app's WebView control
     */
    private static String USER_AGENT = null;

    /**
     * Message for the Loading dialog
     */
    private static final String LOADING_DIALOG_MESSAGE = "Loading...";

    /**
     * Checks if the a given URL is a regular web one
     * @param url URL to check
     * @return true if it is a web url
     */
    public static boolean isWeb(String url) {
        // Case-insensitive prefix check, so both http and https match.
        return url.toLowerCase().startsWith("http");
    }

    /**
     * Gets the default user agent used by the current app's WebView control
     * @param c Calling context
     * @return Default user agent for the WebView
     */
    public static String getUserAgent(Context c) {
        // Computed once per process from a throwaway WebView; the application context avoids
        // holding an activity.
        if (USER_AGENT == null)
            USER_AGENT = (new WebView(c.getApplicationContext())).getSettings().getUserAgentString();

        return USER_AGENT;
    }

    /**
     * Returns true if a given URL is email-related
     * @param url URL to check
     * @return true if it is an email
     */
    public static boolean isEmail(String url) {
        return url.toLowerCase().startsWith("mailto") || isSpecialEmail(url);
    }

    /**
     * Returns true if the given URL is an special (MATMSG) email link
     * @param url URL to check
     * @return true if it is an special email URL
     */
    public static boolean isSpecialEmail(String url) {
        return url.toLowerCase().startsWith("matmsg");
    }

    /**
     * Extracts the email target address from an email-related URL
     * @param url URL to check
     * @return Email target address
     */
    public static String extractEmailAddress(String url) {
        String s;

        if (isSpecialEmail(url)) {
            StringTokenizer st = new StringTokenizer(url, ";");
            s = st.nextElement().toString().substring(10);
        }
        else
            s = url.substring(7).split("\\?")[0];

        return s;
    }

    /**
     * Extracts the subject from an email-related URL
     * @param url URL to check
     * @return Email subject
     */
    public static String extractEmailSubject(String url) {
        String s;

        if (isSpecialEmail(url)) {
            StringTokenizer st = new StringTokenizer(url, ";");
            st.nextElement();

            // The second token starts with "SUB:" (4 characters); in the example above this gives
            // "Hi".
            s = st.nextToken().substring(4);
        }
        else
            s = "";

        return s;
    }

    /**
     * Extracts the email body from an email-related URL
     * @param url URL to check
     * @return Email body
     */
    public static String extractEmailBody(String url) {
        String s;

        if (isSpecialEmail(url)) {
            StringTokenizer st = new StringTokenizer(url, ";");
            st.nextElement();
            st.nextElement();

            // The third token starts with "BODY:" (5 characters); in the example above this gives
            // "x".
            s = st.nextToken().substring(5);
        }
        else
            s = "";

        return s;
    }

    /**
     * Checks if two given URLs are the same
     * @param url1 First URL to check
     * @param url2 Second URL to check
     * @return true if they are the same
     */
    public static boolean sameUrl(String url1, String url2) {
        // Two null URLs are not considered the same.
        return url1 != null && url2 != null ? url1.equals(url2) : false;
    }

    /**
     * Checks if a given URL is a phone number
     * @param url URL to check
     * @return true if it is a phone number
     */
    public static boolean isPhone(String url) {
        return url.toLowerCase().startsWith("tel");
    }

    /**
     * Checks if a given URL is a phone SMS
     * @param url URL to check
     * @return true if it is a phone SMS
     */
    public static boolean isSMS(String url) {
        // Matches sms, smsto, mms and mmsto prefixes.
        return url.toLowerCase().startsWith("sms") || url.toLowerCase().startsWith("mms");
    }

    /**
     * Gets a param from a URL
     * @param url URL to check
     * @param paramName Name of the param to extract
     * @return Param value
     */
    protected static String getParam(String url, String paramName) {
        // Matching on the leading '&' or '?' keeps "id" from matching inside "userid".
        int idx = url.indexOf("&" + paramName + "=");

        if (idx == -1)
            idx = url.indexOf("?" + paramName + "=");

        String s;
        if (idx != -1) {
            // Skips the separator, the name and the '='. For "a?x=1&y=2" and "y", idx is 5, so the
            // cut starts at 5+1+2=8 and gives "2".
            s = url.substring(paramName.length() + idx + 2);
            idx = s.indexOf('&');

            if (idx != -1)
                s = s.substring(0, idx);
        }
        else
            s = null;

        return s;
    }

    /**
     * Appends a param and its value to a URL
     * @param url URL to use
     * @param paramName Name of the parameter
     * @param paramVal Value of the parameter
     * @return New URL including the param at the proper place
     */
    public static String appendParam(String url, String paramName, String paramVal) {
        String pair = paramName + "=" + paramVal;

        // The value is appended as given. The separator depends only on whether a '?' already
        // appears.
        if (url.indexOf('?') == -1)
            url += "?" + pair;
        else
            url += "&" + pair;

        return url;
    }

    /**
     * Sets the default values for the current control
     * @param a Calling activity
     * @param wv WebView to be used
     * @param settings Related WebSettings instance
     * @param url Start url for the WebView control
     * @param allowZoom Flag saying if the WebView is allow to zoom in/out
     */
    @SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
    @SuppressWarnings("deprecation")
    protected static void setupWebView(final AbstractBrowserActivity a, final WebView wv, final WebSettings settings, final String url, final boolean allowZoom) {
        // These settings are applied on the calling thread. The view changes below are posted to
        // the UI thread.
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setNeedInitialFocus(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(false);

        settings.setLoadWithOverviewMode(allowZoom);
        settings.setUseWideViewPort(allowZoom);

        final WebViewClient client = a.getWebViewClient();
        final CustomJavaScriptInterface javaScriptInterface = new CustomJavaScriptInterface(a);

        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settings.setBuiltInZoomControls(allowZoom);
                settings.setSupportZoom(allowZoom);

                // The client is set before loadUrl so the first load already goes through it.
                wv.setWebViewClient(client);

                wv.setVerticalFadingEdgeEnabled(false);
                wv.setHorizontalFadingEdgeEnabled(false);
                wv.setFadingEdgeLength(0);
                wv.setVerticalScrollBarEnabled(false);

                // Exposed to page scripts as window.dorromex.
                wv.addJavascriptInterface(javaScriptInterface, "dorromex");

                if (url != null)
                    wv.loadUrl(url);
            }
        });
    }

    /**
     * Extract details for an SMS text message
     * @param url URL with the details
     * @return String array with: [phone number, message]
     */
    public static String[] extractSMSDetails(String url) {
        String[] details = new String[2];

        int colonIndex = url.indexOf(':');
        // Everything after the first ':' is the number, and an optional second ':' starts the
        // body. For example, "sms:123:hi" gives ["123", "hi"] and "sms:123" gives ["123", ""].
        String phone = url.substring(colonIndex + 1);

        colonIndex = phone.indexOf(':');
        String body = "";

        if (colonIndex != -1) {
            body = phone.substring(colonIndex + 1);
            phone = phone.substring(0, colonIndex);
        }

        details[0] = phone;
        details[1] = body;

        return details;
    }

    /**
     * Gets the default intent to open a given URL
     * @param url Url to open
     * @param mime MIME prefered
     * @return Intent to launch the generic app to open the URL
     */
    protected static Intent getDefaultIntent(String url, String mime) {
        final Uri u = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);

        // With no MIME type, Android infers the handler from the URI alone.
        if (mime == null)
            i.setData(u);
        else
            i.setDataAndType(u, mime);

        return i;
    }

    /**
     * Shows a loading dialog
     * @param source Dialog source
     * @return Progress dialog being shown
     */
    protected static ProgressDialog showLoadingDialog(Context source) {
        return ProgressDialog.show(source, null, LOADING_DIALOG_MESSAGE);
    }
}
