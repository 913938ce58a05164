/*
 * Fluent builder that collects settings into one SmartDialogParams and passes it to a new
 * SmartDialog on create. Each setter overwrites its field and returns this. create may be called
 * more than once, but every dialog shares the same params object, so a later setter changes the
 * callbacks of dialogs that were already built.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.content.DialogInterface;

public class SmartDialogBuilder {
    public SmartDialogBuilder(Context context, int messageRes, boolean isProgress) {
        // Resolves the string resource right away; an invalid id throws from getString.
        this(context, context.getString(messageRes), isProgress);
    }

    public SmartDialogBuilder(Context context, String message, boolean isProgress) {
        this.context = context;
        this.params.message = message;
        this.params.isProgress = isProgress;
    }

    public SmartDialog create() {
        // Through the SmartDialog constructor, this also registers the dialog with the context
        // when that context is a DialogHost.
        return new SmartDialog(context, params);
    }

    public SmartDialogBuilder setTitle(int titleRes) {
        this.params.titleRes = titleRes;
        return this;
    }

    public SmartDialogBuilder setPositiveButton(int positiveButtonRes, DialogInterface.OnClickListener listener) {
        this.params.positiveButtonRes = positiveButtonRes;
        this.params.positiveListener = listener;
        return this;
    }

    public SmartDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        params.cancelListener = cancelListener;
        return this;
    }

    public SmartDialogBuilder setTitle(String title) {
        this.params.title = title;
        return this;
    }

    /**
     * Text set here takes precedence over a positive button resource when SmartDialog binds the
     * button.
     */
    public SmartDialogBuilder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
        this.params.positiveButtonText = positiveButtonText;
        this.params.positiveListener = listener;
        return this;
    }

    public SmartDialogBuilder setRotation(int rotation) {
        params.rotation = rotation;
        return this;
    }

    public SmartDialogBuilder setNegativeButton(int negativeButtonRes, DialogInterface.OnClickListener listener) {
        this.params.negativeButtonRes = negativeButtonRes;
        this.params.negativeListener = listener;
        return this;
    }

    private final Context context;
    private final SmartDialogParams params = new SmartDialogParams(this);
}
