package com.pelvalia.util;

import java.util.LinkedHashMap;

/**
 * A least-recently-used cache. If the cache maxSize size is exceeded, the eldest entries are moved
 * to a backing store.
 *
 * This cache is unsynchronized, but readers can be synchronized externally.
 */
public class LruCache {
	
	SoftReferenceCache backingStore;
	/**
	 * Access-ordered eviction is handled by LruMap, which moves evicted entries into backingStore.
	 */
	LinkedHashMap entries;
	int maxSize;
	
	public LruCache()
	{
		this(20);
	}

	public LruCache(int maxSize) {
		backingStore = new SoftReferenceCache();
		entries = new LruMap(this);
		this.maxSize = maxSize;
	}

	public void clear() {
		// Clears both tiers, so nothing evicted earlier can be found afterwards.
		entries.clear();
		backingStore.clear();
	}
	
}
