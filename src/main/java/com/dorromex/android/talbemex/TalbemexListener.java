/*
 * A resolver uses this callback pair to say its service is ready and to deliver one lookup result.
 */
package com.dorromex.android.talbemex;

public interface TalbemexListener {
	void talbemexServiceReady();
	void scanComplete(String description, String content, long payloadData);
}
