/*
 * Remembers the last POI reported through notifyPoi and pushes each change to the PoiListener set.
 * That set is guarded by its own monitor. The radius and POI-list callbacks do nothing.
 */
package com.pelvalia.player.vision.tracking;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.poi.PoiListener;
import com.pelvalia.poi.PoiSource;
import com.pelvalia.poi.RadiusListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Minimal PoiSource that forwards POI changes to its listeners and reports no current POI.
public class PoiSelectionState implements PoiSource {
    /**
     * Compared by reference in notifyPoi. getCurrentPoi does not read this field.
     */
    private POI currentPoi;
    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and the
     * notification order is unspecified.
     */
    private Set listeners = new HashSet();

    @Override
    public POI getCurrentPoi() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void addPoiListener(PoiListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePoiListener(PoiListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onPoisUpdated(Layer20 layer, List pois, List added, List removed) {

    }

    @Override
    public void notifyPoi(POI poi, boolean isUserAction) {
        // The comparison is by reference, so reporting the same object again sends nothing.
        // Reporting null after a POI notifies the listeners with null. isUserAction is ignored.
        if (currentPoi != poi) {
            currentPoi = poi;
            notifyListeners();
        }
    }

    public void notifyListeners() {
        // Iterates over a copy taken under the set's monitor, so a listener may be added or
        // removed meanwhile.
        final List copy;
        synchronized (listeners) {
            copy = new ArrayList(listeners);
        }
        for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
            final PoiListener listener = (PoiListener) iterator.next();
            if (listener != null) {
                // Every listener is told the change was not a user action.
                listener.onPoiChanged(currentPoi, false);
            }
        }
    }

    @Override
    public void addRadiusListener(RadiusListener listener) {
    }

    @Override
    public void onLayerRadius(Layer20 layer, int radius) {
    }

    @Override
    public void removeRadiusListener(RadiusListener listener) {
    }

}
