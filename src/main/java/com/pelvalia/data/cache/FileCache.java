/*
 * Stores downloaded bodies as files named by CacheManager.toCacheKey of their URI. They go in the
 * external cache directory while external storage is mounted, and in the internal cache directory
 * otherwise. The constructor resolves both paths into static fields and trims once. getDirectory
 * repeats the choice on every call, creating the directory and a .nomedia marker as needed, so
 * write, read and contains follow mount changes. Trimming removes the oldest files once total size
 * passes a limit that depends on the same mounted state.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.os.Environment;

import com.pelvalia.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

class FileCache {
    private static final String TAG = FileCache.class.getSimpleName();
    /**
     * Found by reflection; it stays null if Context lacks getExternalCacheDir or access is denied,
     * and the constructor then builds the path by hand.
     */
    private static Method externalCacheDirMethod;
    /**
     * Static and shared by all instances; a later constructor overwrites it only through the
     * reflective call.
     */
    private static String cacheDir;
    private static String internalCacheDir;
    /**
     * Zero means no override, so getMaxSize uses its storage-based default.
     */
    private long maxSizeOverride = 0L;
    private long lastTrimTime = 0L;
    private TrimListener trimListener;

    static {
        try {
            externalCacheDirMethod = Context.class.getMethod("getExternalCacheDir");
        } catch (SecurityException e) {
            externalCacheDirMethod = null;
        } catch (NoSuchMethodException e) {
            externalCacheDirMethod = null;
        }
    }

    public FileCache(Context context) {
        if (externalCacheDirMethod != null) {
            try {
                // Any failure here, including a null directory from the call, leaves cacheDir as
                // it was.
                File externalCacheDir = (File) externalCacheDirMethod.invoke(context);
                cacheDir = externalCacheDir.getAbsolutePath();
            } catch (Exception e) {

            }
        }

        if (cacheDir == null) {
            // Fallback path under external storage, with the app's package name substituted in.
            cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/<package_name>/cache/".replace("<package_name>", context.getApplicationInfo().packageName);
        }

        internalCacheDir = context.getCacheDir().getAbsolutePath();
        trim(getDirectory());
    }

    /**
     * Recurses depth first and adds one CacheEntry per regular file; directories themselves are
     * not entries.
     */
    static void collectEntries(File path, ArrayList list) {
        if (path == null)
            return;
        if (path.isDirectory()) {
            for (File f : path.listFiles()) {
                collectEntries(f, list);
            }
        } else {
            list.add(new CacheEntry(path));
        }
    }

    /**
     * Sums file lengths recursively; a plain file gives its own length and null gives 0.
     */
    public static long sizeOf(File path) {
        long size = 0L;
        if (path == null)
            return size;
        if (path.isDirectory()) {
            for (File f : path.listFiles()) {
                size += sizeOf(f);
            }
        } else {
            size = path.length();
        }
        return size;
    }

    /**
     * Returns null when neither cache directory can be found or created.
     */
    private File fileFor(String name) {
        File file = null;
        File directory = getDirectory();
        if (directory != null)
            file = new File(directory, name);
        return file;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Replaces any earlier file for the URI, copies the stream into it, syncs it and returns the
     * bytes written. With keep false, the file is registered for deletion when the JVM exits.
     */
    public long write(String uri, InputStream is, boolean keep) throws IOException {
        File file = fileFor(CacheManager.toCacheKey(uri));
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        if (!keep) {
            file.deleteOnExit();
        }
        FileOutputStream outStream = new FileOutputStream(fileFor(CacheManager.toCacheKey(uri)));
        IoUtils.copyStream(is, outStream);
        outStream.flush();
        outStream.getFD().sync();
        IoUtils.closeQuietly(outStream);
        return file.length();
    }

    public File getDirectory() {
        File directory = null;
        // External storage wins whenever mounted; a failed mkdirs or a SecurityException falls
        // through to the internal directory.
        if (isExternalStorageMounted()) {
            File file = new File(cacheDir);
            if (file.exists()) {
                directory = file;
            } else {
                try {
                    if (file.mkdirs())
                        directory = file;
                } catch (SecurityException e) {
                }
            }
        }
        if (directory == null) {
            File file = new File(internalCacheDir);
            if (file.exists()) {
                directory = file;
            } else {
                try {
                    if (file.mkdirs())
                        directory = file;
                } catch (SecurityException e) {
                }
            }
        }
        if (directory != null) {
            // A .nomedia file keeps media scanners from indexing the cached images; failure to
            // create it is ignored.
            File noMedia = new File(directory, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }
        return directory;
    }

    /**
     * Once over the limit, deletes files until at most three quarters of the limit remain, e.g.
     * 250 MB limit trims down to 187.5 MB. The oldest entries are removed first.
     */
    public void trim(File directory) {
        // While CacheManager reports cleaning, nothing is deleted and the listener is told the
        // cache is unavailable.
        if (!CacheManager.isCleaning()) {
            long startTime = System.currentTimeMillis();
            long currentSize = sizeOf(directory);
            long cleaned = 0L;
            if (currentSize > getMaxSize()) {
                long maxSize = getMaxSize() * 3L / 4L;
                ArrayList entries = new ArrayList();
                collectEntries(directory, entries);
                Collections.sort(entries);
                // The loop works on the sizes captured in each CacheEntry rather than measuring
                // the directory again.
                while ((currentSize > maxSize) && !entries.isEmpty()) {
                    CacheEntry entry = (CacheEntry) entries.remove(0);
                    try {
                        File file = new File(entry.path);
                        file.delete();
                        currentSize -= entry.size;
                        cleaned += entry.size;
                    } catch (Exception e) {
                    }
                }
            }
            if (trimListener != null)
                trimListener.onTrimmed(currentSize, getMaxSize(), cleaned);
        } else {
            if (trimListener != null)
                trimListener.onUnavailable();
        }
    }

    /**
     * Opens the cached file and hands the stream to the callback, which must close it; a missing
     * or unreadable file reports failure.
     */
    public void read(String uri, FileReadCallback callback) {
        File file = fileFor(CacheManager.toCacheKey(uri));
        if (file != null && file.exists() && file.canRead()) {
            try {
                callback.onFile(uri, new FileInputStream(file), file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onFailure(uri);
            }
        } else {
            callback.onFailure(uri);
        }
    }

    public boolean contains(String uri) {
        File file = fileFor(CacheManager.toCacheKey(uri));
        return file != null ? file.exists() : false;
    }

    /**
     * Example: with no override the limit is 250 MB when external storage is mounted and 15 MB
     * otherwise, so trim targets 187.5 MB or 11.25 MB.
     */
    long getMaxSize() {
        return maxSizeOverride > 0L ? maxSizeOverride : (isExternalStorageMounted() ? 250 * 1024 * 1024 : 15 * 1024 * 1024);
    }

}
