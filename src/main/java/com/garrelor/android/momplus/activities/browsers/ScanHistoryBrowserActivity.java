/*
 * Scan browser opened from the scan history list. It returns to HistoryActivity through the modal
 * parent path instead of starting the scanner. It keeps its URL in the scanHistUrl static field
 * rather than scanBrowserUrl, and takes star and share visibility from its own integer resources.
 */
package com.garrelor.android.momplus.activities.browsers;

import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;

public class ScanHistoryBrowserActivity extends ScanBrowserActivity {

    @Override
    protected Class<?> getParentClass() {
        return HistoryActivity.class;
    }

    @Override
    protected boolean shouldLaunchScannerOnBack() {
        return false;
    }

    @Override
    protected void updateStaticUrl(final String url) {
        DorromexApplication.scanHistUrl = url;
    }

	@Override
	protected int getStarVisibility() {
		return getVisibility(R.integer.hist_browser_star_visibility);
	}

	@Override
	protected int getShareVisibility() {
		return getVisibility(R.integer.hist_browser_share_visibility);
	}
}
