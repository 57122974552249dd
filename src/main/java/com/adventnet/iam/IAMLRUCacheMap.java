package com.adventnet.iam;

import com.adventnet.iam.security.LRUCacheMap;

import java.util.concurrent.TimeUnit;

/**
 * The agent's own bounded, time-limited cache map (the security library's LRUCacheMap).
 */
public class IAMLRUCacheMap<K, V> extends LRUCacheMap<K, V>
{
	public IAMLRUCacheMap(int maxEntries, int evictionBatch, long ttl, TimeUnit unit)
	{
		super(maxEntries, evictionBatch, ttl, unit);
	}
}
