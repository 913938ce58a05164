/*
 * Dismisses the nothing-found tips on tap and puts the screen back in its idle scan state: scan
 * button shown, detach layout hidden, watermark reset.
 */
package com.pelvalia.player.arview;

import android.view.View;

class NothingFoundClickListener implements View.OnClickListener {
    final  VisionFragment fragment;

    NothingFoundClickListener(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.nothingFoundView.hide();
        fragment.scanView.setVisibility(View.VISIBLE);
        fragment.detachLayout.setVisibility(View.GONE);
        fragment.updateWatermark(false);
    }
}
