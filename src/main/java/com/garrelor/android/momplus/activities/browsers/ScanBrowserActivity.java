/*
 * Browser shown after a scan, returning to the scanner. A new intent carries either a web URL or
 * extras describing the scanned content. A web URL is recorded in a static field of the
 * application class and marks the history for clearing after the next load; other content opens
 * the matching dialog. Cancelling that dialog, or going to the parent, clears the static URL and
 * leaves by starting the scanner or through the modal parent path. ScanHistoryBrowserActivity
 * reuses this flow with a different parent and static field.
 */
package com.garrelor.android.momplus.activities.browsers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.gzscanner.client.android.CaptureActivity;
import com.dorromex.android.browser.WebTools;
import com.dorromex.android.utils.SimpleVCalendar;
import com.dorromex.android.utils.SimpleVCard;
import com.garrelor.android.momplus.Dialogs;
import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.BaseMethods;

public class ScanBrowserActivity extends ModalBrowserActivity {

	/**
	 * Extra keys, plus the DIALOG_TYPE values that select which dialog onNewIntent shows.
	 */
	public static final String DIALOG_TYPE = "dialog_type";
	public static final String TYPE_PHONE = "type_phone";
	public static final String PRETTY_NUMBER = "pretty_number";
	public static final String TYPE_EMAIL = "type_email";
	public static final String TYPE_UNKNOWN = "type_unknown";
    public static final String TYPE_CALENDAR = "type_cal";
    public static final String TYPE_SMS = "type_sms";
    public static final String TYPE_CONTACT = "type_contact";

    private boolean dismiss = false;
    private boolean clear_history = false;//clears the web view history once the next page has loaded

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    protected Class<?> getParentClass() {
        return CaptureActivity.class;
    }

    @Override
	public void onNewIntent(final Intent data) {
		super.onNewIntent(data);
        final String url = data.getDataString();
        // Only URLs accepted by WebTools.isWeb take this path; a null or non-web data string falls
        // through to the dialog extras.
        if (url != null && WebTools.isWeb(url)) {
            updateStaticUrl(url);
            // The flag is consumed in loadingComplete so that pages from the earlier scan drop out
            // of the back history.
            clear_history = true;
        } else {
            final Bundle extras = data.getExtras();
            if (null != extras) {
                Dialog d = null;
                // A missing or unrecognised type leaves d null, and no dialog appears. The phone
                // and SMS dialogs take the raw number from the "phone" extra and the display form
                // from PRETTY_NUMBER.
                final String type = extras.getString(DIALOG_TYPE);
                if (TYPE_PHONE.equals(type)) {
                    d = Dialogs.phoneNumberDialog(this, extras.getString(PRETTY_NUMBER), extras.getString("phone"));
                } else if (TYPE_EMAIL.equals(type)) {
                    d = Dialogs.emailDialog(this, extras.getString(Intent.EXTRA_TEXT), extras.getString(Intent.EXTRA_EMAIL), extras.getString(Intent.EXTRA_SUBJECT));
                } else if (TYPE_SMS.equals(type)) {
                    d = Dialogs.smsDialog(this, extras.getString(PRETTY_NUMBER), extras.getString("phone"), extras.getString(Intent.EXTRA_TEXT));
                } else if (TYPE_CALENDAR.equals(type)) {
                    d = Dialogs.calendarDialog(this, new SimpleVCalendar(extras.getString(Intent.EXTRA_TEXT)));
                } else if (TYPE_CONTACT.equals(type)) {
                    d = Dialogs.vcardDialog(this, new SimpleVCard(extras.getString(Intent.EXTRA_TEXT)));
                } else if (TYPE_UNKNOWN.equals(type)) {
                    d = Dialogs.unknownTagDialog(this, extras.getString(Intent.EXTRA_TEXT));
                }
                if (null != d) {

                    d.show();
                    // Cancelling the dialog, for example with back, leaves this browser through
                    // goToParent.
                    d.setOnCancelListener(new Listener());

                }
            }
        }
	}

    /**
     * Writes scanBrowserUrl, and passing null clears it. The history subclass overrides this to
     * write a different static field.
     */
    protected void updateStaticUrl(final String url) {
        DorromexApplication.scanBrowserUrl = url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dismiss) {
            goToParent();
        }
    }

    @Override
    public void goToParent() {
        // The static URL is cleared first. When shouldLaunchScannerOnBack is true the scanner is
        // started directly; otherwise the modal parent path reopens the parent screen.
        updateStaticUrl(null);
        if(shouldLaunchScannerOnBack()) {
            BaseMethods.startScanner(this);
        } else {
            super.goToParent();
        }
        finish();
    }

    /**
     * Hook for subclasses; ScanHistoryBrowserActivity returns false to go back to its list
     * instead.
     */
    protected boolean shouldLaunchScannerOnBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The URL is also cleared on destroy, so the field does not outlive this screen.
        updateStaticUrl(null);
        super.onDestroy();
    }

    @Override
    public void loadingComplete() {
        // Clearing after the load finishes, rather than when the URL arrives, leaves the new page
        // as the only history entry.
        if(clear_history) {
            // 92 is the id of the browser's web view
            ((WebView) findViewById(WEBVIEW_ID)).clearHistory();
            clear_history = false;
        }
        super.loadingComplete();
    }
    
    private class Listener implements DialogInterface.OnCancelListener {
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    ScanBrowserActivity.this.goToParent();
	}
    }

   

	@Override
	protected int getStarVisibility() {
		return getVisibility(R.integer.scan_browser_star_visibility);
	}

	@Override
	protected int getShareVisibility() {
		return getVisibility(R.integer.scan_browser_share_visibility);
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
