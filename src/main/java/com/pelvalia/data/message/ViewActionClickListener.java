/*
 * Positive-button handler for non-web actions: it dismisses the dialog, sends an ACTION_VIEW
 * intent for the action URI and optionally finishes the activity.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener class to handle action when underlying action is indeed a valid intent
 */
class ViewActionClickListener implements DialogInterface.OnClickListener {

  final MessageManager manager;
  final Context context;
  final boolean finishOnOpen;
  final Message message;

  ViewActionClickListener(MessageManager manager, Message message, Context context, boolean finishOnOpen) {
    this.manager = manager;
    this.message = message;
    this.context = context;
    this.finishOnOpen = finishOnOpen;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.button.action));
    // setFlags replaces any earlier flags; if this launch brings an existing task to the front,
    // that task is reset to its initial state.
    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // show only adds this listener after queryIntentActivities has found a handler.
    context.startActivity(intent);
    if (finishOnOpen) {
      ((Activity) context).finish();
    }
  }
}
