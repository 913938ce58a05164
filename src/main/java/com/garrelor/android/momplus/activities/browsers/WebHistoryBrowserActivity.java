/*
 * Configures the modal browser opened from web history: its parent class is HistoryActivity, star
 * and share visibility come from integer resources, and sharing is turned off, so both share texts
 * are null.
 */
package com.garrelor.android.momplus.activities.browsers;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;

/**
 * Browser for web history.
 *
 */
public class WebHistoryBrowserActivity extends ModalBrowserActivity {

  @Override
  protected Class<?> getParentClass() {
    return HistoryActivity.class;
  }

  @Override
  protected int getStarVisibility() {
    return getVisibility(R.integer.hist_browser_star_visibility);
  }

  @Override
  protected int getShareVisibility() {
    return getVisibility(R.integer.hist_browser_share_visibility);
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
  public boolean isSharingEnabled() {
    return false;
  }
}
