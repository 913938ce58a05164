/*
 * Copies plain text to the system clipboard, picking the clipboard class that matches the running
 * Android version.
 */
package com.pelvalia.clipboard;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Clipboard helpers for all android versions
 */

public class ClipboardHelper {
  
  @SuppressWarnings("deprecation")
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void copyToClipboard(Context context, String text) {
    // Honeycomb and later return android.content.ClipboardManager; older releases return the
    // android.text variant, so the cast must match the version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ClipboardManager clipboard = (ClipboardManager)
        context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    } else {        
      android.text.ClipboardManager clipboard =
        (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    }
  }
}
