/*
 * Serves every request for one cache key. It fetches or reopens a data URI when there is no
 * metadata, the metadata expired or the file is missing; otherwise it serves the file on disk. As
 * the fetcher's FetchCallback it writes the body to the file cache and the headers to the metadata
 * cache, then lets each attached request read the file. Requests can join until notification, and
 * removing the last one cancels the task.
 */
package com.pelvalia.data.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

class LoadTask implements FetchCallback, Runnable {
    private boolean cancelled;
    private String key;
    private final ArrayList callbacks;
    final CacheManager manager;

    public LoadTask(CacheManager manager, String key, ImageRequest request) {
        this.manager = manager;
        cancelled = false;
        callbacks = new ArrayList();
        this.key = key;
        addRequest(request);
    }

    private void notifyStored(String uri) {
        notifyCallbacks(uri, true);
    }

    /**
     * Thread interruption also counts as cancellation, and the key leaves pendingTasks so later
     * loads start fresh.
     */
    private boolean checkCancelled() {
        boolean cancel = false;
        if (cancelled || Thread.currentThread().isInterrupted()) {
            manager.pendingTasks.remove(key);
            cancel = true;
        }
        return cancel;
    }

    /**
     * Marks the task cancelled; the worker checks the flag before each step.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Removes every request whose source is this exact callback object.
     */
    public void removeCallback(LoadCallback callback) {
        for (Iterator it = callbacks.iterator(); it.hasNext(); ) {
            ImageRequest request = (ImageRequest) it.next();
            if (request.source == callback)
                it.remove();
        }
        if (callbacks.isEmpty())
            cancel();
    }

    public void addRequest(ImageRequest request) {
        if (!callbacks.contains(request))
            callbacks.add(request);
    }

    @Override
    public void onFailure(String url) {
        notifyCallbacks(url, false);
    }

    @Override
    public void onSuccess(String url, InputStream in, CacheHeaders headers) {
        if (checkCancelled())
            return;

        try {
            // A 304 with the file still present keeps the existing file; a 304 without it writes
            // whatever stream came back.
            if (headers.statusCode == 304 && manager.diskCache.contains(url) == true) {

            } else {
                // A no-cache response is not kept past this run.
                manager.diskCache.write(url, in, !headers.noCache);
            }

            manager.metadataCache.put(url, headers);
            notifyStored(url);

        } catch (IOException e) {
            // A write failure is reported to all attached requests as a load failure.
            onFailure(url);
        }
    }

    /**
     * When stored, each attached request reads the cached file through FileCache.read; otherwise
     * each gets onFailure. Detached requests are skipped, and the list is cleared so no request is
     * notified twice.
     */
    public void notifyCallbacks(String url, boolean stored) {
        // Done: later loads of this key start a new task.
        synchronized (manager.pendingTasks) {
            manager.pendingTasks.remove(key);
        }
        if (stored) {
            for (ImageRequest request : (ArrayList<ImageRequest>) callbacks) {
                if (request.isAttached())
                    manager.diskCache.read(url, request);
            }
        } else {
            for (ImageRequest request : (ArrayList<ImageRequest>) callbacks) {
                if (request.isAttached())
                    request.onFailure(url);
            }
        }
        callbacks.clear();
    }

    @Override
    public void run() {
        if (checkCancelled()) {
            return;
        }

        final CacheInfo info = manager.metadataCache.get(key);
        if (info == null) {
            if (checkCancelled()) {
                return;
            }

            // Data URIs are read locally and stored as if a 200 arrived now, with expiry -1.
            if (DataUri.isDataUri(key)) {
                final InputStream dataInputStream = DataUri.openDataUriStream(key);

                if (dataInputStream != null) {
                    final CacheHeaders headers = new CacheHeaders(200, false, new Date().getTime(), -1, null);
                    onSuccess(key, dataInputStream, headers);
                }
            } else {
                manager.fetcher.fetch(key, this, false);
            }
        } else {
            boolean exists = manager.diskCache.contains(key);
            // Refetches when the file is gone, or when the metadata expired and no cleanup is
            // running; otherwise the file on disk is served as is.
            if ((info.isExpired() && !CacheManager.isCleaning()) || !exists) {
                if (checkCancelled())
                    return;

                if (DataUri.isDataUri(key)) {
                    final InputStream dataInputStream = DataUri.openDataUriStream(key);

                    if (dataInputStream != null) {
                        final CacheHeaders headers = new CacheHeaders(200, false, new Date().getTime(), -1, null);
                        onSuccess(key, dataInputStream, headers);
                    }
                } else {
                    // The request is conditional only if the file still exists, since a 304 helps
                    // only with a cached copy.
                    manager.fetcher.fetch(key, info, this, exists);
                }

            } else {
                if (checkCancelled())
                    return;

                notifyStored(key);
            }
        }
    }
}
