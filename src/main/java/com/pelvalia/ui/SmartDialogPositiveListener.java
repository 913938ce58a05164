/*
 * Handles a positive button click by dismissing the dialog first, then calling
 * params.positiveListener with BUTTON_POSITIVE if one is set. Dismissal happens even without a
 * listener.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;
import android.view.View;

class SmartDialogPositiveListener implements android.view.View.OnClickListener {
    final SmartDialog dialog;
    final SmartDialogParams params;

    SmartDialogPositiveListener(SmartDialog dialog, SmartDialogParams params) {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (params.positiveListener != null) {
            params.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
