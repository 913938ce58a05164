/*
 * Keeps the scan button and the event bus in step with the audio player's controls. Showing the
 * controls hides the scan button, and both directions post an AudioStateEvent carrying whether the
 * controls are now showing.
 */
package com.pelvalia.player.arview;

import android.view.View;

import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.events.AudioStateEvent;
import com.pelvalia.ui.PlaybackControls;

class PlaybackControlsListener implements PlaybackControls {
    final VisionFragment fragment;

    PlaybackControlsListener(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowControls() {
        fragment.scanView.setVisibility(View.GONE);
        EventBusProvider.getEventBus().post(new AudioStateEvent(true));
    }

    @Override
    public void onHideControls() {
        boolean isDetached = (fragment.arFragment != null) && fragment.arFragment.isContentDetached();
        // The scan button comes back half a second later only when content isn't detached and no
        // image is matched or tracked.
        if (!isDetached && fragment.matchingCount == 0 && fragment.trackedCount ==0) {
            fragment.handler.postDelayed(fragment.showScanRunnable, 500l);
        }
        EventBusProvider.getEventBus().post(new AudioStateEvent(false));
    }
}
