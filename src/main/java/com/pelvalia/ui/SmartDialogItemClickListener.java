/*
 * Dismisses the dialog on any list item click, then passes the clicked row view to
 * params.itemClickListener when one is set; position and id are not passed on.
 */
package com.pelvalia.ui;

import android.view.View;
import android.widget.AdapterView;

class SmartDialogItemClickListener implements AdapterView.OnItemClickListener {
    final SmartDialog dialog;
    final SmartDialogParams params;

    SmartDialogItemClickListener(SmartDialog dialog, SmartDialogParams params) {
        this.dialog = dialog;
        this.params = params;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        dialog.dismiss();
        if (params.itemClickListener != null) {
            params.itemClickListener.onClick(view);
        }
    }
}
