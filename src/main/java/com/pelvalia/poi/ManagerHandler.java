/*
 * Runs queued refresh requests on the handler's thread: a what-0 message makes the manager perform
 * a request with the message's parameter map.
 */
package com.pelvalia.poi;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

@SuppressLint("HandlerLeak")
class ManagerHandler extends Handler {
	
	final AbstractPoiManager manager;
	
	ManagerHandler(AbstractPoiManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message message) {
		// Messages delivered after stop are dropped here, because the flag is then false.
		if (manager.isRefreshing()) {
			switch (message.what) {
			case 0:
				manager.performRequest((Map) message.obj);
				return;
			}
		}
	}
}
