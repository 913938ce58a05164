/*
 * Base for browsers that sit on top of a list or scanner screen. onCreate builds a TitleBar with
 * up enabled, plus a BottomBar whose button for the parent screen is disabled. It also keeps the
 * intent's data string as the start URL before calling super.onCreate. Leaving, either by back
 * with no history left or by goToParent, starts the parent screen without animation, sets
 * RESET_URL_EXTRA, and finishes this one. The star tracks whether the current URL is a stored
 * favorite on resume and after each load, and onPause stops any page still loading.
 */
package com.garrelor.android.momplus.activities.browsers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.CoreBrowserActivity;
import com.garrelor.android.momplus.activities.lists.FavoritesActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.garrelor.android.momplus.views.BottomBar;
import com.garrelor.android.momplus.views.TitleBar;

/**
 * Base class for browser screens that return to a parent activity when
 * leaving the browser.
 */
public abstract class ModalBrowserActivity extends CoreBrowserActivity implements TitleBar.Callbacks {

	/**
	 * Boolean extra set to true on the intent that reopens the parent screen.
	 */
	public static final String RESET_URL_EXTRA = "reset_url";
	
	private String url = null;
	private TitleBar titleBar;
	private BottomBar footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		titleBar = new TitleBar(this);
        titleBar.findViewById(R.id.leftTitleButton).setEnabled(true);
		titleBar.findViewById(R.id.extrasButton).setVisibility(getShareVisibility());
        titleBar.findViewById(R.id.starButton).setVisibility(getStarVisibility());
		titleBar.setCallbackMethods(this);
		titleBar.setUpEnabled(true);
		footer = new BottomBar(this);
		final Class<?> parentClass = getParentClass();
		// Class objects are compared by identity. Any parent other than favorites or history, such
		// as the scanner, disables the scanner button.
		if (parentClass == FavoritesActivity.class) {
			footer.findViewById(R.id.favoritesButton).setEnabled(false);
		} else if (parentClass == HistoryActivity.class) {
			footer.findViewById(R.id.historyButton).setEnabled(false);
		} else {
			footer.findViewById(R.id.scannerButton).setEnabled(false);
		}
		// Captured before super.onCreate so that getInitialUrl returns it; it is null if the
		// intent carries no data.
		url = this.getIntent().getDataString();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final boolean isStarred = Store.listContains(DatabaseAccess.getFavorites(this), this.getCurrentUrl());
		titleBar.setStarred(isStarred);
	}
	
	@Override
	public void onBackPressed() {
		// When back() returns false, the parent screen is opened instead.
		if (!back()) {
			goToParent();
		}
	}
	
	@Override
    public void goToParent() {
        final Intent parent = Intents.getIntentWithoutAnimation(this, getParentClass());
        parent.putExtra(RESET_URL_EXTRA, true);
        // The parent intent also carries FLAG_ACTIVITY_MULTIPLE_TASK, and this activity finishes
        // after starting it so it is not left underneath.
        parent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(parent);
        finish();
    }
    protected abstract Class<?> getParentClass();

	protected abstract int getShareVisibility();

    protected abstract int getStarVisibility();

    @Override
	public String getInitialUrl() {
		return url;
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
		titleBar.setStarred(Store.listContains(DatabaseAccess.getFavorites(this), this.getCurrentUrl()));
	}
	
	@Override
	public void setPageTitle(final String pageTitle) {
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
		if (titleBar.isStarred()) {
			removeFavorite();
			titleBar.setStarred(false);
		} else {
			storeFavorite();
			titleBar.setStarred(true);
		}
	}

	@Override
    protected void onPause() {
        // Stopping here keeps a page from continuing to load while the activity is out of the
        // foreground.
        super.onPause();
        // 92 is the id of the browser's web view
        final View v = findViewById(WEBVIEW_ID);
        if (v != null) {
            ((WebView) v).stopLoading();
        }
    }

	@Override
	public void extraClicked() {
		shareCurrentPage();
	}

    @Override
    public String getNameForAnalytics() {
        // The tracker records this screen directly, so no analytics name is returned.
        tracker.trackBrowser(this);
        return null;
    }

}
