/*
 * Callback pair for showing and hiding playback controls.
 */
package com.pelvalia.ui;

public interface PlaybackControls {
    public void onShowControls();
    public void onHideControls();
}
