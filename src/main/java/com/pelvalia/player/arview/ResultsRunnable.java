package com.pelvalia.player.arview;

/**
 * Runs a while after a scan found layers: if no image has been matched or tracked since, the user
 * is asked to point back at the page.
 */
class ResultsRunnable implements Runnable {
    final VisionFragment fragment;

    ResultsRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Read at run time, so any match or track during the delay, or a suppressed overlay, keeps
        // the hint hidden.
        if (fragment.matchingCount == 0 && fragment.trackedCount == 0 && !fragment.overlaySuppressed
                && fragment.nothingFoundView != null) {
            fragment.nothingFoundView.showPointBack();
        }
    }
}
