package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Posted when the augment in focus changes; the POI is null when none is.
 */
public class AugmentFocusEvent extends AugmentEvent {
    /**
     * Pass a null POI to report that no augment has focus.
     */
    public AugmentFocusEvent(Layer20 layer, POI poi) {
        super(layer, poi);
    }
}
