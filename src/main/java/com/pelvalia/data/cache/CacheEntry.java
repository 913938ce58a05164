/*
 * Snapshots a file's modification time, size and absolute path at construction, and orders
 * snapshots by modification time so that sorting puts the oldest first.
 */
package com.pelvalia.data.cache;

import java.io.File;

class CacheEntry implements Comparable {

    public final long lastModified;
    public final long size;
    public final String path;

    public CacheEntry(File file) {
        lastModified = file.lastModified();
        size = file.length();
        path = file.getAbsolutePath();
    }

    public int compareByLastModified(CacheEntry entry) {
        // A null entry compares as equal.
        if (entry == null) {
            return 0;
        }
        return this.lastModified < entry.lastModified ? -1 : (this.lastModified == entry.lastModified ? 0 : 1);
    }

    @Override
    public int compareTo(Object another) {
        // Anything that is not a CacheEntry throws ClassCastException.
        return compareByLastModified((CacheEntry) another);
    }
}
