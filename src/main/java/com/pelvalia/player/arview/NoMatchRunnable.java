package com.pelvalia.player.arview;

/**
 * Runs a while after the last matched QR code was lost: with nothing matched or tracked, QR
 * tracking is turned off.
 */
class NoMatchRunnable implements Runnable {
    final VisionFragment fragment;

    NoMatchRunnable(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both counts are checked again at run time, since a match or track may have arrived
        // during the delay.
        if (fragment.matchingCount == 0 && fragment.trackedCount == 0 && fragment.arFragment != null) {
            fragment.arFragment.setTrackingEnabled(false);
        }
    }
}
