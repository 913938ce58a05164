package com.pelvalia.player.events;

/**
 * Posted when the audio player's controls are shown (true) or hidden (false).
 */
public class AudioStateEvent {
    /**
     * Final, so one posted event always reports a single state.
     */
    public final boolean visible;

    public AudioStateEvent(boolean visible) {
        this.visible = visible;
    }
}
