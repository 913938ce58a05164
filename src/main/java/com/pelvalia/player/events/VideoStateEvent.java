package com.pelvalia.player.events;

import com.pelvalia.data.POI;

/**
 * Posted when a playing video switches to full screen (mode false) and when it plays inline again
 * (mode true).
 */
public class VideoStateEvent {
    public final POI poi;
    public final String url;
    /**
     * Matches VideoPlayEvent.mode, so receivers can treat both flags alike.
     */
    public final boolean mode;

    public VideoStateEvent(POI poi, String url, boolean mode) {
        this.poi = poi;
        this.url = url;
        this.mode = mode;
    }
}
