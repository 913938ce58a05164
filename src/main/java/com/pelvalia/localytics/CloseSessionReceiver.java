package com.pelvalia.localytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "com.pelvalia.close_session" alarm that LocalyticsHelper schedules when the last
 * tracked activity pauses, and closes and uploads the analytics session.
 */
public class CloseSessionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Tags the session end as "background", since this alarm fires only after the last tracked
		// activity paused.
		LocalyticsHelper.endSession("background", true, context);
	}
}
