/*
 * Shared base for the tab browsers. onCreate builds a TitleBar and a BottomBar, applies the
 * subclass's star and share visibility, and derives a key from the activity name that
 * getFormattedUrl turns into the start URL. After super.onCreate it disables the active tab's
 * button. The first page to finish loading becomes homeUrl; after that, the up control is enabled
 * only on other pages, and goToParent reloads homeUrl. On every resume and page load, the star
 * shows whether the current URL is in the stored favorites.
 */
package com.garrelor.android.momplus.activities.browsers;

import android.os.Bundle;
import android.view.View;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.CoreBrowserActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.garrelor.android.momplus.views.BottomBar;
import com.garrelor.android.momplus.views.TitleBar;

/**
 * Parent class for the tab activities. Just implements the more generic
 * TitleBar callback methods.
 */
public abstract class FullBrowserActivity extends CoreBrowserActivity implements TitleBar.Callbacks{

	private TitleBar titleBar;
	private View  footer;
	/**
	 * Null until the first page finishes loading, then set once from that load and not changed
	 * afterwards.
	 */
	private String homeUrl = null;
	private String key = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String activityName = getActivityName();
		titleBar = new TitleBar(this);
		titleBar.setCallbackMethods(this);
		titleBar.findViewById(R.id.extrasButton).setVisibility(getShareVisibility());
        titleBar.findViewById(R.id.starButton).setVisibility(getStarVisibility());
        footer = new BottomBar(this);

		// The header, footer and key are prepared before super.onCreate so they are ready whenever
		// the superclass asks for them. The active button is looked up only afterwards, once the
		// content view exists.
		key = getKeyString(activityName);
		super.onCreate(savedInstanceState);

        int id = getActiveButtonId();
        // -1 means no tab button is disabled.
        if (id != -1) {
            findViewById(id).setEnabled(false);
        }
	}

    protected abstract String getActivityName();
	
	protected abstract int getStarVisibility();
    protected abstract int getShareVisibility();
	protected abstract int getActiveButtonId();
	
	private static final String getKeyString(final String activityName) {
		// For example, "My Tab 2" becomes "mytab2". Locale.ROOT keeps the lowercasing the same in
		// every device language, and any character outside a-z and 0-9, including accented
		// letters, is dropped.
		return activityName.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final boolean isStarred = Store.listContains(DatabaseAccess.getFavorites(this), this.getCurrentUrl());
		titleBar.setStarred(isStarred);
	}

	@Override
	public String getInitialUrl() {
		return getFormattedUrl(key);
	}
	
	@Override
	public View getHeaderView() {
		return titleBar;
	}

	@Override
	public View getFooterView() {
		return footer;
	}

	@Override
	public void loadingComplete() {
		super.loadingComplete();
		final String curUrl = getCurrentUrl();
		titleBar.setStarred(Store.listContains(DatabaseAccess.getFavorites(this), curUrl));
		boolean enabled = false;
		if (homeUrl == null) {
		    homeUrl = curUrl;
		} else {
		    // Example: the first load of A sets homeUrl=A with up disabled; loading B enables up;
		    // coming back to A disables it again.
		    enabled = !homeUrl.equals(curUrl);
		}
		titleBar.setUpEnabled(enabled);
	}
	
	@Override
	public void setPageTitle(String pageTitle) {
		super.setPageTitle(pageTitle);
		titleBar.setTitle(pageTitle);
	}

	// Callbacks
	@Override
	public void backClicked() {
		back();
	}
	@Override
	public void fwdClicked() {
		forward();
	}
	@Override
	public void starClicked() {
		// The toggle follows the bar's current star state rather than a fresh favorites lookup.
		if (titleBar.isStarred()) {
			removeFavorite();
			titleBar.setStarred(false);
		} else {
			storeFavorite();
			titleBar.setStarred(true);
		}
	}
	@Override
	public void extraClicked() {
		shareCurrentPage();
	}
	@Override
	public void goToParent() {
	    // If no page has finished loading yet, this falls back to the start URL.
	    if (null != homeUrl) {
	        loadUrl(homeUrl);
	    } else {
	        loadUrl(getInitialUrl());
	    }
	}

    @Override
    public String getNameForAnalytics() {
        return getActivityName();
    }

}
