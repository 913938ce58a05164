/*
 * Manages POIs for a layer whose content is found by image recognition. Each reference image is
 * stored under the layer name, an underscore and the image key, and its features are loaded once
 * through the cache manager. FeatureLoadCallback then adds the resulting target to the
 * TrackingController and activates it. Responses replace the image records and rebuild the links
 * between targets, and matched keys are turned into POI actions through a PoiNotifier. stop and
 * scheduleRefresh deactivate and reactivate every known target.
 */
package com.pelvalia.player.vision.tracking;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.data.Action;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.ReferenceImage.Link;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.LayerChangeListener;
import com.pelvalia.poi.PoiActionTrigger;
import com.pelvalia.request.PoiResponse;
import com.pelvalia.request.Response;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.location.LocationTracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceImageTracker extends AbstractPoiManager {

    static final String TAG = ReferenceImageTracker.class.getSimpleName();

    /**
     * Read by FeatureLoadCallback when the features arrive.
     */
    final TrackingController trackingController;
    private final PoiActionTrigger actionDispatcher;
    /**
     * Holds the keys whose most recently applied image had links.
     */
    private final Set activeKeys = new HashSet();
    /**
     * Maps each key to its features URL. It keeps the first URL seen for a key and decides whether
     * a load is still needed.
     */
    private final Map imageUrls = new HashMap();
    /**
     * Maps each key to the most recently received ReferenceImage.
     */
    private final Map imagesByKey = new HashMap();

    public ReferenceImageTracker(Layer20 layer,
            TrackingController trackingController,
            LocationTracker locationTracker) {
        super(layer, locationTracker);
        actionDispatcher = new PoiNotifier(layer, this);
        // This is assigned before any feature load starts, because each load callback uses it.
        this.trackingController = trackingController;
        final List<ReferenceImage> referenceImages = java.util.Arrays.asList(layer.referenceImages);
        if (referenceImages != null) {
            for (final ReferenceImage image : referenceImages) {
                final String key = keyFor(image.key);
                imagesByKey.put(key, image);
                // A key that is already present keeps its first features URL and is not loaded
                // again, though its image record is still replaced.
                if (!imageUrls.containsKey(key)) {
                    imageUrls.put(key, image.featuresUrl);
                    AppEnvironment.requireInstance().getCacheManager().load(image.featuresUrl,
                            new FeatureLoadCallback(this, key));
                }
            }
        }
        setPoiSource(new PoiSelectionState());
    }

    private String keyFor(final String imageKey) {
        // For layer "shop" and image key "poster", this gives "shop_poster".
        return getLayer().getName() + "_" + imageKey;
    }

    @Override
    protected PoiActionTrigger createActionDispatcher() {
        return actionDispatcher;
    }

    @Override
    public void applyResponse(PoiResponse response) {
        super.applyResponse(response);
        for (final ReferenceImage image : (List<ReferenceImage>) response.referenceImages) {
            final String key = keyFor(image.key);
            imagesByKey.put(key, image);
            if (!imageUrls.containsKey(key)) {
                imageUrls.put(key, image.featuresUrl);
                AppEnvironment.requireInstance().getCacheManager().load(image.featuresUrl,
                        new FeatureLoadCallback(this, key));
            }
            if (image.hasLinks) {
                activeKeys.add(key);
                // The existing links are removed first, so a repeated response replaces them
                // instead of adding to them.
                trackingController.unlinkTarget(key);
                for (final Link link : (List<Link>) image.links) {
                    // Linked target keys are built the same way, so link.to names an image key
                    // within this layer.
                    trackingController.addLinkedTarget(key, keyFor(link.to),
                            link.transform.matrix);
                }
            } else {
                activeKeys.remove(key);

            }
        }
        final int responseCode = response.getResponseCode();
        // Only codes 20 to 29 forward the response's error text as a status. Even then, the text
        // must be non-empty and a listener must be set.
        if (responseCode >= 20 && responseCode <= 29) {
            String err = response.getErrorString();
            if (!TextUtils.isEmpty(err)) {
                LayerChangeListener listener = getListener();
                if (listener != null) {
                    listener.onStatusChanged(err);
                }
            }
        }
    }

    @Override
    public void onResult(final Response response) {
        applyResponse((PoiResponse) response);
    }

    public void notifyPoiForKey(String key) {
        // Every FTPoi whose reference image maps to key is dispatched, so one key can fire several
        // POIs. The notifier posts each one to its handler.
        for (POI poi : (Collection<POI>) getPoiMap().values()) {
            if (poi instanceof FTPoi && key.equals(keyFor(((FTPoi) poi).referenceImage))) {
                PoiActionTrigger dispatcher = createActionDispatcher();
                dispatcher.processPoi(poi, LocationTracker.getCurrentLocation());
            }
        }
    }

    /**
     * Reactivates the known reference images and reloads the features of those the tracking
     * controller no longer holds.
     */
    @Override
    public void scheduleRefresh(Map params) {
        super.scheduleRefresh(params);
        for (final String key : (Set<String>) imageUrls.keySet()) {
            if (trackingController.containsTarget(key)) {
                trackingController.activateTarget(key, true);
            } else {
                Log.d(TAG, "Restoring reference image: " + key);
                AppEnvironment.requireInstance().getCacheManager().load(
                        (String) imageUrls.get(key),
                        new FeatureLoadCallback(this, key));
            }
        }
    }

    @Override
    protected void updateLocation(Location location) {

    }

    @Override
    public void selectPoi(final POI poi) {
        super.selectPoi(poi);
        // If there is no valid action, only the superclass selection runs.
        Action action = findFirstValidAction(poi.actions);
        if (action != null) {
            // The click is recorded as "AR" when tracking is enabled, otherwise as "DET".
            String type = trackingController.isTrackingEnabled() ? "AR" : "DET";
            LocalyticsHelper.logAugmentClick(getLayer(), poi.id, action.getContentType(),
                    ((FTPoi) poi).referenceImage, type);
            handlePoiAction(poi, action);
        }

    }

    public boolean isActive(String key) {
        return activeKeys.contains(key);
    }

    public String getImageUrl(String key) {
        ReferenceImage image = (ReferenceImage) imagesByKey.get(key);
        return image != null ? image.imageUrl : null;
    }

    public ReferenceImage getImage(String key) {
        return (ReferenceImage) imagesByKey.get(key);
    }

    @Override
    public void stop() {
        super.stop();
        for (final String key : (Set<String>) imageUrls.keySet()) {
            // Targets are deactivated but kept in imageUrls, so scheduleRefresh can reactivate
            // them later.
            trackingController.activateTarget(key, false);
        }
    }

}
