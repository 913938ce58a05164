/*
 * Handler on the given looper that applies each queued PendingImageUpdate; it acts only on message
 * code 1 and ignores others.
 */
package com.pelvalia.data.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler {
        final ImageLoader owner;

    MainThreadHandler(ImageLoader owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PendingImageUpdate update = (PendingImageUpdate) msg.obj;
                    update.apply();
                    break;
            }
        }
    }
