package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted when the augment in focus changes; the POI is null when none is.
 */
public class AugmentFocusEvent {
    private final Layer20 layer;
    private final POI poi;

    public AugmentFocusEvent(Layer20 layer, POI poi) {
        this.layer = layer;
        this.poi = poi;
    }

    public Layer20 getLayer() {
        return layer;
    }

    public POI getPoi() {
        return poi;
    }
}
