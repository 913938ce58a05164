package com.pelvalia.player.events;

import com.pelvalia.data.POI;

/**
 * Posted when the user interacts with the HTML content of a POI.
 */
public class HtmlInteractionEvent {
    /**
     * Final, so receivers read the POI directly without a getter.
     */
    public final POI poi;

    public HtmlInteractionEvent(POI poi) {
        this.poi = poi;
    }
}
