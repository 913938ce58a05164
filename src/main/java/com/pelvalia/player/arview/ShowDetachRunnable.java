/*
 * Shows the full detach layout, with its dimmed background, label and possibly the tip. It does
 * nothing when DeviceQuirks.isGoogleGlass is set, overlays are suppressed or overlays are
 * disabled.
 */
package com.pelvalia.player.arview;

import android.view.View;

import com.pelvalia.util.DeviceQuirks;

class ShowDetachRunnable implements Runnable {
    final  VisionFragment fragment;

    ShowDetachRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!DeviceQuirks.isGoogleGlass && !fragment.overlaySuppressed && fragment.overlayEnabled)
        {
            fragment.updateDetachOverlay(false);
            fragment.detachLayout.setVisibility(View.VISIBLE);
        }
    }
}
