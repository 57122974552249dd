package com.adventnet.wms.servercommon.grid;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Load of a kind of session on this server (for example "wcpapi", the API streams), kept by a
 * registered implementation so the grid can see when sessions should move to other servers.
 */
public abstract class AbsAutoReBalancer
{
	private static final ConcurrentHashMap<String, AbsAutoReBalancer> rebalancers = new ConcurrentHashMap<String, AbsAutoReBalancer>();

	public static void register(String name, AbsAutoReBalancer rebalancer)
	{
		rebalancers.put(name, rebalancer);
	}

	public static void increment(String name)
	{
		AbsAutoReBalancer rebalancer = rebalancers.get(name);
		if (rebalancer != null)
		{
			rebalancer.increment();
		}
	}

	public static void decrement(String name)
	{
		AbsAutoReBalancer rebalancer = rebalancers.get(name);
		if (rebalancer != null)
		{
			rebalancer.decrement();
		}
	}

	public static void addApiHits(String name, String prd, String remoteIp)
	{
		AbsAutoReBalancer rebalancer = rebalancers.get(name);
		if (rebalancer != null)
		{
			rebalancer.addHits(prd, remoteIp);
		}
	}

	/**
	 * The load the named implementation reports; empty when none is registered.
	 */
	public static Hashtable<String, Object> getLoadInfo(String name)
	{
		AbsAutoReBalancer rebalancer = rebalancers.get(name);
		return rebalancer == null ? new Hashtable<String, Object>() : rebalancer.getLoadInfo();
	}

	protected abstract void increment();

	protected abstract void decrement();

	protected abstract void addHits(String prd, String remoteIp);

	protected abstract Hashtable<String, Object> getLoadInfo();
}
