package com.dorromex.android.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.lang.reflect.Field;

/**
 * ChromeClient for the webview managing some actions like uploading media, dealing with custom views and others
 */
public class DorromexWebChromeClient extends WebChromeClient {

    /**
     * Reference to the calling activity
     */
    private AbstractBrowserActivity activity = null;

    /**
     * WebView reference
     */
    private WebView webView = null;

    /**
     * Custom view to simulate fullscreen
     */
    private FrameLayout customView = null;

    /**
     * Callback for the custom view
     */
    private WebChromeClient.CustomViewCallback viewCallback = null;

    /**
     * The request code used for the upload mechanism
     */
    private int mUploadRequestCode;

    /**
     * Normal device orientation
     */
    private int normalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Flag saying if the current screen is already being displayed in fullscreen mode
     */
    private boolean fullscreen = false;

    /**
     * Message for not being able to upload a file
     */
    private static final String UPLOAD_NOT_CONFIGURED = "File upload not configured.";

    /**
     * Constructor
     * @param act Calling activity
     * @param wv Related WebView
     */
    protected DorromexWebChromeClient(AbstractBrowserActivity act, WebView wv) {
        // The activity and WebView are not null-checked here; every later call assumes both are
        // set.
        activity = act;
        webView = wv;
        
        // Captured once, so hiding a custom view always restores the orientation the activity had
        // when this client was built.
        normalScreenOrientation = activity.getRequestedOrientation();
        // True if the window was already fullscreen at construction. Show and hide then leave
        // FLAG_FULLSCREEN alone, so they never clear a flag they did not set.
        fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Sets the request code to be used with the uploader
     * @param reqCode New request code value
     */
    public void setUploadRequestCode(int reqCode) {
        // Used as the startActivityForResult code for uploads. It stays 0 if never set.
        mUploadRequestCode = reqCode;
    }

    /**
     * Shows a custom view requiring a different screen orientation, running it on the UI thread
     */
    @Override
    public void onShowCustomView(final View view, int requestedOrientation, final WebChromeClient.CustomViewCallback callback) {
        // The requestedOrientation argument is ignored. The two-argument overload always forces
        // landscape, and this hops to the UI thread because it touches views and the window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowCustomView(view, callback);
            }
        });
    }

    /**
     * Shows a custom view
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Window window = activity.getWindow();
        // If the view holds a VideoView with a readable URI, the activity plays it and no overlay
        // is built.
        Uri videoUri = getVideoUri(view);

        if (videoUri != null) {
            activity.playVideo(videoUri.toString());
        }
        else {
            if (customView == null) {
                // This cast assumes the decor view is a FrameLayout. The overlay is created once
                // and reused by later calls.
                FrameLayout topFrame = (FrameLayout) window.getDecorView();

                customView = new FrameLayout(activity);
                customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customView.setBackgroundColor(Color.BLACK);

                topFrame.addView(customView);
            }
            else if (isCustomViewShown()) {
                // Hiding first notifies and clears the previous callback and removes the old
                // child, so only one custom view is ever hosted.
                onHideCustomView();
            }

            customView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            customView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);

            webView.setVisibility(View.VISIBLE);
            for (int i = 0; i < webView.getChildCount(); i++)
                webView.getChildAt(i).setVisibility(View.VISIBLE);
            
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (!fullscreen)
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Stored even on the video-URI path, so the next onHideCustomView still reports it hidden.
        viewCallback = callback;
    }

    /**
     * Finds the video URI of a VideoView inside the given view hierarchy
     * @param v View to search
     * @return Video URI, or null if none was found
     */
    private static Uri getVideoUri(View v) {
        Uri u = null;

        if (v instanceof VideoView) {
            try {
                // Reads a private field by reflection. Any failure is swallowed and gives null,
                // which sends the caller to the overlay path.
                Field mUriField = VideoView.class.getDeclaredField("mUri");
                mUriField.setAccessible(true);
                u = (Uri) mUriField.get(v);
            }
            catch (Exception e) {

            }
        }
        else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                // Depth-first search that stops at the first VideoView with a non-null URI.
                u = getVideoUri(vg.getChildAt(i));
                if (u != null)
                    return u;
            }
        }

        return u;
    }

    /**
     * Flag saying if a custom view is currently being displayed
     * @return true if in a custom view
     */
    protected boolean isCustomViewShown() {
        // An overlay that is visible but has no children does not count as shown.
        return customView != null && customView.isShown() && customView.getChildCount() > 0;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return new ProgressBar(activity);
    }

    /**
     * When leaving a custom view state
     */
    @Override
    public void onHideCustomView() {
        if (customView != null) {
            customView.setVisibility(View.GONE);
            customView.removeAllViews();
        }

        if (viewCallback != null) {
            // The callback is cleared right after notifying, so repeated hides report it only
            // once.
            viewCallback.onCustomViewHidden();
            viewCallback = null;
        }

        if (activity != null) {
            activity.setRequestedOrientation(normalScreenOrientation);
            if (!fullscreen)
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reports on a file uploading
     * @param uri URI of the uploaded file
     */
    protected void reportUploadResult(Uri uri) {
        // Only one of the two callbacks is normally pending: the legacy one takes a single Uri,
        // the newer one an array. A null uri is passed to the newer callback as null, not an empty
        // array.
        if (activity.getUploadMsg() != null)
            activity.getUploadMsg().onReceiveValue(uri);
        if (activity.getFilePathCallback() != null)
            activity.getFilePathCallback().onReceiveValue(uri != null ? new Uri[] { uri } : null);
        // Both are cleared so each request is answered exactly once.
        activity.setUploadMsg(null);
        activity.setFilePathCallback(null);
    }

    /**
     * Default video poster
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    /**
     * Updates the title on the activity
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setPageTitle(title);
    }

    /**
     * Launches a file upload using older SDKs
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, null);
    }

    /**
     * Launches a file upload using older SDKs
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Not an override; acceptType and capture are ignored.
        openFileChooser(uploadMsg, acceptType, null);
    }

    /**
     * Launches a file upload using older SDKs
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileInput(uploadMsg, null);
    }

    /**
     * Launches a file upload
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true commits to calling filePathCallback later, from reportUploadResult or
        // from the next openFileInput.
        openFileInput(null, filePathCallback);
        return true;
    }

    /**
     * Launches a file upload
     */
    @SuppressWarnings("unchecked")
    protected void openFileInput(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback) {
        // Any request still pending is answered with null before being replaced, so WebView is
        // never left waiting on it.
        if (activity.getUploadMsg() != null)
            activity.getUploadMsg().onReceiveValue(null);

        activity.setUploadMsg(uploadMsg);

        if (activity.getFilePathCallback() != null)
            activity.getFilePathCallback().onReceiveValue(null);

        activity.setFilePathCallback(filePathCallback);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any file type is offered, whatever the page's accept attribute.
        i.setType("*/*");

        // The result reaches the activity's onActivityResult under mUploadRequestCode.
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), mUploadRequestCode);
    }
}
