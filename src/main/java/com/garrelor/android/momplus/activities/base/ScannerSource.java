/*
 * Lets BaseMethods drive scanning, analytics and transitions the same way for BaseActivity and
 * CoreBrowserActivity, which both implement it.
 */
package com.garrelor.android.momplus.activities.base;

import android.app.Activity;

import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.Tracker;

public interface ScannerSource {
    DorromexScanner getScanner();
    Activity getActivity();
    void initScanner();
    String getNameForAnalytics();
    void trackTabView();
    Tracker getTracker();
}
