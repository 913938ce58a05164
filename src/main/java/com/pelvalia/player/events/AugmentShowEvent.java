package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted the first time an augment has been on screen long enough to count as shown.
 */
public class AugmentShowEvent extends AugmentEvent {
    /**
     * The layer and the POI are stored as given, without null checks.
     */
    public AugmentShowEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
