/*
 * Maps keys to softly referenced values, so the garbage collector may reclaim values under memory
 * pressure. Cleared references are placed on refQueue. put replaces any entry for the key, then
 * empties that queue.
 */
package com.pelvalia.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftReferenceCache {

    private HashMap entries;
    private ReferenceQueue refQueue;

    public SoftReferenceCache() {
        this.entries = new HashMap();
        this.refQueue = new ReferenceQueue();
    }

    public void clear() {
        entries.clear();
    }
    
    public void put(Object key, Object value) {
        entries.remove(key);
        SoftReference softRef = new SoftReference(value, refQueue);
        entries.put(key, softRef);

        // drain references that have been cleared
        int count = 0;
        // Drains the queue of references the collector has cleared; the map entries that held them
        // stay in place.
        while (refQueue.poll() != null) {
            count++;
        }
    }

}
