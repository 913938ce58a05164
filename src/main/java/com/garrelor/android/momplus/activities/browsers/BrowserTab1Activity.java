/*
 * One tab of the full browser. Its name "home" is turned by FullBrowserActivity into the key for
 * the start URL and is also used as the analytics name. Star and share visibility come from
 * integer resources, and browser1Button is disabled while this tab is open.
 */
package com.garrelor.android.momplus.activities.browsers;

import com.garrelor.android.momplus.R;

public class BrowserTab1Activity extends FullBrowserActivity {

    @Override
    protected String getActivityName() {
        return "home";
    }


    @Override
    protected int getStarVisibility() {
        return getVisibility(R.integer.browser1_star_visibility);
    }

    @Override
    protected int getShareVisibility() {
        return getVisibility(R.integer.browser1_share_visibility);
    }

    @Override
    protected int getActiveButtonId() {
        return R.id.browser1Button;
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
