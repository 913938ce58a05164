/*
 * Parses server messages from JSON and shows them in dialogs through one shared instance. init
 * must store a context before postMessage accepts anything, and release clears it again.
 * postMessage skips the message whose id was posted last and queues a ShowMessageRunnable on the
 * main looper, which then calls show. show builds the dialog and wires this package's listener
 * classes to its buttons and to its dismissal.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvalia.player.R;
import com.pelvalia.ui.SmartDialog;
import com.pelvalia.ui.SmartDialogBuilder;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

  private static final String TAG = MessageManager.class.getSimpleName();

  /**
   * Orders messages newest first by createdAt.
   */
  static Comparator DATE_COMPARATOR = new MessageDateComparator();

  private static MessageManager instance;

  Context context;
  /**
   * Id of the last posted message; it is -1 until the first post, so any id other than -1 is
   * accepted the first time.
   */
  private static long lastShown = -1;
  /**
   * Built once from the application label and shared by every instance, since it is static.
   */
  private static String showAction = null;

  private Handler handler;

  /**
   * id and created_at fall back to 0 when missing, while title and text, and the button's title
   * and action when a button object exists, throw JSONException.
   */
  public static Message parseMessage(final JSONObject message) throws JSONException {
    if (message == null) {
      return null;
    }

    final Message parsed = new Message();
    parsed.id = message.optInt("id");
    parsed.title = message.getString("title");
    parsed.text = message.getString("text");
    parsed.createdAt = message.optLong("created_at");
    JSONObject button = message.optJSONObject("button");
    if (button != null) {
        parsed.button = new MessageButton();
        parsed.button.title = button.getString("title");
        parsed.button.action = button.getString("action");
    }
    return parsed;
  }

  /**
   * Lazily creates the single shared instance on the first call.
   */
  public static MessageManager getInstance() {
    if (instance == null) {
      instance = new MessageManager();
    }
    return instance;
  }

  public synchronized void init(Context context) {
    this.context = context;
    if (showAction == null) {
      PackageManager pm = context.getPackageManager();
      showAction = pm.getApplicationLabel(context.getApplicationInfo()) +
          "messages.show";
    }
  }

  public synchronized void show(Context context, final Message msg, DialogInterface.OnClickListener negative,
      DialogInterface.OnCancelListener onCancel, boolean closeOnDismiss, boolean finishOnOpen, boolean orientLandscape) {
    // The context is cast to Activity, so callers must pass one; an activity that is finishing
    // gets no dialog.
    if (context == null || ((Activity) context).isFinishing()) {
	    return;
    }
    if (msg == null) return;
    SmartDialogBuilder builder = new SmartDialogBuilder(context, msg.text, false);
    builder.setTitle(msg.title);
    if (msg.button != null && !TextUtils.isEmpty(msg.button.action)) {
      if (msg.button.action.startsWith("http://") || msg.button.action.startsWith("https://")) { // Open external link inside the web view
        builder.setPositiveButton(msg.button.title, new OpenWebClickListener(this, context, msg, finishOnOpen));
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.button.action));
        PackageManager pm = context.getPackageManager();
        // The positive button is only added when some activity resolves the action URI; otherwise
        // the dialog has just the OK button.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        if (activities != null && !activities.isEmpty()) {
          builder.setPositiveButton(msg.button.title, new ViewActionClickListener(this, msg, context, finishOnOpen));
        }
      }
    }
    if (negative != null) {
      builder.setNegativeButton(R.string.ok, negative);
    } else {
      builder.setNegativeButton(R.string.ok, new DismissClickListener(this, closeOnDismiss, context));
    }
    if (onCancel != null) {
      builder.setOnCancelListener(onCancel);
    }
    if (orientLandscape) builder.setRotation(0);
    SmartDialog smartDialog = builder.create();
    // When closeOnDismiss is true the dialog cannot be cancelled and nothing is recorded; when it
    // is false the dialog can be cancelled and its id is stored on dismissal.
    smartDialog.setCancelable(!closeOnDismiss);
    if (!closeOnDismiss) {
      smartDialog.setOnDismissListener(new DismissRecordListener(this, context, msg));
    }
    smartDialog.show();
  }

  /**
   * Returns false if there is no message, it was shown last, or init was never called or release
   * cleared the context; the dialog is shown later on the main thread.
   */
  public boolean postMessage(boolean closeOnDismiss, Message msg) {
    if (msg == null || context == null || msg.id == lastShown) {
      return false;
    }
    lastShown = msg.id;
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    handler.post(new ShowMessageRunnable(this, msg, closeOnDismiss));
    return true;
  }

  public synchronized void release() {
    context = null;
  }
}
