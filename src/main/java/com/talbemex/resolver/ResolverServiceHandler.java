/*
 * Relays the resolver worker's results to the service's listener on the main thread. Each
 * message's what code picks one OnResolvedListener callback, and its obj is cast to the type that
 * callback takes, unwrapping a PayoffContainer for the template results. syncSend lets a caller on
 * any thread hand over a message and block until it has been delivered.
 */
package com.talbemex.resolver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbemex.reader.Payload;

import java.util.concurrent.CountDownLatch;

/**
 * Handler on the main thread that turns the messages of the resolver's worker into the callbacks
 * of the service's {@link ResolverService.OnResolvedListener}
 */
class ResolverServiceHandler extends Handler {

    private ResolverService mService;

    ResolverServiceHandler(ResolverService service) {
        super(Looper.getMainLooper());
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // The listener is read from the service for each message, not cached, so a listener set or
        // cleared after posting still decides whether the message is delivered.
        ResolverService.OnResolvedListener listener = mService.getOnResolvedListener();
        // With no listener set, the message is dropped
        if (listener == null)
            return;

        // A what value not listed here is ignored; obj must be the type its case casts to, or a
        // ClassCastException is thrown on the main thread.
        switch (msg.what) {
            case MessageID.resolverthreadhandler_error_message:
                listener.onError((Payload) msg.obj);
                break;
            case MessageID.resolverthreadhandler_templateprogress_message:
                listener.onUpdateResolveProgress((Float) msg.obj);
                break;
            case MessageID.resolverthreadhandler_templatedl_error_message:
                listener.onTemplateError(((PayoffContainer) msg.obj).getResolveResult());
                break;
            case MessageID.templatetoolshandler_got_template_message:
                listener.onResolvedWithRichPayoff(((PayoffContainer) msg.obj).getResolveResult());
                break;
            case MessageID.resolverthreadhandler_payoff_message:
                listener.onResolvedWithPayoff((ResolveResult) msg.obj);
                break;
            case MessageID.resolverthreadhandler_unknown_message:
                listener.onResolvedUnknown((ResolveResult) msg.obj);
                break;
        }
    }

    /**
     * Handles the message on the main thread and returns once it has been handled
     */
    void syncSend(final Message msg) {
        // On the main looper already, the message is handled inline, because posting and then
        // waiting would block the very thread that has to run the post.
        if (Looper.myLooper() == getLooper()) {
            handleMessage(msg);
            return;
        }

        final CountDownLatch handled = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg);
                handled.countDown();
            }
        });
        try {
            handled.await();
        } catch (InterruptedException e) {
            // When interrupted, the flag is restored and the method returns, possibly before the
            // posted message has been handled.
            Thread.currentThread().interrupt();
        }
    }
}
