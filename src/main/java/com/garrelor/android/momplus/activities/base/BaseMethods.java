/*
 * Static helpers shared by BaseActivity and CoreBrowserActivity through ScannerSource. Lifecycle
 * hooks re-create the scanner and turn off transition animations, and scanner start-up reads its
 * feature flags from resources. The helpers also route the scan button and supply a listener that
 * handles scan errors, records resolved scans in history and reports scan timings to the tracker.
 * The feature flags are static fields, so every activity in the process shares them.
 */
package com.garrelor.android.momplus.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gzscanner.BarcodeFormat;
import com.dorromex.android.scanner.ActionCode;
import com.dorromex.android.scanner.DorromexScanner;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Utils;
import com.garrelor.android.momplus.storage.DatabaseAccess;
import com.garrelor.android.momplus.storage.Store;
import com.garrelor.android.momplus.views.ScannerView;

public class BaseMethods {
	/**
	 * All four are read together on the first startScanner call; mstag also marks whether they
	 * have been loaded.
	 */
	private static Boolean mstag = null;
	private static Boolean talbemex = null;
	private static Boolean qr = null;
	private static Boolean barcodes = null;

	public static void create(ScannerSource source) {
        // Called on create, on new intent and on resume, so each of those steps fetches a scanner
        // bound to this source's listener.
        source.initScanner();
        Activity activity = source.getActivity();
		activity.overridePendingTransition(0, 0);
	}
	
	public static void newIntent(ScannerSource source, Intent newIntent) {
        source.initScanner();
        source.getActivity().setIntent(newIntent);
	}
	
	public static void resume(ScannerSource source) {
        source.initScanner();
        source.trackTabView();
        Activity activity = source.getActivity();
		// Zero animation ids turn off the transition into the resumed activity.
		activity.overridePendingTransition(0, 0);
	}
	
	public static void startScanner(ScannerSource source) {
		Activity activity = source.getActivity();
        if (mstag == null) {
            // A flag is on when its resource string is non-empty; for example, an empty enable_qr
            // makes qr false.
            mstag = activity.getString(R.string.ms_key).length() > 0;
            talbemex = activity.getString(R.string.talbemex_key).length() > 0;
            qr = activity.getString(R.string.enable_qr).length() > 0;
            barcodes = activity.getString(R.string.enable_barcodes).length() > 0;
        }
        source.getScanner().start(source.getActivity(), barcodes, qr, talbemex);
	}
	
	public static void scanClicked(ScannerSource source) {
		final Activity activity = source.getActivity();
		// A scan browser URL set on the application sends the button to the scan browser instead
		// of the camera scanner.
		if (browserOverScanner()) {
			activity.startActivity(Intents.getScanBrowseIntent(activity));
		} else {
			activity.startActivity(Intents.getScannerIntent(activity));
		}
	}
	
	public static boolean browserOverScanner() {
		return DorromexApplication.scanBrowserUrl != null;
	}
	
	public static void finish(ScannerSource source) {
		source.getActivity().overridePendingTransition(0, 0);
	}
	
    public static DorromexScanner getScanner(DorromexScanner.ActionCodeListener listener, Context context) {
        // Passes the application context, not the activity, along with the name and key strings.
        return DorromexScanner.getInstance(listener,
        									 context.getString(R.string.talbemex_name), 
             						         context.getString(R.string.talbemex_key), 
             						       	 context.getString(R.string.ms_key), 
             						         context.getApplicationContext());
    }

    private static final String getTrackerString(String actionCodeType, Context context) {
        // Any type other than Talbemex or QR is counted as a barcode, null included, which throws
        // here.
        if(actionCodeType.equals("Talbemex")) {
            return context.getString(R.string.scan_action_talbemex);
        } else if(actionCodeType.equals(BarcodeFormat.QR_CODE.getName())) {
            return context.getString(R.string.scan_action_qr);
        } else {
            return context.getString(R.string.scan_action_barcode);
        }
    }
    
    public static DorromexScanner.ActionCodeListener newActionCodeListener(final ScannerSource source) {
        return new DorromexScanner.ActionCodeListener() {
            // Set by codeRecognized; -1 means this listener has not recognized a code yet.
            long recognizedTimestamp = -1;
            
            private boolean checkForError(ActionCode actionCode) {
                String error = actionCode.getError();
                if (error == null) {
                    return false;
                } else {
                    Activity activity = source.getActivity();
                    if (!Utils.networkInfoConnected(activity)) {
                        Utils.networkError(activity);
                    } else {
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                    // On error, the scanner is restarted, the error is tracked and the current
                    // activity is finished; returning true tells the caller to stop.
                    startScanner(source);
                    source.getTracker().trackError(activity, R.string.error_action_scanner, actionCode.getError());
                    activity.finish();
                    return true;
                }
            }

            public void scanComplete(ActionCode result) {
                if(checkForError(result)) {
                    return;
                }
                Activity activity = source.getActivity();
                result.resolve(activity);
                String type = result.getScanType();
                // The reported time is whole seconds from scanner start to recognition; for
                // example, 2,400 ms apart gives 2.
                source.getTracker().trackScan(activity, 
                        getTrackerString(type, activity), 
                        null,
                        (int)((recognizedTimestamp - ScannerView.scannerStartedTimestamp) / 1000),
                        true);
            }
            
            public void scanResolved(ActionCode actionCode, String title, String data) {
                if(checkForError(actionCode)) {
                    return;
                }
                long time = System.currentTimeMillis();
                Activity activity = source.getActivity();
                // store the scan in the history
                String type = actionCode.getScanType();
                // Both time fields get the resolution time. The scan id goes where a browser entry
                // keeps its URL, and BaseActivity.onItemClick later resolves this data and type
                // again.
                Store store = new Store(time,time,title,null,actionCode.getScanId(),type);
                DatabaseAccess.storeScan(activity, store);
                int resolveTime = 0;
                if(recognizedTimestamp != -1) {
                    // Integer division truncates: recognized at 10,000 ms and resolved at 13,500
                    // ms gives 3 seconds. Without a recognition the value stays 0.
                    resolveTime = (int)((time - recognizedTimestamp) / 1000);
                }
                source.getTracker().trackScan(activity, getTrackerString(
                        type, activity), data, resolveTime, false);
                Utils.doScanAction(activity, data, null);
            }

            public void codeRecognized() {
                recognizedTimestamp = System.currentTimeMillis();
                Activity activity = source.getActivity();
                // Opens the scan browser as soon as a code is seen, before the code is resolved.
                activity.startActivity(Intents.getScanBrowseIntent(activity));
            }
        };
    }
}
