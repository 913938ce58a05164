package com.pelvalia.player.events;

/**
 * Posted when the AR view is uncovered again, so its overlays and tips may show.
 */
public class OverlayResumedEvent {
}
