/*
 * Records the id of each message whose dialog is dismissed in the default shared preferences.
 */
package com.pelvalia.data.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DismissRecordListener implements DialogInterface.OnDismissListener {
  
  final MessageManager manager;
  final Context context;
  final Message message;

  DismissRecordListener(MessageManager manager, Context context, Message message) {
    this.manager = manager;
    this.context = context;
    this.message = message;
  }
  
  @Override public void onDismiss(DialogInterface dialog) {
    // Remember the dismissed message id in the stored list
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = pref.edit();
    String dismissed = pref.getString("messages:list", new String());
    // Each id is wrapped in colons and appended: starting from an empty value, id 7 gives ":7:",
    // and then id 9 gives ":7::9:".
    edit.putString("messages:list", dismissed + ":" + message.id + ":");
    // commit writes synchronously, so the record is stored before the listener returns.
    edit.commit();
  }
}
