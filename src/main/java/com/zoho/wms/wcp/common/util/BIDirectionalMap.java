/*
 * Hashtable that keeps an inverse table in step with every put, remove and clear, so getKey and
 * containsValue look a value up directly.
 */
package com.zoho.wms.wcp.common.util;

import java.util.Hashtable;

/**
 * Map that also answers by value: seeds ip to position and position to ip.
 */
public class BIDirectionalMap<K, V> extends Hashtable<K, V>
{
	private Hashtable<V, K> inverse = new Hashtable<V, K>();

	@Override
	public synchronized V put(K key, V value)
	{
		V old = super.put(key, value);
		if (old != null)
		{
			// Replacing a value drops its reverse entry. With two keys on one value, getKey gives
			// the later key, and removing either key drops the value.
			inverse.remove(old);
		}
		inverse.put(value, key);
		return old;
	}

	@Override
	public synchronized V remove(Object key)
	{
		V old = super.remove(key);
		if (old != null)
		{
			inverse.remove(old);
		}
		return old;
	}

	@Override
	public synchronized void clear()
	{
		super.clear();
		inverse.clear();
	}

	public synchronized K getKey(V value)
	{
		return inverse.get(value);
	}

	public synchronized boolean containsValue(Object value)
	{
		return inverse.containsKey(value);
	}
}
