/*
 * Hides the task's player view whenever the load-error dialog is cancelled; the OK handler also
 * cancels the dialog, so this runs then too.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;

class PrepareCancelListener implements DialogInterface.OnCancelListener {

    PrepareCancelListener(PlayerPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.playerView.hide();
    }

    final PlayerPrepareTask task;

}
