package com.pelvalia.data;

/**
 * Types of actions, as deduced from an action's URI and content type.
 *
 */
public enum ActionType {
	
	/**
	 * Computed by ActionHelper.classify. CUSTOM is the fallback.
	 */
	AUDIO, VIDEO, LINK, LAYAR, ASYNC, SHARE, VCARD, CUSTOM

}
