/*
 * Starts the scanner each time it resumes and then finishes at once. The base onResume runs first,
 * re-creating the scanner and tracking the scan title view, so startScanner finds a freshly
 * fetched scanner.
 */
package com.garrelor.android.momplus.activities.base;

import android.os.Bundle;

import com.garrelor.android.momplus.R;

public class StartScannerActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BaseMethods.startScanner(this);
        this.finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	protected Class<?> getBrowserClass() {
		return null;
	}
	
	@Override
	public boolean allowDeletionFromLists() {
		return false;
	}

	@Override
	public void refreshList() {
		
	}
	
    @Override
	public String getNameForAnalytics() {
		return getString(R.string.scan_title);
	}
}
