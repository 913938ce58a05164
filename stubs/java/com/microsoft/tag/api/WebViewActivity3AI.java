package com.microsoft.tag.api;

import android.app.Activity;

/**
 * Stand-in for the tag reader library's web view screen, outside code that is not rebuilt here:
 * the app only checks whether it is the current screen, to close it.
 */
public class WebViewActivity3AI extends Activity {
}
