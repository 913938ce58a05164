/*
 * Handles the OK button of the load-error dialog by cancelling the dialog and hiding the player
 * view.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;

class PrepareErrorClickListener implements DialogInterface.OnClickListener {

    PrepareErrorClickListener(PlayerPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also fires the dialog's cancel listener, which hides the view as well.
        dialog.cancel();
        task.playerView.hide();
    }

    final PlayerPrepareTask task;
}
