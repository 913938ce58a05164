/*
 * Returns to the idle scan state: the scan button shows and the detach layout hides. This happens
 * only while auto-hide is on, the audio player isn't visible and overlays aren't suppressed.
 */
package com.pelvalia.player.arview;

import android.view.View;

class ShowScanRunnable implements Runnable {
    final  VisionFragment fragment;

    ShowScanRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.autoHideEnabled && (fragment.audioView.getVisibility() != View.VISIBLE) && !fragment.overlaySuppressed) {
            fragment.scanView.setVisibility(View.VISIBLE);
            fragment.updateDetachOverlay(true);
            fragment.detachLayout.setVisibility(View.GONE);
            fragment.updateWatermark(false);
        }
    }
}
