package com.pelvalia.player.arview;

import android.view.View;

/**
 * Drops a pending detach offer and hides the detach bar, unless content is detached now.
 */
class ResetDetachRunnable implements Runnable {
    final VisionFragment fragment;

    ResetDetachRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.handler != null) {
            // Cancels a detach offer still pending, so it cannot appear after this reset.
            fragment.handler.removeCallbacks(fragment.showDetachRunnable);
        }
        boolean isDetached = fragment.arFragment != null && fragment.arFragment.isContentDetached();
        // The bar stays visible while content is detached.
        if (fragment.detachLayout != null && !isDetached) {
            fragment.detachLayout.setVisibility(View.GONE);
        }
    }
}
