/*
 * Tracks the one selected POI of a layer, and whether an event chose it (explicit) or it was
 * picked automatically. It derives a display state from the POI's flags, then pushes the selection
 * to PoiListeners and the state to RadiusListeners. notifyPoi is where selection changes;
 * onPoisUpdated and refreshSelection feed it after each data update. selectedPoi, explicit and
 * state change under poiLock. notifyPoi calls the listeners after releasing that lock, each on a
 * snapshot of its set.
 */
package com.pelvalia.player.geo.layer;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.poi.LayerListener;
import com.pelvalia.poi.PoiListener;
import com.pelvalia.poi.PoiSource;
import com.pelvalia.poi.RadiusListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PoiSelector implements PoiSource, LayerListener {

    /**
     * Guarded by poiLock, together with explicit and state.
     */
    private POI selectedPoi;
    private boolean explicit;
    private final Object poiLock = new Object();
    private Set poiListeners = new HashSet();
    private final Object listenerLock = new Object();
    private Set stateListeners = new HashSet();
    /**
     * Cleared after the first non-null selection, so the shown-augment event is logged once per
     * selector.
     */
    private boolean analyticsPending = true;
    private Layer20 layer;
    private int state;

    public PoiSelector(Layer20 layer) {
        this.layer = layer;
    }

    @Override
    public POI getCurrentPoi() {
        synchronized (poiLock) {
            return selectedPoi;
        }
    }

    @Override
    public void addPoiListener(PoiListener listener) {
        synchronized (poiListeners) {
            poiListeners.add(listener);
        }
    }

    @Override
    public void addRadiusListener(RadiusListener listener) {
        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
    }

    @Override
    public void notifyPoi(POI newPoi, boolean eventInitiated) {
        synchronized (poiLock) {
            // An explicit selection cannot be replaced by an automatic one; only an event or a
            // clear (null) gets through.
            if ((explicit) && (!eventInitiated) && (newPoi != null)) {
                return;
            }
            // Clearing an empty selection is a no-op, so no listener is told.
            if ((!explicit) && (selectedPoi == null) && (newPoi == null)) {
                return;
            }

            // The same POI id with the same explicitness changes nothing; a change in explicitness
            // alone still goes through.
            if ((selectedPoi != null) && (newPoi != null) && (selectedPoi.id.equals(newPoi.id)) && (explicit == eventInitiated)) {
                return;
            }
            if (newPoi != null) {
                newPoi.inFocus = false;
            }
            if ((newPoi != null) && (eventInitiated) && (!newPoi.showBiwOnClick)) {
            }
            selectedPoi = newPoi;
            explicit = newPoi == null ? false : eventInitiated;
            // State 1 (which BriefInfoView hides) covers a clear, an automatic pick that is not
            // focusable, and an explicit pick that does not open on click, which also drops
            // explicit. State 3 is an automatic pick with showSmallBiw, 2 an explicit pick with
            // showBiwOnClick, and 0 any other automatic pick. Example: tapping a POI with
            // showBiwOnClick gives explicit true and state 2.
            if ((newPoi == null) || ((!explicit) && (!newPoi.focusable)) || ((explicit) && (!newPoi.showBiwOnClick))) {
                explicit = false;
                state = 1;
            } else if ((newPoi.showSmallBiw) && (!explicit)) {
                state = 3;
            } else if ((explicit) && (newPoi.showBiwOnClick)) {
                state = 2;
            } else {
                state = 0;
            }
        }

        notifyPoiListeners();
        notifyStateListeners();
        if ((newPoi != null) && (analyticsPending)) {
            LocalyticsHelper.logAugmentShown(layer, newPoi, null, "AR");
            analyticsPending = false;
        }
    }

    @Override
    public void onLayerRadius(Layer20 layer, int radius) {
    }

    @Override
    public void onPoisUpdated(Layer20 layer, List newPois, List updatedPois, List removedPois) {
        synchronized (poiLock) {
            // An updated POI with the selected id replaces the held instance, so listeners see the
            // new data; a removed one clears the selection. notifyPoi takes poiLock again, which
            // Java monitors allow on the same thread.
            if (selectedPoi != null) {
                Iterator it = updatedPois.iterator();
                while (it.hasNext()) {
                    POI poi = (POI) it.next();
                    if (poi.id.equals(selectedPoi.id)) {
                        this.selectedPoi = poi;
                        notifyPoiListeners();
                    }
                }
                it = removedPois.iterator();
                while (it.hasNext()) {
                    POI poi = (POI) it.next();
                    if (!poi.id.equals(selectedPoi.id)) continue;
                    notifyPoi(null, false);
                    break;
                }
            }
        }
        // Updated and new POIs together decide whether the selection stays and which in-focus POI
        // may be chosen.
        ArrayList updatableList = new ArrayList();
        updatableList.addAll(updatedPois);
        updatableList.addAll(newPois);
        refreshSelection(updatableList);
    }

    public void refreshSelection(List updatableList) {
        // An explicit selection that is still in the list is left alone. Any selection missing
        // from the list is cleared, which is a no-op when nothing is selected.
        if ((selectedPoi != null) && (explicit) && (updatableList.contains(selectedPoi))) {
            return;
        }
        if (!updatableList.contains(selectedPoi)) {
            notifyPoi(null, false);
        }
        if (explicit) {
            return;
        }
        // The first POI flagged inFocus is selected as if by an event. notifyPoi clears its
        // inFocus flag, so that flag does not pick it again.
        Iterator it = updatableList.iterator();
        while (it.hasNext()) {
            POI poi = (POI) it.next();
            if ((poi != null) && (poi.inFocus)) {
                notifyPoi(poi, true);
                break;
            }
        }
    }

    @Override
    public void removePoiListener(PoiListener listener) {
        synchronized (poiListeners) {
            poiListeners.remove(listener);
        }
    }

    @Override
    public void removeRadiusListener(RadiusListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    @Override
    public boolean isActive() {
        synchronized (poiLock) {
            return explicit;
        }
    }

    public void notifyPoiListeners() {
        // Iterates over a copy taken under the set's monitor, so a listener may be added or
        // removed meanwhile, and listeners are called without holding that monitor.
        Iterator it;
        synchronized (poiListeners) {
            it = new ArrayList(poiListeners).iterator();
        }
        while (it.hasNext()) {
            PoiListener listener = (PoiListener) it.next();
            if (listener != null) {
                listener.onPoiChanged(selectedPoi, explicit);
            }
        }
    }

    /**
     * Same snapshot pattern as notifyPoiListeners, passing the derived state.
     */
    public void notifyStateListeners() {
        Iterator it;
        synchronized (stateListeners) {
            it = new ArrayList(stateListeners).iterator();
        }
        while (it.hasNext()) {
            RadiusListener listener = (RadiusListener) it.next();
            if (listener != null) {
                listener.onRadiusChanged(state);
            }
        }
    }
}
