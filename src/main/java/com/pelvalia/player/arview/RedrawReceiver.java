package com.pelvalia.player.arview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Before Honeycomb the views over the GL surface are not redrawn by themselves; the
 * "com.pelvalia.redraw_ui" broadcast invalidates the fragment's debug view to force it.
 */
class RedrawReceiver extends BroadcastReceiver {
    final ArFragment fragment;

    RedrawReceiver(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a debug view the broadcast is ignored.
        if (fragment.debugView != null) {
            fragment.debugView.invalidate();
        }
    }
}
