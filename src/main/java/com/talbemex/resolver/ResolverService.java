package com.talbemex.resolver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talbemex.reader.Payload;

/**
 * Bound service that resolves watermark payloads to their payoffs. Bind to it, get it from the
 * {@link ResolverBinder}, call {@link #init}, set an {@link OnResolvedListener} and call
 * {@link #resolve(Payload)}; each payload ends in one callback on the main thread.
 */
public class ResolverService extends Service {

    private static final String TAG = "ResolverService";

    /**
     * Callbacks of a resolve, called on the main thread
     */
    public interface OnResolvedListener {
        /** The payload has a standard payoff */
        public void onResolvedWithPayoff(ResolveResult result);
        /** The payload has a rich payoff whose template is ready */
        public void onResolvedWithRichPayoff(ResolveResult result);
        /** The payload has no active payoff */
        public void onResolvedUnknown(ResolveResult result);
        /** The rich payoff's template could not be fetched */
        public void onTemplateError(ResolveResult result);
        /** Percent of the template downloaded, or -1 if its size is unknown */
        public void onUpdateResolveProgress(float progress);
        /** The payload could not be resolved */
        public void onError(Payload payload);
    }

    /**
     * Binder handed to the clients in their process
     */
    public class ResolverBinder extends Binder {
        public ResolverService getService() {
            return ResolverService.this;
        }
    }

    private final IBinder mBinder = new ResolverBinder();
    private ResolverServiceHandler mHandler;
    private OnResolvedListener mListener = null;
    private String msName = null;
    private String msKey = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new ResolverServiceHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets the account the requests are made for
     * @param sName account name
     * @param sKey account key, which signs the requests
     * @param bDebug logs the template timings when {@code true}
     */
    public void init(String sName, String sKey, boolean bDebug) {
        msName = sName;
        msKey = sKey;
        Logger.getInstance().setEnabled(bDebug);
    }

    public void setOnResolvedListener(OnResolvedListener listener) {
        mListener = listener;
    }

    public void removeOnResolvedListener(OnResolvedListener listener) {
        if (mListener == listener)
            mListener = null;
    }

    OnResolvedListener getOnResolvedListener() {
        return mListener;
    }

    /**
     * Resolves a payload; the result reaches the listener
     * @param payload the payload read from a watermark
     */
    public void resolve(Payload payload) {
        // No resolver server is connected to this service, so every payload ends as a failed
        // request
        Log.w(TAG, "No resolver server for " + msName + ", cannot resolve " + payload);
        mHandler.sendMessage(mHandler.obtainMessage(MessageID.resolverthreadhandler_error_message, payload));
    }

    /**
     * Reports that the action of a standard payoff was taken
     * @param sActionToken the payoff's action token
     */
    public void reportAction(String sActionToken) {
        Log.d(TAG, "Action taken: " + sActionToken);
    }
}
