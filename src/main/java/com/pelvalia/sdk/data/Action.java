package com.pelvalia.sdk.data;

/**
 * Immutable action value handed to SDK clients, which may handle the action themselves.
 */
public class Action {
    private final String uri;

    /**
     * The URI is stored as given; clients read it through getUri.
     */
    public Action(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
