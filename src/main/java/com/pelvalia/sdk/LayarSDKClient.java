package com.pelvalia.sdk;

import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

import java.io.File;

/**
 * Callbacks from the SDK screen to the app that started it. Every method has a default, so an app
 * overrides only what it needs.
 */
public class LayarSDKClient {

    /**
     * Set by LayarSDKFragment.setClient; stays null until a fragment takes this client.
     */
    LayarSDKFragment sdkFragment;

    /**
     * Returns the fragment showing the SDK screen, or null before it exists.
     */
    public LayarSDKFragment getSdkFragment() {
        return sdkFragment;
    }

    /**
     * Asked before an action runs; returning false means the app has dealt with it.
     */
    public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
        return true;
    }

    /**
     * Asked when a visual search found nothing; returning true shows the tips.
     */
    public boolean shouldShowNoResultsFound(File scanImage) {
        // Returning false leaves reporting the empty result to the app.
        return true;
    }

    /**
     * The empty defaults from here on ignore each event; an app overrides only the ones it needs.
     */
    public void onLayerLaunched(Layer layer, String referenceImageKey) {
    }

    public void onVisualSearchResult(int responseCode, String errorString, VisualSearchResult[] results) {
    }

    public void onReferenceImageTracked(Layer layer, String referenceImageKey) {
    }

    public void onReferenceImageLost(Layer layer, String referenceImageKey) {
    }

    public void onContentVisible(boolean visible) {
    }

    public void onPopOutTriggered(Layer layer, String referenceImageKey) {
    }

    public void onPopOutClosed(Layer layer, String referenceImageKey) {
    }

    public void onAugmentClicked(Layer layer, Poi poi) {
    }

    public void onAugmentFocused(Layer layer, Poi poi) {
    }

    public void onAugmentShown(Layer layer, Poi poi) {
    }

    public void onQRCodeRecognized(String content) {
    }

    public void onVideoPlaybackStarted(Layer layer, Poi poi) {
    }
}
