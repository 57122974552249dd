/*
 * Counts sessions and hits in atomic counters, so updates need no lock. getLoadInfo copies them
 * into the "sessions" and "hits" entries.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Load of the API streams ("wcpapi"): the open sessions, and the hits by product and remote ip.
 */
class WCPApiHitsReBalancer extends AbsAutoReBalancer
{
	private final AtomicLong sessions = new AtomicLong();
	private final ConcurrentHashMap<String, AtomicLong> hits = new ConcurrentHashMap<String, AtomicLong>();

	@Override
	protected void increment()
	{
		sessions.incrementAndGet();
	}

	@Override
	protected void decrement()
	{
		sessions.decrementAndGet();
	}

	@Override
	protected void addHits(String prd, String remoteIp)
	{
		// Each pair gets its own counter. For example, prd "x" and remoteIp "y" count under "x@y".
		hits.computeIfAbsent(prd + "@" + remoteIp, k -> new AtomicLong()).incrementAndGet();
	}

	@Override
	protected Hashtable<String, Object> getLoadInfo()
	{
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("sessions", sessions.get());
		Hashtable<String, Long> hitCounts = new Hashtable<String, Long>();
		// Only current values are copied, so later hits do not change the returned table, and no
		// counter is reset.
		for (String key : hits.keySet())
		{
			hitCounts.put(key, hits.get(key).get());
		}
		info.put("hits", hitCounts);
		return info;
	}
}
