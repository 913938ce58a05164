package com.pelvalia.player;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Runs an action attached to a POI.
 */
public interface ActionExecutor {
    /**
     * The POI may be used to check the trigger range before the action runs.
     */
    void executeAction(Layer20 layer, POI poi, Action action);
}
