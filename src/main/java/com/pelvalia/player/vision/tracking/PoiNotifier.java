/*
 * Action trigger that runs POI processing as a task posted to the inherited handler. It fires only
 * auto-trigger actions, and only for POIs not yet handled. Location updates are ignored.
 */
package com.pelvalia.player.vision.tracking;

import android.location.Location;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.poi.PoiActionTrigger;
import com.pelvalia.poi.PoiProvider;

public class PoiNotifier extends PoiActionTrigger {

    private static final String TAG = PoiNotifier.class.getSimpleName();
    /**
     * Used when a POI is dispatched without a location. It is built with TAG as its provider, and
     * no coordinates are ever set on it.
     */
    final Location defaultLocation;

    private class PoiDispatchTask implements Runnable {

        final PoiNotifier owner;
        final POI poi;
        final Location location;

        PoiDispatchTask(PoiNotifier owner, POI poi, Location location) {
            this.owner = owner;
            this.poi = poi;
            this.location = location;
        }

        @Override
        public void run() {
            // Calls the superclass implementation directly. Calling processPoi on this object
            // would post yet another task instead of processing the POI.
            PoiNotifier.super.processPoi(poi, location == null ? owner.defaultLocation : location);
        }
    }

    public PoiNotifier(Layer20 layer, PoiProvider poiProvider) {
        super(layer, poiProvider);
        defaultLocation = new Location(TAG);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location updates do not trigger actions here
    }

    @Override
    public void processPoi(POI poi, Location location) {
        // The POI is processed by the posted task, not during this call.
        handler.post(new PoiDispatchTask(this, poi, location));

    }

    @Override
    protected boolean isActionTriggerable(POI poi, Action action) {
        return action.isAutoTrigger() && !handledPoiIds.contains(poi.id);
    }

}
