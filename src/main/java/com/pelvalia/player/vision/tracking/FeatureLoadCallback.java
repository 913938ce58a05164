/*
 * Receives the image features loaded by the cache manager and registers them with the owner's
 * tracking controller under a fixed target key. On error the failure is only logged, so that
 * target is never added.
 */
package com.pelvalia.player.vision.tracking;

import android.util.Log;

import com.pelvalia.data.cache.LoadCallback;

class FeatureLoadCallback implements LoadCallback {
    final ReferenceImageTracker owner;
    private String key;

    public FeatureLoadCallback(ReferenceImageTracker owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(final String url, final Object data) {
        // The cache result is cast to String, so any other type throws ClassCastException.
        onFeaturesLoaded(url, (String) data);
    }

    public void onFeaturesLoaded(String featUrl, final String featureTarget) {
        owner.trackingController.addTarget(featureTarget, key);
        owner.trackingController.activateTarget(key, owner.isRefreshing());
    }

    @Override
    public void onError(String error) {
        Log.e(ReferenceImageTracker.TAG, "Could not load image features: " + error);
    }
}
