package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted when the user taps an augment (a POI) in the AR view.
 */
public class AugmentClickEvent extends AugmentEvent {
    /**
     * The layer and the POI are stored as given, without null checks.
     */
    public AugmentClickEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
