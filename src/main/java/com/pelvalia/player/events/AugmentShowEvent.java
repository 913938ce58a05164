package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted the first time an augment has been on screen long enough to count as shown.
 */
public class AugmentShowEvent {
    private final Layer20 layer;
    private final POI poi;

    public AugmentShowEvent(Layer20 layer, POI poi) {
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
