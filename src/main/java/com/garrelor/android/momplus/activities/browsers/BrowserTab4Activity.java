/*
 * One tab of the full browser whose name comes from a string resource. FullBrowserActivity strips
 * that name to lowercase letters and digits to form the start-URL key, so editing the resource
 * text changes which URL loads. Star and share visibility come from integer resources.
 */
package com.garrelor.android.momplus.activities.browsers;

import com.garrelor.android.momplus.R;

public class BrowserTab4Activity extends FullBrowserActivity {

    @Override
    protected String getActivityName() {
        return getString(R.string.browser4_title);
    }


    @Override
    protected int getStarVisibility() {
        return getVisibility(R.integer.browser4_star_visibility);
    }

    @Override
    protected int getShareVisibility() {
        return getVisibility(R.integer.browser4_share_visibility);
    }

    @Override
    protected int getActiveButtonId() {
        // This tab's own button, disabled while the tab is showing.
        return R.id.browser4Button;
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
        return false;
    }

}
