/*
 * Builds every Intent the app starts: contact inserts, calendar edits, SMS, email and generic VIEW
 * intents for outside apps, and explicit intents for its own screens. All explicit intents go
 * through getIntentWithoutAnimation, so switching between in-app screens never animates.
 * getDialogIntent does not open a dialog itself. It opens a scan browser on a blank local page and
 * stores the scanned fields as extras under a dialog_type key. The optional fields of each intent
 * are added only when non-null.
 */
package com.garrelor.android.momplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorromex.android.utils.SimpleVCalendar;
import com.dorromex.android.utils.SimpleVCard;
import com.dorromex.android.video.VideoPlayerActivity;
import com.garrelor.android.momplus.activities.base.StartScannerActivity;
import com.garrelor.android.momplus.activities.browsers.BrowserTab1Activity;
import com.garrelor.android.momplus.activities.browsers.BrowserTab2Activity;
import com.garrelor.android.momplus.activities.browsers.BrowserTab3Activity;
import com.garrelor.android.momplus.activities.browsers.BrowserTab4Activity;
import com.garrelor.android.momplus.activities.browsers.ScanBrowserActivity;
import com.garrelor.android.momplus.activities.browsers.ScanHistoryBrowserActivity;
import com.garrelor.android.momplus.activities.lists.FavoritesActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;

public class Intents {

	/**
	 * Local asset page loaded behind scan dialogs, so the browser shows nothing while the dialog
	 * is up.
	 */
	private static final Uri BLANK_SCAN_URI = Uri.parse("file:///android_asset/www/blank.htm");
	
	public static Intent getContactsIntent(String name, String phoneNumber, String email) {
		// Wraps the loose fields in a card so one code path fills the insert extras.
		return getContactsIntent(new SimpleVCard(name, phoneNumber, email));
	}
	
	/**
	 * Maps each non-null card field to its ContactsContract insert key, up to three phones and
	 * three emails. Null fields are skipped, so the contacts editor leaves them blank.
	 */
	public static Intent getContactsIntent(SimpleVCard contact) {
		Intent i = new Intent(Intent.ACTION_INSERT);       
		i.setType(ContactsContract.Contacts.CONTENT_TYPE);
		String name = null;
		String phone = null;
		String email = null;
		String address = null;
		String company = null;
		String title = null;
		String notes = null;

		// Name
		name = contact.getName();
		if (name != null)
			i.putExtra(ContactsContract.Intents.Insert.NAME, name);

		// Phones
		phone = contact.getPhoneNumber1();
		if (phone != null)
			i.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

		phone = contact.getPhoneNumber2();
		if (phone != null)
			i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);

