/*
 * Handles a button press in ActionMessageDialog by closing that dialog, then either opening the
 * full action list or running this button's action through the dialog's callbacks.
 */
package com.pelvalia.ui2;

import android.content.DialogInterface;

import com.pelvalia.data.Action;

class ActionClickListener implements DialogInterface.OnClickListener {
    final ActionMessageDialog owner;

    final boolean opensActionList;
    final Action action;

    ActionClickListener(ActionMessageDialog owner, final boolean opensActionList, final Action action) {
        this.owner = owner;
        this.opensActionList = opensActionList;
        this.action = action;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.dismiss();

        if (this.opensActionList) {
            this.owner.openActionList();
        } else if (this.owner.callbacks != null) {
            this.owner.callbacks.executeAction(this.owner.layer, this.owner.poi, this.action);
        }
    }
}
