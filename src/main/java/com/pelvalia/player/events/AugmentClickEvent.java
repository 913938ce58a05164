package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted when the user taps an augment (a POI) in the AR view.
 */
public class AugmentClickEvent {
    private final Layer20 layer;
    private final POI poi;

    public AugmentClickEvent(Layer20 layer, POI poi) {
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
