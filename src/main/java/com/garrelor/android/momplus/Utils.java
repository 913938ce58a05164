/*
 * Static helpers for the scanning app. They check connectivity, pick the freshest last-known
 * location, and turn a scanned string into the right action. That action is a browser page, a
 * phone, SMS, email, contact or calendar dialog, a viewer app, or a search prompt. Browser
 * launches adapt to the calling activity's type, and phone numbers are reformatted for display
 * before being shown in dialogs.
 */
package com.garrelor.android.momplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dorromex.android.browser.WebTools;
import com.dorromex.android.utils.SimpleVCalendar;
import com.dorromex.android.utils.SimpleVCard;
import com.garrelor.android.momplus.activities.base.BaseActivity;
import com.garrelor.android.momplus.activities.base.CoreBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.ScanBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.ScanHistoryBrowserActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;

public class Utils {

	private static boolean networkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isConnected());
	}

	public static Location getLocation(Context c) {
		LocationManager locationManager = (LocationManager) c
				.getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLoc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The network fix is kept unless it is null or a GPS fix exists that is at least as
		// recent. With equal times, for example both 1000, GPS wins. If both are null, null is
		// returned.
		if (bestLocation == null
				|| ((gpsLoc != null) && (gpsLoc.getTime() >= bestLocation
						.getTime()))) {
			bestLocation = gpsLoc;
		}
		return bestLocation;
	}

	/**
	 * Test whether the network is connected
	 * 
	 * note: use this function instead of networkConnected
	 * 
	 * @param ctx
	 *            - context
	 * @return true if the network is connected
	 */
	public static boolean networkInfoConnected(Context ctx) {
		ctx = ctx.getApplicationContext();
		boolean connected = true;
		// Fast path: a connected active network ends the check at once; otherwise any connected
		// interface counts.
		if (Utils.networkConnected(ctx) == false) {

			// The active network is not connected; check every network
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			connected = false;
			for (NetworkInfo info : netInfo) {
				if (info.isConnected()) {
					connected = true;
					break;
				}
			}
		}
		return connected;
	}

    public static void networkError (Context c) {
        Toast.makeText(c.getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show(); 
    }
	
    public static void doScanAction(Activity source, String url, String mime) {
    	if(url == null) {
    		// Replaces null so the string checks below never receive null.
    		url = "ERROR!";
    	}
    	// The checks run in order web, phone, SMS, email, then vCard before vCalendar, so the
    	// first match wins.
    	if (WebTools.isWeb(url)) {
    		Utils.launchBrowser(source, url, true);
		
    	} else if (WebTools.isPhone(url)) {
    		// Keeps everything after the first colon, for example "tel:555" gives "555".
    		String number = url.substring(url.indexOf(':') + 1);
    		String prettyNumber = formatPhoneNumber(number);
    		source.startActivity(Intents.getDialogIntent(
    				source, "type_phone", null, null, prettyNumber, number, null));

    	} else if (WebTools.isSMS(url)) {
    		String smsDetails[] = WebTools.extractSMSDetails(url);
    		// The extracted details hold the number at index 0 and the message body at index 1.
    		String prettyNumber = formatPhoneNumber(smsDetails[0]);
    		source.startActivity(Intents.getDialogIntent(
    				source, "type_sms", null, smsDetails[1], prettyNumber, smsDetails[0], null));

    	} else if (WebTools.isEmail(url)) {
			String to = WebTools.extractEmailAddress(url);
			String subj = WebTools.extractEmailSubject(url);
			String body = WebTools.extractEmailBody(url);
    		source.startActivity(Intents.getDialogIntent(			
    				source, "type_email", subj, body, null, null, to));

    	} else {
			SimpleVCalendar vcal = new SimpleVCalendar(url);
			SimpleVCard vcard = new SimpleVCard(url);
    		if (vcard.isValid()) {
    			// The whole scanned text is sent as the body so the receiving screen can parse the
    			// card itself.
    			source.startActivity(Intents.getDialogIntent(source, 
    					"type_contact", null, url, null, null, null));
    		} else {
    			if (vcal.isValid()) {	
    				source.startActivity(Intents.getDialogIntent(source, 
    						"type_cal", null, url, null, null, null));
    				
    			} else {
    				try {
    					source.startActivity(Intents.getDefaultIntent(url, mime));
    				} catch (ActivityNotFoundException e) {
    					// If no app handles the URL with the given MIME type, a web URL is retried
    					// without a type; anything else falls back to the unknown-content dialog.
    					if (WebTools.isWeb(url)) {
    						source.startActivity(Intents.getDefaultIntent(url, null));
    					} else {
    						source.startActivity(Intents.getDialogIntent(source, 
        							"type_unknown", null, url, null, null, null));
    						}
    				}
    			}			
    		}
    	}
	}
	
	public static void launchBrowser(Activity source, String url) {
		launchBrowser(source, url, false);
	}

	public static void launchBrowser(Activity source, String url, boolean useScanBrowser) {
		// History screens never take the scan-browser path; they fall through to their own browser
		// handling.
		if(useScanBrowser && !((source instanceof HistoryActivity) || (source instanceof ScanHistoryBrowserActivity))) {
			Intent i = Intents.getIntentWithoutAnimation(source, ScanBrowserActivity.class);
			i.setData(Uri.parse(url));
			source.startActivity(i);
		}else 	if(source instanceof BaseActivity) {
			((BaseActivity) source).launchBrowser(url);
		} else if(source instanceof CoreBrowserActivity) {				
			//If we're starting a browser intent, then do the following...
			CoreBrowserActivity browser = (CoreBrowserActivity) source;
			// Reuses the running browser's intent and calls onNewIntent directly, so the page
			// loads in place without starting a new activity.
			Intent i = browser.getIntent(); //Get the old intent
			i.setData(Uri.parse(url)); //Set the new data
			browser.onNewIntent(i); //Call onNewIntent() to respond to the "new" intent.
		} else {
			// Any other activity type is unsupported and fails loudly.
			throw new RuntimeException("I don't know how to launch a browser for Activity:" + source);
		}
	}
	
	private static String formatPhoneNumber(String toFormat) {
		StringBuffer number = new StringBuffer(10);
		for (int i = 0; i < toFormat.length(); i++) {
			char c = toFormat.charAt(i);
			if (Character.isDigit(c)) {
				number.append(c);
			}
		}
		// Keeps digits only; an 11-digit number starting with 1 loses that digit. For example
		// "1-555-123-4567" gives "15551234567", then "5551234567".
		if (number.length() == 11) {
			// drop a leading country code '1'
			if (number.charAt(0) == '1') {
				number.deleteCharAt(0);
			}
		}
		// Only exactly 10 digits are formatted: inserting at 0, 4 and 9 turns "5551234567" into
		// "(555) 123-4567". Other lengths come back as bare digits.
		if (number.length() == 10) {
			number.insert(0, '(');
			number.insert(4, ") ");
			number.insert(9, '-');
		}
		return number.toString();
	}

	public static void sleep(long ms) {
		try {
			// An interruption prints a stack trace and returns early instead of propagating.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static String convertUrlToFilename(String url) {
		// strip / . : ? =
		return url.replaceAll("[/\\.:\\?=]", "");
	}
}
