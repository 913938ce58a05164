package com.pelvalia.player.arview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.player.EventBusProvider;

/**
 * The renderer reports tracking and picks on the GL thread; this hands them on to the UI thread,
 * where the listeners touch views, the map and the SDK client. Messages: 0 matched, 1 unmatched,
 * 2 tracked and 3 lost (obj: the key and QR code), 4 picked (obj: the pick result), 5 an event to
 * post.
 */
class ArListenerHandler extends Handler {
    final ArFragment fragment;

    ArListenerHandler(ArFragment fragment) {
        // The main looper makes handleMessage run on the UI thread whatever thread sends.
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // args is null for picks and events; codes 0 to 3 need a String[], and 0 and 1 need two
        // elements.
        String[] args = msg.obj instanceof String[] ? (String[]) msg.obj : null;
        switch (msg.what) {
        case 0:
            fragment.notifyImageMatched(args[0], args[1]);
            break;
        case 1:
            fragment.notifyImageUnmatched(args[0], args[1]);
            break;
        case 2:
            fragment.notifyImageTracked(args[0]);
            break;
        case 3:
            fragment.notifyImageLost(args[0]);
            break;
        case 4:
            // obj must be the PickResult itself here, not wrapped in an array.
            fragment.selectPicked((PickResult) msg.obj);
            break;
        case 5:
            // Posting from here keeps subscribers on the UI thread.
            EventBusProvider.getEventBus().post(msg.obj);
            break;
        }
    }
}
