/*
 * Toggles detachment of the AR content when the detach button or its label is tapped. It first
 * cancels the fragment's pending results, scan, no-match and detach runnables, so none of them
 * fires in the middle of the toggle.
 */
package com.pelvalia.player.arview;

import android.view.View;

class DetachClickListener implements View.OnClickListener {
    final VisionFragment fragment;

    DetachClickListener(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // disable all pending hide/show runnables:
        if (fragment.handler != null) {
            fragment.handler.removeCallbacks(fragment.resultsRunnable);
            fragment.handler.removeCallbacks(fragment.showScanRunnable);
            fragment.handler.removeCallbacks(fragment.noMatchRunnable);
            fragment.handler.removeCallbacks(fragment.showDetachRunnable);
        }

        if (fragment.arFragment != null) {
            // The AR fragment's current state picks the direction, so one listener serves both
            // detach and reattach.
            if (fragment.arFragment.isContentDetached()) {
                fragment.reattach();
            } else {
                fragment.detach();
            }
        }
    }
}
