/*
 * Access-ordered map for LruCache: once the owner's maxSize is passed, each insert moves the least
 * recently used entry into the owner's backing store.
 */
package com.pelvalia.util;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap
{
	final LruCache	owner;

	LruMap(LruCache lruCache)
	{
		super(16, 0.75f, true);
		owner = lruCache;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		if ( owner.entries.size() > owner.maxSize )
		{
			owner.backingStore.put(eldest.getKey(), eldest.getValue() );
			return true;
		}
		return false;
	}

}
