package com.pelvalia.player;

import de.greenrobot.event.EventBus;

/**
 * Provides a shared {@link EventBus} instance.
 */
public class EventBusProvider {

	/**
	 * Shared by every caller in the process, created when the class loads.
	 */
	private static EventBus eventBus = new EventBus();

	public static EventBus getEventBus() {
		return eventBus;
	}
}
