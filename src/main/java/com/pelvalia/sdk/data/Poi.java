/*
 * Holds the POI fields passed to SDK clients: an id, content type, URI, reference image key and
 * location. Each is final, set once in the constructor, and may be null because callers pass null
 * for unknown values.
 */
package com.pelvalia.sdk.data;

import android.location.Location;

public class Poi {
    private final String id;
    private final String contentType;
    private final String uri;
    private final String referenceImageKey;
    /**
     * The Location is stored by reference, so changes made to it elsewhere show through
     * getLocation.
     */
    private final Location location;

    public Poi(String id, String contentType, String uri, String referenceImageKey, Location location) {
        this.id = id;
        this.contentType = contentType;
        this.uri = uri;
        this.referenceImageKey = referenceImageKey;
        this.location = location;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getReferenceImageKey() {
        return referenceImageKey;
    }

    public String getUri() {
        return uri;
    }
}
