/*
 * Positive-button handler for http and https actions: it dismisses the dialog and opens the action
 * URL in WebActivity under the UrlToOpen extra.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvalia.WebActivity;

class OpenWebClickListener implements DialogInterface.OnClickListener {

  final MessageManager manager;
  final boolean finishOnOpen;
  final Context context;
  final Message message;

  OpenWebClickListener(MessageManager manager, Context context, Message message, boolean finishOnOpen) {
    this.manager = manager;
    this.context = context;
    this.message = message;
    this.finishOnOpen = finishOnOpen;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Intent webIntent = new Intent();
    webIntent.setClass(context, WebActivity.class);
    webIntent.putExtra("UrlToOpen", message.button.action);
    context.startActivity(webIntent);
    // Finishing casts the context to Activity, so finishOnOpen requires an activity context; it
    // runs only after the web screen has been started.
    if (finishOnOpen) {
      ((Activity) context).finish();
    }
  }
}
