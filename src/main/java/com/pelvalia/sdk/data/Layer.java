package com.pelvalia.sdk.data;

/**
 * Immutable layer value handed to SDK clients: its unique name, readable title and icon URL.
 */
public class Layer {
    private final String name;
    private final String title;
    private final String icon;

    /**
     * Values are stored as given; LayarSDKFragment.toSdkLayer fills them from the internal layer.
     */
    public Layer(String name, String title, String icon) {
        this.name = name;
        this.title = title;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
