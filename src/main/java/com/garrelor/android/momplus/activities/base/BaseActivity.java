/*
 * Base for the app's tabbed list activities. It wires in the shared scanner handling from
 * BaseMethods and routes tab button clicks to their screens. List items open either in a browser
 * or through the scanner's action code. It remembers the last browsed URL so the browser can
 * reopen when the activity receives a new intent. Subclasses supply the browser class, the list
 * refresh and the analytics name.
 */
package com.garrelor.android.momplus.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorromex.android.scanner.ActionCode;
import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Tracker;
import com.garrelor.android.momplus.storage.Store;

public abstract class BaseActivity extends Activity implements AdapterView.OnItemClickListener, ScannerSource {
	protected Handler handler = null;
	private DorromexScanner scanner = null;
	private String browser_url = null;
	protected Tracker tracker = null;
    /**
     * Built at construction with this activity as its source, so scan callbacks act on this
     * activity and can finish it.
     */
    private DorromexScanner.ActionCodeListener scanListener = BaseMethods.newActionCodeListener(this);	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so that subclasses can post delayed work from their own onCreate after
		// super returns.
		handler = new Handler();
        BaseMethods.create(this);
        tracker = new Tracker(this);
        // Does nothing on a fresh instance, since browser_url starts null.
        shouldResumeBrowser();
    }
        
	@Override
	protected void onStop() {
		super.onStop();
		tracker.close();
	}
	
	@Override
	public void trackTabView() {
		String analyticsName = this.getNameForAnalytics();
		if (analyticsName != null) {
			tracker.trackTabView(this, analyticsName);
		}
	}
	
	@Override
	public Tracker getTracker() {
		return tracker;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BaseMethods.newIntent(this, intent);
        // Runs after newIntent has stored the new intent, so the reset_url extra is read from the
        // new intent; in the other order, the old intent's extra would decide.
        shouldResumeBrowser();
	}
	
	public void initScanner() {
        this.scanner = BaseMethods.getScanner(scanListener, this);
    }

	public void tabClicked(View v) {
		final int id = v.getId();
		if (id == R.id.browser1Button) {
			this.startActivity(Intents.getIntentForBrowser1(this));
		} else if (id == R.id.browser2Button) {
			this.startActivity(Intents.getIntentForBrowser2(this));
		} else if (id == R.id.browser3Button) {
			this.startActivity(Intents.getIntentForBrowser3(this));
		} else if (id == R.id.browser4Button) {
			this.startActivity(Intents.getIntentForBrowser4(this));
		} else if (id == R.id.favoritesButton) {
		    this.startActivity(Intents.getFavesIntent(this));
		} else if (id == R.id.historyButton) {
		    this.startActivity(Intents.getHistoryIntent(this));
		} else if (id == R.id.scannerButton) {
			BaseMethods.scanClicked(this);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		BaseMethods.finish(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseMethods.resume(this);
        // Refreshes after BaseMethods.resume has re-created the scanner and tracked the tab view.
        this.refreshList();
	}
	
	protected void initList(ListView list, ListAdapter adapter) {
        list.setCacheColorHint(0);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each adapter item must be a Store. Web entries open in this activity's browser. Other
        // entries open the scan history browser and then resolve the stored scan type and data as
        // a new action code.
        Store store = (Store)parent.getAdapter().getItem(position);
        if (store.getData().isWeb()) {
            launchBrowser(store.getData().getData());
        } else {
        	String type = store.getData().getScanType();
        	String url = store.getData().getData();
        	startActivity(Intents.getScanHistoryBrowseIntent(this));
        	ActionCode.Builder.create(type, url).resolve(this);        	
        }
    }
	
	public abstract void refreshList();
	
	public abstract boolean allowDeletionFromLists();
	
	protected abstract Class<?> getBrowserClass();
	
	public void launchBrowser(String url) {
        Class<?> cls = getBrowserClass();
        if (cls == null) {
        	// A subclass that returns null from getBrowserClass reaches this exception when a web
        	// item or a resumed URL tries to open.
        	throw new RuntimeException("Could not get Browser class for:" + this);
        }
		// Remembered so shouldResumeBrowser can reopen it on the next new intent, unless reset_url
		// is true.
		this.browser_url = url;
		Intent intent = Intents.getIntentWithoutAnimation(this, getBrowserClass());
        intent.setData(Uri.parse(url));
        startActivity(intent);
	}
	
	private void shouldResumeBrowser() {
		boolean reset_url = getIntent().getBooleanExtra("reset_url", false);
		if (reset_url) {
            this.browser_url = null;			
		}
		if(this.browser_url != null) {
		    this.launchBrowser(this.browser_url);
		}
	}

	public DorromexScanner.ActionCodeListener getActionCodeListener() {
		return scanListener;
	}

	public Activity getActivity() {
		return this;
	}

	public DorromexScanner getScanner() {
		return scanner;
	}
	
}
