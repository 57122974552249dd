// Stand-in for the app-security library's LRUCacheMap: a bounded map whose entries expire after a
// time-to-live; when full, the least recently used entries are evicted in batches.
package com.adventnet.iam.security;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LRUCacheMap<K, V> extends AbstractMap<K, V>
{
	private final int maxEntries;
	private final int evictionBatch;
	private final long ttlMillis;
	private final LinkedHashMap<K, Object[]> entries = new LinkedHashMap<K, Object[]>(16, 0.75f, true);

	public LRUCacheMap(int maxEntries, int evictionBatch, long ttl, TimeUnit unit)
	{
		this.maxEntries = maxEntries;
		this.evictionBatch = Math.max(1, evictionBatch);
		this.ttlMillis = unit.toMillis(ttl);
	}

	private boolean expired(Object[] e)
	{
		return ttlMillis > 0 && System.currentTimeMillis() - (Long) e[1] > ttlMillis;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized V get(Object key)
	{
		Object[] e = entries.get(key);
		if (e == null) {
			return null;
		}
		if (expired(e)) {
			entries.remove(key);
			return null;
		}
		return (V) e[0];
	}

	@Override
	public synchronized boolean containsKey(Object key)
	{
		return get(key) != null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized V put(K key, V value)
	{
		if (!entries.containsKey(key) && entries.size() >= maxEntries) {
			Iterator<K> it = entries.keySet().iterator();
			for (int i = 0; i < evictionBatch && it.hasNext(); i++) {
				it.next();
				it.remove();
			}
		}
		Object[] old = entries.put(key, new Object[] { value, System.currentTimeMillis() });
		return old == null ? null : (V) old[0];
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized V remove(Object key)
	{
		Object[] old = entries.remove(key);
		return old == null ? null : (V) old[0];
	}

	@Override
	public synchronized void clear()
	{
		entries.clear();
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized Set<Map.Entry<K, V>> entrySet()
	{
		Set<Map.Entry<K, V>> set = new LinkedHashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, Object[]> e : entries.entrySet()) {
			if (!expired(e.getValue())) {
				set.add(new SimpleImmutableEntry<K, V>(e.getKey(), (V) e.getValue()[0]));
			}
		}
		return set;
	}
}
