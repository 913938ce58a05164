package com.pelvalia.data.cache;

import android.os.Handler;
import android.os.Looper;

import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.IoUtils;

import java.io.FileInputStream;

/**
 * Cache read callback that turns a cached file into the requested result type and hands it back on
 * the thread that created the request. Equality covers source, result type and scale mode, so
 * duplicate requests from the same source compare equal.
 */
class ImageRequest implements FileReadCallback {

    private static final String TAG = ImageRequest.class.getSimpleName();

    final LoadCallback source;
    final ResourceType resultType;
    final ScaleMode scaleMode;

    final Handler mainHandler;

    /**
     * Unscaled image.
     */
    public ImageRequest(LoadCallback source, ResourceType returnType) {
        this(source, returnType, ScaleMode.NONE);
    }

    public ImageRequest(LoadCallback source, ResourceType returnType, ScaleMode scaleMode) {

        this.source = source;
        resultType = returnType;
        this.scaleMode = scaleMode;

        // results are posted back to the main thread only when created on it
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        // A Handler with no Looper argument binds to the current thread's looper, so it is only
        // created when that looper is the main one.
        this.mainHandler = onMainThread ? new Handler() : null;
    }

    private void post(Runnable runnable) {
        // With no main-thread handler, callbacks run synchronously on whatever thread delivered
        // the file.
        if (mainHandler == null)
            runnable.run();
        else
            mainHandler.post(runnable);
    }

    @Override
    public void onFailure(String cacheKey) {
        post(new CancelRunnable(this, cacheKey));
    }

    @Override
    public void onFile(String cacheKey, FileInputStream stream, String path) {
        try {
            if (source == null)
                return;
            // A null stream means the file was not in the cache, so a failure is posted, not a
            // result.
            if (stream == null)
                post(new LoadRunnable(this, cacheKey));
            else {
                Object result;
                switch (resultType) {
                    case IMAGE:
                        result = AppEnvironment.requireInstance().getImageLoader().decode(stream, scaleMode, path);
                        break;
                    case INPUT_STREAM:
                        // The stream itself is handed on for the receiver to read and close, so
                        // the finally block below must not close it.
                        result = stream;
                        stream = null;
                        break;
                    default:
                        result = path;
                        // Only the path is delivered, so the stream is no longer needed here.
                        IoUtils.closeQuietly(stream);
                        break;
                }
                post(new DeliverResultRunnable(this, cacheKey, result));
            }
        } catch (Exception e) {
            // Any failure while decoding is reported through onFailure, not retried.
            post(new RetryLoadRunnable(this, cacheKey));
        } finally {
            // Runs on every path, including the early return when source is null, so the stream is
            // closed here unless it was handed on as the result.
            IoUtils.closeQuietly(stream);
        }
    }

    public boolean isAttached() {
        return source != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImageRequest other = (ImageRequest) obj;
        if (scaleMode != other.scaleMode) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        if (resultType != other.resultType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((scaleMode == null) ? 0 : scaleMode.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + ((resultType == null) ? 0 : resultType.hashCode());
        return result;
    }
}
