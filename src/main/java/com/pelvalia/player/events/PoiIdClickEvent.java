package com.pelvalia.player.events;

/**
 * A click on a POI known only by its id.
 */
public class PoiIdClickEvent {
    private final String poiId;

    /**
     * The id is stored as given; no lookup or null check happens here.
     */
    public PoiIdClickEvent(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiId() {
        return poiId;
    }
}
