/*
 * Accepts image load requests keyed by URL and runs at most one LoadTask per URL on a three-thread
 * pool, so a request for a URL already in flight joins the existing task instead of starting a new
 * fetch. The pendingTasks map is the shared state: load and cancel lock it, and LoadTask removes
 * its own key when it finishes or is cancelled. Tasks reach the fetcher, the file cache and the
 * metadata cache built in the constructor through package access.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();
    private static boolean cleanupRunning = false;
    private static final com.pelvalia.util.LruCache bitmapMemoryCache = new com.pelvalia.util.LruCache(30);
    private final Runnable cleanupTask = new CleanupTask(this);
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    DiskCache metadataCache;
    FileCache diskCache;
    HttpFetcher fetcher;
    HashMap pendingTasks = new HashMap();

    /**
     * Turns a URI into the name of its file in the disk cache, via HashUtils.sha1Hex.
     */
    static String toCacheKey(String data) {
        return com.pelvalia.util.HashUtils.sha1Hex(data);
    }

    /**
     * Callers must hold the pendingTasks lock, as both load overloads do.
     */
    private void enqueue(String uri, ImageRequest request) {
        LoadTask task = (LoadTask) pendingTasks.get(uri);
        if (task == null) {
            try {
                task = new LoadTask(this, uri, request);
                pendingTasks.put(uri, task);
                executor.execute(task);
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "error while adding new task", e);
            }
        } else {
            task.addRequest(request);
        }
    }

    public static boolean isCleaning() {
        return cleanupRunning;
    }

    public CacheManager(Context context) {
        this.metadataCache = new DiskCache(context);
        this.diskCache = new FileCache(context);
        this.fetcher = new HttpFetcher();
    }

    /**
     * Requests queued here carry TRACKING_IMAGE and no scale mode.
     */
    public void load(String url, LoadCallback callback) {
        synchronized (pendingTasks) {
            enqueue(url, new ImageRequest(callback, ResourceType.TRACKING_IMAGE));
        }
    }

    public void load(String uri, LoadCallback callback, ScaleMode scaleMode) {
        synchronized (pendingTasks) {
            enqueue(uri, new ImageRequest(callback, ResourceType.IMAGE, scaleMode));
        }
    }

    public void trimMemory() {
        bitmapMemoryCache.clear();
    }

    public void cancel(String uri, LoadCallback callback) {
        synchronized (pendingTasks) {
            final LoadTask task = (LoadTask) pendingTasks.get(uri);
            if (task != null) {
                task.removeCallback(callback);
            }
        }
    }
}
