/*
 * Handler that, on any message, reruns the owning trigger's location check with the last location
 * it processed.
 */
package com.pelvalia.poi;

import android.os.Handler;
import android.os.Message;

class DispatchHandler extends Handler {
	
	final PoiActionTrigger owner;
	
	DispatchHandler(PoiActionTrigger owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		owner.onLocationChanged(owner.lastLocation);
	}
}
