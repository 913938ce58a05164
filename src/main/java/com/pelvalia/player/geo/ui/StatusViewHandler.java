/*
 * Rotates StatusView's entries: each message advances the index modulo the entry count, redraws
 * and re-posts itself after five seconds. Example: with 3 entries, index 2 wraps to 0.
 */
package com.pelvalia.player.geo.ui;

import android.os.Handler;
import android.os.Message;

class StatusViewHandler extends Handler {

	final StatusView view;
	
	StatusViewHandler(StatusView view) {
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int size = view.statusSource.size();
		view.index = (view.index + 1) % size;
		view.updateText();
		view.handler.sendEmptyMessageDelayed(1, 5000);
	}
	
}
