/*
 * Handles a negative button click by dismissing the dialog first, then calling
 * params.negativeListener with BUTTON_NEGATIVE if one is set. Dismissal happens even without a
 * listener.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;
import android.view.View;

class SmartDialogNegativeListener implements android.view.View.OnClickListener {

    SmartDialogNegativeListener(SmartDialog dialog, SmartDialogParams params) {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (params.negativeListener != null) {
            params.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    final SmartDialog dialog;
    final SmartDialogParams params;
}
