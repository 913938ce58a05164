/*
 * Handles the result of a layer detail request: on success it stores the layer in the fragment's
 * loadedLayers by name, replacing any same-named entry, then opens it with the URI captured at
 * construction. A failed response does nothing.
 */
package com.pelvalia.sdk;

import android.net.Uri;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.request.LayerDetailResponse;
import com.pelvalia.request.ResultCallback;
import com.pelvalia.request.Response;

class LayerLoadListener implements ResultCallback {
    final LayarSDKFragment fragment;
    final Uri uri;
    LayerLoadListener(LayarSDKFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onResult(Response response) {
        // The cast assumes every response delivered here is a LayerDetailResponse; any other type
        // throws ClassCastException.
        handleLayerResult((LayerDetailResponse) response);
    }

    public void handleLayerResult(LayerDetailResponse response) {
        if (response.isSuccess()) {
            final Layer20 layer = response.getLayer();
            fragment.loadedLayers.put(layer.getName(), layer);
            fragment.openLayer(layer, uri);
        }
    }
}
