/*
 * Shows the detach layout in its compact close-button form, with no background or label. It
 * applies the same isGoogleGlass, suppression and overlay-enabled checks as ShowDetachRunnable.
 */
package com.pelvalia.player.arview;

import android.view.View;

import com.pelvalia.util.DeviceQuirks;

class ShowOverlayRunnable implements Runnable {
    final  VisionFragment fragment;

    ShowOverlayRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!DeviceQuirks.isGoogleGlass && !fragment.overlaySuppressed && fragment.overlayEnabled) {
            fragment.updateDetachOverlay(true);
            fragment.detachLayout.setVisibility(View.VISIBLE);
        }
    }
}
