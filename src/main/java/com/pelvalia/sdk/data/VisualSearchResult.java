/*
 * Pairs a layer with the recognized reference image ids; the array is exposed without copying.
 */
package com.pelvalia.sdk.data;

public class VisualSearchResult {
    public final Layer layer;
    public final String[] recognizedReferenceImageIds;

    public VisualSearchResult(Layer layer, String[] recognizedReferenceImageIds) {
        this.layer = layer;
        this.recognizedReferenceImageIds = recognizedReferenceImageIds;
    }
}
