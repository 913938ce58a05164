/*
 * Shows two history lists, visited web pages and scans, in one layout with a pair of buttons that
 * switch which list is visible. Both lists get ListAdapter instances filled from DatabaseAccess,
 * and refreshList reloads both no matter which one is showing. On creation and on each new intent
 * it reads a static scan history URL on DorromexApplication and, if it is set, starts the matching
 * browser intent. It can also start the scanner, or an SDK activity whose http and https actions
 * are sent to the in-app browser instead.
 */
package com.garrelor.android.momplus.activities.lists;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.BaseActivity;
import com.garrelor.android.momplus.activities.base.BaseMethods;
import com.garrelor.android.momplus.activities.browsers.BrowserActivity;
import com.garrelor.android.momplus.activities.browsers.WebHistoryBrowserActivity;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.ListAdapter;

/**
 * Displays scan and web history.
 *
 */
public class HistoryActivity extends BaseActivity {
  private ListView scanList = null;
  private ListView webList = null;
  private View scanBut = null;
  private View webBut = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs before setContentView and touches no views, so the browser can be started before
    // this activity's own layout exists.
    checkForBrowser();
    setContentView(R.layout.picker);

    findViewById(R.id.historyButton).setEnabled(false);
    ((TextView)findViewById(R.id.titleView)).setText(R.string.hist_title);
    webBut = findViewById(R.id.webHistButton);
    scanBut = findViewById(R.id.scanHistButton);
    webList = (ListView)findViewById(R.id.web_hist_list);
    scanList = (ListView)findViewById(R.id.scan_hist_list);
    initList(webList, new ListAdapter(DatabaseAccess.getHistory(this), this));
    initList(scanList, new ListAdapter(DatabaseAccess.getScans(this), this));
  }
  
  /**
   * Takes an unused View, the shape Android requires of handlers named in a layout's onClick
   * attribute.
   */
  public void launchLayar(View v) {
    LayarSDK.startLayarActivity(this, new LayarSDKClient(){
      @Override
      public boolean shouldTriggerAction(Layer layer, 
          Poi poi, Action action) {
        
          // web links open in the in-app browser instead of Layar
          Uri uri = Uri.parse(action.getUri());
          String lowerCaseUrl = uri.toString().toLowerCase();
          if (lowerCaseUrl.startsWith("http://") ||
              lowerCaseUrl.startsWith("https://")){
            BrowserActivity.startBrowser(HistoryActivity.this, uri.toString(), 
                R.drawable.icon);
            // false is returned once the in-app browser has been started. Any other scheme returns
            // true, which leaves the action to the SDK.
            return false;
          }
          return true;
      }
      
    });
  }
  
  public void launchScanner(View v) {
    BaseMethods.scanClicked(this);
  }
  
  @Override
  public void onResume() {
      super.onResume();
  }

  private void checkForBrowser() {
    // The field is only read here, never cleared, so every creation or new intent starts the scan
    // history browser again for as long as the field stays set.
    if (DorromexApplication.scanHistUrl != null) {
      startActivity(Intents.getScanHistoryBrowseIntent(this, DorromexApplication.scanHistUrl));
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    checkForBrowser();
  }

  public void webHistClicked(View v) {
    // The button for the visible list is disabled so that it reads as selected. INVISIBLE, unlike
    // GONE, keeps the hidden list's space in the layout.
    webBut.setEnabled(false);
    scanBut.setEnabled(true);
    webList.setVisibility(View.VISIBLE);
    scanList.setVisibility(View.INVISIBLE);
    refreshList();
  }
  
  public void scanHistClicked(View v) {
    webBut.setEnabled(true);
    scanBut.setEnabled(false);
    webList.setVisibility(View.INVISIBLE);
    scanList.setVisibility(View.VISIBLE);
    refreshList();
  }

  @Override
  public void refreshList() {
    ((ListAdapter) webList.getAdapter()).updateStores(DatabaseAccess.getHistory(this));
    ((ListAdapter) scanList.getAdapter()).updateStores(DatabaseAccess.getScans(this));
  }

  @Override
  protected Class<?> getBrowserClass() {
    return WebHistoryBrowserActivity.class;
  }

  @Override
  public boolean allowDeletionFromLists() {
    // false hides the delete button on every row in both lists. ListAdapter checks this when it
    // first builds a row.
    return false;
  }

  @Override
  public String getNameForAnalytics() {
    return getString(R.string.hist_title);
  }
}
