/*
 * Keeps one NIO writer executor per context in a static registry, and the pools of that context
 * share it. Each executor has daemon threads named after the context, with core and max both sized
 * from the max write thread count (at least 1). Its task queue has no bound. Idle threads time out
 * after keepAlive, and updatePoolSize resizes the executor in an order that keeps core no larger
 * than max.
 */
package com.zoho.wms.wcp.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Write threads of one NIO context, shared by the WCPNIOQueues of its pools. Registered by context
 * name.
 */
public class WCPNIOLoadBalancer
{
	/**
	 * put replaces any balancer already registered under the same context.
	 */
	private static final ConcurrentHashMap<String, WCPNIOLoadBalancer> balancers = new ConcurrentHashMap<String, WCPNIOLoadBalancer>();

	private final String context;
	private final ThreadPoolExecutor writers;
	private volatile boolean isolationDisabled = false;

	public WCPNIOLoadBalancer(String context, int minWriteThreadCount, int maxWriteThreadCount, long keepAliveTime, TimeUnit unit)
	{
		this.context = context;
		// A max of 0 gives 1 thread. With an unbounded queue no thread beyond core is ever
		// started, which is why core equals max.
		this.writers = new ThreadPoolExecutor(Math.max(1, maxWriteThreadCount), Math.max(1, maxWriteThreadCount), keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "WCP/" + context + "-NIOWriter");
			t.setDaemon(true);
			return t;
		});
		// Lets even core threads end after keepAliveTime idle.
		writers.allowCoreThreadTimeOut(true);
	}

	public static void addNIOLoadBalancer(String context, WCPNIOLoadBalancer balancer)
	{
		balancers.put(context, balancer);
	}

	public static WCPNIOLoadBalancer getNIOLoadBalancer(String context)
	{
		return balancers.get(context);
	}

	public synchronized void updatePoolSize(int minWriteThreadCount, int maxWriteThreadCount)
	{
		int max = Math.max(1, maxWriteThreadCount);
		// The order keeps core ≤ max at each step, since ThreadPoolExecutor rejects a max below
		// core. Growing from 4 to 8 raises max first, and shrinking from 4 to 2 lowers core first.
		if (max >= writers.getCorePoolSize())
		{
			writers.setMaximumPoolSize(max);
			writers.setCorePoolSize(max);
		}
		else
		{
			writers.setCorePoolSize(max);
			writers.setMaximumPoolSize(max);
		}
	}

	public void disableIsolation(boolean disable)
	{
		this.isolationDisabled = disable;
	}

	public boolean isIsolationDisabled()
	{
		return isolationDisabled;
	}

	public void execute(Runnable task)
	{
		writers.execute(task);
	}

	public String getContext()
	{
		return context;
	}
}
