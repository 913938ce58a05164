/*
 * Builds the share dialog in code: a vertical list with a button for each enabled channel, then a
 * Cancel button. Facebook and Twitter buttons come from their handlers, which tag them with the
 * activity and dialog so their listeners can dismiss it, while SMS and email buttons launch
 * platform intents directly. Cancelling the dialog, by button or back key, calls the activity's
 * sharingComplete.
 */
package com.dorromex.android.sharing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;

public class SharingDialog
{
	protected static void show(final ShareableActivity a, Facebook facebook, boolean twitter, boolean sms, boolean email)
	{
		final Dialog d = new Dialog(a);
		d.setTitle("Share");
		LinearLayout ll = new LinearLayout(a);
		ll.setMinimumWidth(200);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams buttonLayout = new LinearLayout.LayoutParams
									(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// A null Facebook object, not a flag, decides whether the Facebook button appears; Twitter
		// uses the web-based handler here.
		if(facebook!=null)
		{
			View fbButton = new FacebookHandler(facebook).getButton(a, d);
			fbButton.setLayoutParams(buttonLayout);
			ll.addView(fbButton);
		}
		if(twitter)
		{
			View twButton = new BasicTwitterHandler().getButton(a, d);
			twButton.setLayoutParams(buttonLayout);
			ll.addView(twButton);
		}
		if(sms)
		{
			View smsButton = getSMSButton(a, d);
			smsButton.setLayoutParams(buttonLayout);
			ll.addView(smsButton);
		}
		if(email)
		{
			View emailButton = getEmailButton(a, d);
			emailButton.setLayoutParams(buttonLayout);
			ll.addView(emailButton);
		}

		Button br = new Button(a);
		br.setText("Cancel");
		br.setLayoutParams(buttonLayout);
		br.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { d.cancel(); }
		});
		// Only a state-list background is darkened and given white text; other backgrounds are
		// left as they are.
		Drawable dr = br.getBackground();
		if(dr instanceof StateListDrawable)
		{
			StateListDrawable sld = (StateListDrawable) dr; 
			sld.setColorFilter(0xFF404040, PorterDuff.Mode.MULTIPLY);
			br.setTextColor(0xFFFFFFFF);
		}
		ll.addView(br);
		
		ll.setPadding(20, 0, 20, 10);
		
		d.setContentView(ll);

		// Runs on cancel only, not on dismiss, so channel buttons that dismiss the dialog leave
		// completion to their own paths.
		d.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				a.sharingComplete();
			}
		});

		d.show();
	}

	/**
	 * Opens the messaging app with the activity's SMS text; success is reported as soon as the app
	 * starts, not when a message is sent.
	 */
	private static View getSMSButton(final ShareableActivity a, final Dialog d)
	{
		Button b = new Button(a);
		b.setText("SMS");
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setType("vnd.android-dir/mms-sms");
				i.putExtra("sms_body", a.getSMSText());
			    v.getContext().startActivity(i);
			    d.dismiss();
			    a.sharingSuccess(false, ShareableActivity.SMS_STRING);
			}
		});
		return b;
	}

	private static View getEmailButton(final ShareableActivity a, final Dialog d)
	{
		Button b = new Button(a);
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EmailDetails ed = a.getEmailDets();
				Intent i = new Intent(Intent.ACTION_SEND);
			    i.setType("text/html");
			    // One empty recipient is passed, so the user enters the address.
			    i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			    i.putExtra(Intent.EXTRA_SUBJECT, ed.subject);
			    i.putExtra(Intent.EXTRA_TEXT, ed.body);
			    v.getContext().startActivity(i);
			    d.dismiss();
			    // As with SMS, success means the mail app was started, and no toast is shown.
			    a.sharingSuccess(false, ShareableActivity.EM_STRING);
			}
		});
		b.setText("Email");
		return b;
	}
}
