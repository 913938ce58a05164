/*
 * Builds the alert dialogs shown for scanned content (a calendar event, a contact card, a phone
 * number, an SMS, an email or unrecognised text). Each dialog gets its title and message from
 * getAlertDialog. Its buttons start an activity whose intent comes from an Intents factory. The
 * listener classes hold the number, address and context a button needs, then start that intent and
 * dismiss the dialog. The calendar and vCard dialogs use anonymous listeners that capture the
 * activity and the parsed object instead.
 */
package com.garrelor.android.momplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;

import com.dorromex.android.utils.SimpleVCalendar;
import com.dorromex.android.utils.SimpleVCard;

public class Dialogs {

	/**
	 * Shared builder: creates the dialog unshown and sets the title and message, which the callers
	 * then extend with up to three buttons.
	 */
	private static AlertDialog getAlertDialog(Context source, String title, CharSequence msg) {
		AlertDialog ad = new AlertDialog.Builder(source).create();
		ad.setTitle(title);
		ad.setMessage(msg);
		return ad;
	}
	
	public static Dialog calendarDialog(final Activity a, final SimpleVCalendar cal) {
		// The event summary becomes the dialog body; the button hands the whole parsed event to
		// the calendar intent, not just the summary.
		AlertDialog ad = getAlertDialog(a, "Event", cal.getSummary());
		ad.setButton("Add to Calendar", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					a.startActivity(Intents.getCalendarIntent(cal));
				}
			});
		return ad;
	}

	public static Dialog vcardDialog(final Activity a, final SimpleVCard vcard) {
		AlertDialog ad = getAlertDialog(a, "VCard", vcard.getName());
		ad.setButton("Add to Contacts", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						a.startActivity(Intents.getContactsIntent(vcard));
					}
				});
		return ad;
	}

	public static Dialog phoneNumberDialog(final Activity source, String prettyNumber, final String basicNumber) {
		// A null message leaves the dialog with only the formatted number as its title and the two
		// buttons.
		AlertDialog ad = getAlertDialog(source, prettyNumber, null);
		ad.setButton("Call " + prettyNumber, new CallClickListener(basicNumber, source));
		// The name and email are passed as null, so the contact form is prefilled with the phone
		// number only.
		ad.setButton2("Add to contacts", new AddToContactsListener(basicNumber, null, source));
		return ad;
	}
	
	public static Dialog smsDialog(final Activity source, final String prettyNumber, final String basicNumber, final String body) {
		// The body is quoted in the message so the user sees the exact text that will be
		// prefilled.
		AlertDialog ad = getAlertDialog(source, "SMS to:" + prettyNumber, "Message Body: '" + body + "'");
		ad.setButton("Compose message", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				source.startActivity(Intents.getSMSIntent(basicNumber, body));
				dialog.dismiss();
			}
		});
		// setButton, setButton2 and setButton3 fill three separate button slots, so the SMS dialog
		// offers compose, call and add-contact at once.
		ad.setButton2("Call " + prettyNumber, new CallClickListener(basicNumber, source));
		ad.setButton3("Add to contacts", new AddToContactsListener(basicNumber, null, source));	
		return ad;
	}
	
	/**
	 * Carries either a number or an email (the other null) so the phone, SMS and email dialogs can
	 * share one add-to-contacts action.
	 */
	private static class AddToContactsListener implements DialogInterface.OnClickListener {
		
		private String numToAdd;
		private String emailAdd;
		private Context ctx;
		
		public AddToContactsListener(String num, String email, Context c) {
			numToAdd = num;
			emailAdd = email;
			ctx = c;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			ctx.startActivity(Intents.getContactsIntent(null, numToAdd, emailAdd));
			dialog.dismiss();
		}
		
	};
	
	private static class CallClickListener implements DialogInterface.OnClickListener {

		private String callMe;
		private Context ctx;
		
		public CallClickListener(String num, Context c) {
			callMe = num;
			ctx = c;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			// The raw digits get a tel: prefix and no MIME type, so a plain VIEW intent opens the
			// dialer with the number.
			ctx.startActivity(Intents.getDefaultIntent("tel:" + callMe, null));
			dialog.dismiss();
		}
		
	};
	
	public static Dialog emailDialog(final Activity source, final String body, final String to, final String subject) {
		// Html.fromHtml lets the <br/> split subject and body onto two lines, and any markup
		// inside them is rendered too.
		AlertDialog ad = getAlertDialog(source, "Email to " + to, Html.fromHtml("Subject:" + subject + "<br/>Body:" + body) );
		ad.setButton("Compose message", new EmailDialogClickListener(to, subject, body, source));
		// Only the address is known here, so the number is null and the contact form is prefilled
		// with the email alone.
		ad.setButton2("Add to contacts", new AddToContactsListener(null, to, source));
		return ad;
	}
	
	private static class EmailDialogClickListener implements DialogInterface.OnClickListener {

		private String to;
		private String subject;
		private String body;
		private Context ctx;

		EmailDialogClickListener(String add, String sub, String bod, Context c) {
			to = add;
			subject = sub;
			body = bod;
			ctx = c;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			ctx.startActivity(Intents.getEmailIntent(to, subject, body));
			dialog.dismiss();
		}
		
	};
	
	public static Dialog unknownTagDialog(final Activity source, final String data) {
		// The title and button text come from string resources, unlike the other dialogs, which
		// use literal English strings.
		AlertDialog ad = getAlertDialog(source, source.getString(R.string.dialog_search_title), data);
		ad.setButton(source.getString(R.string.dialog_search_action), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The scanned data is URL-encoded and appended to the search prefix.
				Utils.launchBrowser(source, source.getString(R.string.search_url_prefix) + Uri.encode(data));
				dialog.dismiss();
			}
		});
		return ad;
	}
	
}
