/*
 * A modal browser opened from the favorites list. Naming FavoritesActivity as the parent makes
 * ModalBrowserActivity disable the footer's favorites button and return to that list on leaving.
 * Star and share visibility come from integer resources.
 */
package com.garrelor.android.momplus.activities.browsers;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.lists.FavoritesActivity;

public class FavoritesBrowserActivity extends ModalBrowserActivity {

    @Override
    protected Class<?> getParentClass() {
        return FavoritesActivity.class;
    }

    @Override
    protected int getStarVisibility() {
        return getVisibility(R.integer.fave_browser_star_visibility);
    }

    @Override
    protected int getShareVisibility() {
        return getVisibility(R.integer.fave_browser_share_visibility);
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
