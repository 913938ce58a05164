/*
 * Hides the stored view on any click; VisionFragment passes the detach tip view itself, so tapping
 * the tip dismisses it.
 */
package com.pelvalia.player.arview;

import android.view.View;

class DismissTipClickListener implements View.OnClickListener {
    final  VisionFragment fragment;
    final View view;

    DismissTipClickListener(VisionFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.GONE);
    }
}
