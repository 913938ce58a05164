/*
 * Click handler for the dialog's OK button: it dismisses the dialog and, when asked, finishes the
 * hosting activity.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  
  final MessageManager manager;
  final Context context;
  final boolean finishOnDismiss;

  DismissClickListener(MessageManager manager, boolean finishOnDismiss, Context context) {
    this.manager = manager;
    this.finishOnDismiss = finishOnDismiss;
    this.context = context;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // The context must be an Activity here, since it is cast before finish is called.
    if (finishOnDismiss) {
      ((Activity) context).finish();
    }
    dialog.dismiss();
  }
}
