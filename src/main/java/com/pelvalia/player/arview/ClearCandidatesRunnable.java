package com.pelvalia.player.arview;

/**
 * Once an image is matched or tracked, the tips about finding nothing are taken away.
 */
class ClearCandidatesRunnable implements Runnable {
    final VisionFragment fragment;

    ClearCandidatesRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A null view means there is nothing to hide.
        if (fragment.nothingFoundView != null) {
            fragment.nothingFoundView.hide();
        }
    }
}
