package com.pelvalia.player.events;

/**
 * Posted when something covers the AR view, so its overlays and tips stay hidden.
 */
public class OverlaySuppressedEvent {
}
