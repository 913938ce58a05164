package com.pelvalia.data;

import android.content.Intent;

/**
 * Intent handler interface. Equivalent to the onNewIntent of android activities.
 * This allows calling classes to keep a reference to a class that implements this
 * interface and notify it of new intents.
 * 
 * 
 */
public interface IntentHandler {
	
	/**
	 * Handles the given intent.
	 * @param intent Intent to handle.
	 */
	public void handle(Intent intent);
}
