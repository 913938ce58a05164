/*
 * Mutable settings shared by SmartDialogBuilder, SmartDialog and its click listeners; the
 * listeners read their callback fields at click time, not at build time.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import com.pelvalia.player.R;

class SmartDialogParams {

    /**
     * Defaults to not cancelable, SmartDialogTheme and no rotation. The int fields start at zero,
     * which SmartDialog reads as unset for titleRes and the button resources.
     */
    SmartDialogParams(SmartDialogBuilder builder) {
        this.builder = builder;
        this.cancelable = false;
        this.theme = R.style.SmartDialogTheme;
        this.rotation = 0;
    }

    final SmartDialogBuilder builder;
    public boolean cancelable;
    public String title;
    public CharSequence message;
    public int titleRes;
    public int positiveButtonRes;
    public DialogInterface.OnClickListener positiveListener;
    public int negativeButtonRes;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
    public View.OnClickListener itemClickListener;
    public DialogInterface.OnDismissListener dismissListener;
    public ListAdapter adapter;
    public String positiveButtonText;
    public int theme;
    public boolean isProgress;
    public int rotation;
    public String imageUrl;
    public View customView;
}
