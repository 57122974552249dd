package com.adventnet.wms.servercommon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxsize entries: adding one more drops the eldest (the least recently used one
 * when ordered by access).
 */
public class FixedHashMap<K, V> extends LinkedHashMap<K, V>
{
	private final int maxsize;

	public FixedHashMap(int maxsize)
	{
		this(maxsize, 0.75f, false);
	}

	public FixedHashMap(int maxsize, float loadfactor, boolean accessorder)
	{
		super(16, loadfactor, accessorder);
		this.maxsize = maxsize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		return size() > maxsize;
	}
}
