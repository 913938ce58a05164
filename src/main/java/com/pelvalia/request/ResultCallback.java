/*
 * Receives a loader's final response; LoadTask calls it on the main thread.
 */
package com.pelvalia.request;

public interface ResultCallback {
	public void onResult( Response response);
}