		phone = contact.getPhoneNumber3();
		if (phone != null)
			i.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone);

		// Emails
		email = contact.getEmail1();
		if (email != null)
			i.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

		email = contact.getEmail2();
		if (email != null)
			i.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);

		email = contact.getEmail3();
		if (email != null)
			i.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);

		// Address
		address = contact.getAddress();
		if (address != null)
			i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);

		// Company
		company = contact.getCompany();
		if (company != null)
			i.putExtra(ContactsContract.Intents.Insert.COMPANY, company);

		// Job Title
		title = contact.getJobTitle();
		if (title != null)
			i.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);

		// Notes
		notes = contact.getNotes();
		if (notes != null)
			i.putExtra(ContactsContract.Intents.Insert.NOTES, notes);

		return i;
	}
	

	/**
	 * Picks the history-variant browser when called from HistoryActivity, so the user stays in the
	 * history flow. Every extra is written even when null, so the receiver must treat each as
	 * optional.
	 */
	public static Intent getDialogIntent(Context source, String dialogType, String subject, String body, String prettyNumber, String phoneNumber, String email) {
		Class<?> classToLaunch = ScanBrowserActivity.class;
		if(source instanceof HistoryActivity) {
			classToLaunch = ScanHistoryBrowserActivity.class;
		}
		Intent i = getIntentWithoutAnimation(source, classToLaunch);
		i.setData(BLANK_SCAN_URI);
		i.putExtra("dialog_type", dialogType);
		i.putExtra("pretty_number", prettyNumber);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
		i.putExtra(Intent.EXTRA_EMAIL, email);
		i.putExtra(Intent.EXTRA_TEXT, body);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		return i;
	}
	
	/**
	 * Adds extras under several key spellings (lowercase, uppercase and alternative names) so
	 * calendar apps that read different keys all see the values.
	 */
	public static Intent getCalendarIntent(SimpleVCalendar event) {
		Intent i = new Intent(Intent.ACTION_EDIT);
		i.setType("vnd.android.cursor.item/event");

		// Several extra key spellings are set for the same value
		String desc = event.getDescription();
		if (desc != null) {
			i.putExtra("description", desc);
			i.putExtra("DESCRIPTION", desc);
		}

		long start = event.getStartTime();
		// Zero or negative times are treated as unset and omitted, so an event with no parsed
		// start carries no start extra.
		if (start > 0) {
			i.putExtra("dtstart", start);
			i.putExtra("beginTime", start);
		}

		long end = event.getEndTime();
		if (end > 0) {
			i.putExtra("dtend", end);	
			i.putExtra("endTime", end);
		}

		String loc = event.getLocation();
		if (loc != null) {
			i.putExtra("location", loc);	
			i.putExtra("LOCATION", loc);
			i.putExtra(("eventLocation"), loc);
		}


		String summary = event.getSummary();
		if (summary != null) {
			i.putExtra("title", summary);
			i.putExtra("summary", summary);
			i.putExtra("SUMMARY", summary);
		}

		return i;
	}

	public static Intent getSMSIntent(String number, String body) {
		Intent i;
		// With a number, SENDTO an sms: URI fixes the recipient; without one, a VIEW of the
		// messaging type opens the SMS app with no recipient.
		if (number != null) {
			i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms://"+number));	
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setType("vnd.android-dir/mms-sms");
		}
		if (body != null) {
			i.putExtra("sms_body", body);
		}
		return i;
	}

	public static Intent getDefaultIntent(String url, String mime) {
		Uri u = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW);	
		// setData alone lets the system infer the type from the URI; when a MIME type is known,
		// setDataAndType sets both together.
		if (mime == null) {
			i.setData(u);
		} else {
			i.setDataAndType(u, mime);
		}
		return i;
	}

	public static Intent getEmailIntent(String to, String subject, String body) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		// EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in a
		// one-element array.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});

		if (subject != null) {
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if (body != null) {
			i.putExtra(Intent.EXTRA_TEXT, body);	
		}

		return i;
	}
	
    public static Intent getHistoryIntent(Context source) {
		return getIntentWithoutAnimation(source, HistoryActivity.class);
    }
    
    public static Intent getIntentForBrowser1(Context source) {
		return getIntentWithoutAnimation(source, BrowserTab1Activity.class);
    }
    
    public static Intent getIntentForBrowser2(Context source) {
    	return getIntentWithoutAnimation(source, BrowserTab2Activity.class);
    }

    public static Intent getIntentForBrowser3(Context source) {
    	return getIntentWithoutAnimation(source, BrowserTab3Activity.class);
    }
    
    public static Intent getIntentForBrowser4(Context source) {
    	return getIntentWithoutAnimation(source, BrowserTab4Activity.class);
    }
    
    public static Intent getFavesIntent(Context source) {
    	return getIntentWithoutAnimation(source, FavoritesActivity.class);
    }
    
    public static Intent getScannerIntent(Context source) {
    	return getIntentWithoutAnimation(source, StartScannerActivity.class);
    }
    
    public static Intent getScanBrowseIntent(Context source) {
    	Intent i = getIntentWithoutAnimation(source, ScanBrowserActivity.class);
    	// Reads a static URL held on the application class; when it is null the scan browser
    	// starts with no data.
    	if(DorromexApplication.scanBrowserUrl != null) {
    		i.setData(Uri.parse(DorromexApplication.scanBrowserUrl));
    	}
       	return i;
    } 
    
    public static Intent getScanHistoryBrowseIntent(Context source) {
    	return getScanHistoryBrowseIntent(source, null);
    }
    
    public static Intent getScanHistoryBrowseIntent(Context source, String url) {
    	Intent i = getIntentWithoutAnimation(source, ScanHistoryBrowserActivity.class);
    	// An empty string is treated like null, so the browser gets no data rather than an empty
    	// URI.
    	if(url != null && url.length() > 0) {
    		i.setData(Uri.parse(url));
    	}
       	return i;
    } 
    
    public static Intent getVideoIntent(Context source, String url) {
    	Intent i = getIntentWithoutAnimation(source, VideoPlayerActivity.class);
    	i.setData(Uri.parse(url));
    	// Passes the analytics account id from resources so the player can report its own events.
    	i.putExtra("google_ua_num", source.getString(R.string.ga_ua_num));
    	return i;
    }
    
    public static Intent getIntentWithoutAnimation(Context source, Class<?> cl) {
    	Intent i = new Intent(source, cl);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return i;
    }
}
