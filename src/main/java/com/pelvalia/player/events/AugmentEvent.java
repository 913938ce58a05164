package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * An event about one augment (a POI) of a layer; each kind of event is a class of its own, since
 * the event bus hands events to receivers by class.
 */
public abstract class AugmentEvent {
    private final Layer20 layer;
    private final POI poi;

    /**
     * Protected, so instances come only from the event subclasses, one class per kind; the values
     * are stored unchecked.
     */
    protected AugmentEvent(Layer20 layer, POI poi) {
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
