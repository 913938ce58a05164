package com.pelvalia.player.event;

import com.pelvalia.poi.AbstractPoiManager;

/**
 * Posted sticky whenever the active layer session changes; the session is null when no layer is
 * open.
 */
public class LayerSessionEvent {
    private final AbstractPoiManager session;

    /**
     * A null session is allowed and announces that no layer is open any more.
     */
    public LayerSessionEvent(AbstractPoiManager session) {
        this.session = session;
    }

    public AbstractPoiManager getSession() {
        return session;
    }
}
