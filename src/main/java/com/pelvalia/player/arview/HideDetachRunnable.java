/*
 * Resets the detach overlay to its compact close-button form and then hides the whole detach
 * layout.
 */
package com.pelvalia.player.arview;

import android.view.View;

class HideDetachRunnable implements Runnable {
    final  VisionFragment fragment;

    HideDetachRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateDetachOverlay(true);
        fragment.detachLayout.setVisibility(View.GONE);
    }
}
