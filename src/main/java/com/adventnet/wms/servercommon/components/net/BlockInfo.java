/*
 * Keeps the block state for one uri and source in a pool table and an ip set. Every method that
 * reads or changes them, including toString, is synchronized on the instance, except
 * getPoolNameList.
 */
package com.adventnet.wms.servercommon.components.net;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * What is blocked of one source on one uri: pools (each with the ips blocked in it, or all its ips
 * when the set is empty) and ips blocked in every pool. No entry at all blocks the whole source.
 */
class BlockInfo
{
	private final String uri;
	private final String source;
	private final Hashtable<String, HashSet<String>> poolNameList = new Hashtable<String, HashSet<String>>();
	private final HashSet<String> ipList = new HashSet<String>();

	BlockInfo(String uri, String source)
	{
		this.uri = uri;
		this.source = source;
	}

	synchronized boolean isEmpty()
	{
		// True only when both the pool table and the ip set are empty.
		return poolNameList.isEmpty() && ipList.isEmpty();
	}

	synchronized void reset()
	{
		poolNameList.clear();
		ipList.clear();
	}

	synchronized void addPoolNameAndIp(String poolName, String ip)
	{
		// The first ip for a pool creates its set. If the pool was added through addPoolName, its
		// empty set (all ips) becomes a set holding just this ip.
		poolNameList.computeIfAbsent(poolName, k -> new HashSet<String>()).add(ip);
	}

	synchronized void addPoolName(String poolName)
	{
		// put replaces any ip set already there, so the pool widens back to all ips.
		poolNameList.put(poolName, new HashSet<String>());
	}

	synchronized void addIp(String ip)
	{
		ipList.add(ip);
	}

	synchronized boolean removePoolNameAndIp(String poolName, String ip)
	{
		HashSet<String> ips = poolNameList.get(poolName);
		// False when the pool is absent or the ip is not in its set. A pool blocked for all ips
		// has an empty set, so this also returns false for it.
		if (ips == null || !ips.remove(ip))
		{
			return false;
		}
		// Without this, a pool whose last ip was removed would be left with an empty set, which
		// means all of its ips are blocked.
		if (ips.isEmpty())
		{
			poolNameList.remove(poolName);
		}
		return true;
	}

	synchronized boolean removePoolName(String poolName)
	{
		return poolNameList.remove(poolName) != null;
	}

	synchronized boolean removeIp(String ip)
	{
		return ipList.remove(ip);
	}

	synchronized boolean containsPoolNameAndIp(String poolName, String ip)
	{
		// Hashtable.get throws on a null key, so a null pool is answered as false first.
		HashSet<String> ips = poolName == null ? null : poolNameList.get(poolName);
		return ips != null && ips.contains(ip);
	}

	synchronized boolean containsPoolName(String poolName)
	{
		return poolName != null && poolNameList.containsKey(poolName);
	}

	synchronized boolean contansIp(String ip)
	{
		return ip != null && ipList.contains(ip);
	}

	Hashtable<String, HashSet<String>> getPoolNameList()
	{
		return poolNameList;
	}

	@Override
	public synchronized String toString()
	{
		return "[uri=" + uri + " source=" + source + " pools=" + poolNameList + " ips=" + ipList + "]";
	}
}
