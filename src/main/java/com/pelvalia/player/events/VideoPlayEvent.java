package com.pelvalia.player.events;

import com.pelvalia.data.POI;

/**
 * Posted when a video starts playing; mode is true when it plays inline in the AR view, false when
 * it opens full screen. The POI is null for a video from a QR code.
 */
public class VideoPlayEvent {
    public final POI poi;
    public final String url;
    /**
     * Same meaning as VideoStateEvent.mode: true is inline, false is full screen.
     */
    public final boolean mode;

    public VideoPlayEvent(POI poi, String url, boolean mode) {
        this.poi = poi;
        this.url = url;
        this.mode = mode;
    }
}
