package com.pelvalia.util;

import android.os.Handler;
import android.os.Message;

import com.pelvalia.ui.ProgressListener;


/**
 * Handler that ignores the message content. It passes OrientationSensor's current screenRotation
 * to each registered ProgressListener while holding the list's lock.
 */
class ListenerNotifier extends Handler {
    private final OrientationSensor owner;

    ListenerNotifier(OrientationSensor owner) {
        this.owner = owner;
    }
    
    // notify the listeners of the current screen rotation
    @Override
    public void handleMessage(Message msg) {
        synchronized (owner.listeners) {
            for (ProgressListener listener : owner.listeners) {
                listener.onProgress(owner.screenRotation);
            }
        }
    }
}
