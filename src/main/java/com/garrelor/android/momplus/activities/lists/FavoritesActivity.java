/*
 * Shows saved favorites in one list, with data from DatabaseAccess.getFavorites, rows built by
 * ListAdapter, and entries opened in FavoritesBrowserActivity. onCreate sets up the layout and
 * adapter once. refreshList later hands the adapter a freshly loaded list and switches between the
 * list and the empty-state text. Deletion from lists is allowed here, so ListAdapter shows a
 * delete button on each row.
 */
package com.garrelor.android.momplus.activities.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.BaseActivity;
import com.garrelor.android.momplus.activities.browsers.FavoritesBrowserActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.ListAdapter;

/**
 * Displays a list of favorites.
 *
 */
public class FavoritesActivity extends BaseActivity {
  private ListView lv;
  private View noFaveText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.favorites);

    // find elements
    findViewById(R.id.favoritesButton).setEnabled(false);

    lv = (ListView)findViewById(R.id.favoriteList);
    noFaveText = findViewById(R.id.noFaveText);
    ((TextView)findViewById(R.id.titleView)).setText(R.string.fave_title);

    // The adapter holds the list object returned here, so later refreshes must go through
    // updateStores to show new data.
    initList(lv, new ListAdapter(DatabaseAccess.getFavorites(this), this));
  }

  @Override
  public void refreshList() {
    ListAdapter la = (ListAdapter) lv.getAdapter();
    la.updateStores(DatabaseAccess.getFavorites(this));

    // An empty result hides the list and shows the no-favorites text. onCreate does not make this
    // check, so the text's starting visibility comes from the layout.
    if (la.getCount() == 0) {
      noFaveText.setVisibility(View.VISIBLE);
      lv.setVisibility(View.GONE);
    } else {
      noFaveText.setVisibility(View.GONE);
      lv.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected Class<?> getBrowserClass() {
    return FavoritesBrowserActivity.class;
  }

  @Override
  public boolean allowDeletionFromLists() {
    return true;
  }

  @Override
  public String getNameForAnalytics() {
    return getString(R.string.fave_title);
  }
}
