/*
 * Closes the owning ActionListDialog whenever an action is picked, and always returns false from
 * intercept.
 */
package com.pelvalia.ui2;

import com.pelvalia.actions.ActionInterceptor;
import com.pelvalia.data.Action;

class ActionSelectHandler implements ActionInterceptor {
    final ActionListDialog owner;

    ActionSelectHandler(ActionListDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean intercept(final Action action) {
        this.owner.dismiss();
        return false;
    }
}
