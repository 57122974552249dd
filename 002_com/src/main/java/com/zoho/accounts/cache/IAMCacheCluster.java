package com.zoho.accounts.cache;

import com.zoho.accounts.AppResourceProto;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache pool of one cache cluster. The Redis node classes that the cluster's nodes name
 * (IAMCacheClusterNode.NodeImpls) are not part of this program, so the pool keeps its entries in
 * this JVM: values, sets, hash maps, lists and sorted sets under each key.
 */
public class IAMCacheCluster implements IAMCache
{
	private final String poolName;
	private final AppResourceProto.CacheCluster cluster;
	private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	public IAMCacheCluster(String poolName, AppResourceProto.CacheCluster cluster)
	{
		this.poolName = poolName;
		this.cluster = cluster;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public AppResourceProto.CacheCluster getCacheCluster()
	{
		return cluster;
	}

	@SuppressWarnings("unchecked")
	private <T> T typed(MemCacheKey key, Class<T> type)
	{
		Object value = entries.get(key.getKey());
		return type.isInstance(value) ? (T) value : null;
	}

	@Override
	public Object get(MemCacheKey key)
	{
		Object value = entries.get(key.getKey());
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (value instanceof String ? value : null);
	}

	@Override
	public byte[] getBytes(MemCacheKey key)
	{
		Object value = entries.get(key.getKey());
		return value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (value instanceof byte[] ? (byte[]) value : null);
	}

	@Override
	public Map<String, Object> getMulti(MemCacheKey[] keys)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		for (MemCacheKey key : keys)
		{
			Object value = get(key);
			if (value != null)
			{
				map.put(key.getKey(), value);
			}
		}
		return map;
	}

	@Override
	public Map<String, byte[]> getMultiBytes(MemCacheKey[] keys)
	{
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		for (MemCacheKey key : keys)
		{
			byte[] value = getBytes(key);
			if (value != null)
			{
				map.put(key.getKey(), value);
			}
		}
		return map;
	}

	@Override
	public void put(MemCacheKey key, String value)
	{
		entries.put(key.getKey(), value);
	}

	@Override
	public void put(MemCacheKey key, byte[] value)
	{
		entries.put(key.getKey(), value);
	}

	@Override
	public void putMulti(Map<MemCacheKey, String> values)
	{
		for (Map.Entry<MemCacheKey, String> e : values.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public boolean isInSet(MemCacheKey key, String entry)
	{
		Set<?> set = typed(key, Set.class);
		return set != null && set.contains(entry);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<String> getSet(MemCacheKey key)
	{
		Set<String> set = typed(key, Set.class);
		return set == null ? null : new ArrayList<String>(set).iterator();
	}

	@Override
	public long getCountInSet(MemCacheKey key)
	{
		Set<?> set = typed(key, Set.class);
		return set == null ? 0 : set.size();
	}

	@Override
	public Object getFromHashMap(MemCacheKey key, String entryKey)
	{
		Map<?, ?> map = typed(key, Map.class);
		return map == null ? null : map.get(entryKey);
	}

	@Override
	public Map<String, String> getMultiFromMap(MemCacheKey key, String... entryKeys)
	{
		Map<String, String> result = new HashMap<String, String>();
		for (String entryKey : entryKeys)
		{
			Object value = getFromHashMap(key, entryKey);
			if (value != null)
			{
				result.put(entryKey, String.valueOf(value));
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, String> getMap(MemCacheKey key)
	{
		Map<String, String> map = typed(key, Map.class);
		return map == null ? null : new LinkedHashMap<String, String>(map);
	}

	@Override
	public Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key)
	{
		Map<String, String> map = getMap(key);
		return map == null ? null : map.entrySet().iterator();
	}

	@Override
	public long getMapSize(MemCacheKey key)
	{
		Map<?, ?> map = typed(key, Map.class);
		return map == null ? 0 : map.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getList(MemCacheKey key)
	{
		List<String> list = typed(key, List.class);
		return list == null ? null : new ArrayList<String>(list);
	}

	@Override
	public List<String> getList(MemCacheKey key, int start, int limit)
	{
		List<String> list = getList(key);
		if (list == null)
		{
			return null;
		}
		int from = Math.min(Math.max(start, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
	}

	@Override
	public Map<String, Long> getFromSortedSet(MemCacheKey key, List<String> members)
	{
		Map<?, ?> scores = typed(key, Map.class);
		if (scores == null)
		{
			return Collections.emptyMap();
		}
		Map<String, Long> result = new HashMap<String, Long>();
		for (String member : members)
		{
			Object score = scores.get(member);
			if (score instanceof Long)
			{
				result.put(member, (Long) score);
			}
		}
		return result;
	}

	@Override
	public void destroy()
	{
		entries.clear();
	}
}
