package com.adventnet.wms.servercommon.components.executor;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Every WMSThreadPoolExecutor registers here under its name when it is made and leaves on
 * shutdown, so that the "wmstpe" runtime and the stats handlers can reach all of them.
 */
public class WMSThreadPoolExecutorInventory
{
	/**
	 * The shortest keep-alive, in ms, that an executor's extra threads get, so that they are not
	 * started and ended for every event.
	 */
	private static final long MIN_KEEP_ALIVE_TIME = 1000L;

	private static final ConcurrentHashMap<String, WMSThreadPoolExecutor> EXECUTORS = new ConcurrentHashMap<String, WMSThreadPoolExecutor>();

	/**
	 * Returns false, keeping the first, when the name is already registered.
	 */
	public static boolean register(String name, WMSThreadPoolExecutor executor)
	{
		return EXECUTORS.putIfAbsent(name, executor) == null;
	}

	public static void remove(String name)
	{
		EXECUTORS.remove(name);
	}

	public static boolean isPresent(String name)
	{
		return EXECUTORS.containsKey(name);
	}

	public static long getMinKeepAliveTime()
	{
		return MIN_KEEP_ALIVE_TIME;
	}

	public static void block(String name)
	{
		EXECUTORS.get(name).block();
	}

	public static void unblock(String name)
	{
		EXECUTORS.get(name).unblock();
	}

	public static void clearQueue(String name)
	{
		EXECUTORS.get(name).clearQueue();
	}

	public static boolean setMaxQueueLimit(String name, int maxQueueLimit)
	{
		return change(name, executor -> executor.setMaxQueueLimit(maxQueueLimit));
	}

	public static boolean setPoolSize(String name, int corePoolSize, int maxPoolSize)
	{
		return change(name, executor -> executor.setPoolSize(corePoolSize, maxPoolSize));
	}

	public static boolean setCorePoolSize(String name, int corePoolSize)
	{
		return change(name, executor -> executor.setCorePoolSize(corePoolSize));
	}

	public static boolean setMaximumPoolSize(String name, int maxPoolSize)
	{
		return change(name, executor -> executor.setMaximumPoolSize(maxPoolSize));
	}

	public static boolean setKeepAliveTime(String name, long time, TimeUnit unit)
	{
		return change(name, executor -> executor.setKeepAliveTime(time, unit));
	}

	/**
	 * Applies a setting to the named executor; false when no executor has that name, e.g. one
	 * already shut down.
	 */
	private static boolean change(String name, Consumer<WMSThreadPoolExecutor> setting)
	{
		WMSThreadPoolExecutor executor = EXECUTORS.get(name);
		if(executor == null)
		{
			return false;
		}
		setting.accept(executor);
		return true;
	}

	/**
	 * Sizes, thread counts and queue size of one executor; empty for an unknown name.
	 */
	public static Hashtable<String, String> getStats(String name)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		WMSThreadPoolExecutor executor = EXECUTORS.get(name);
		if(executor != null)
		{
			table.put("queueType", executor.getQueueType());
			table.put("CorePoolSize", Integer.toString(executor.getCorePoolSize()));
			table.put("MaxPoolSize", Integer.toString(executor.getMaximumPoolSize()));
			table.put("KeepAliveTime", Long.toString(executor.getKeepAliveTime(TimeUnit.MILLISECONDS)));
			table.put("CurrentPoolSize", Integer.toString(executor.getCurrentPoolSize()));
			table.put("ActivePoolSize", Integer.toString(executor.getActivePoolSize()));
			table.put("LargestPoolSize", Integer.toString(executor.getLargestPoolSize()));
			table.put("LargestActivePoolSize", Integer.toString(executor.getLargestActivePoolSize()));
			table.put("CompletedTaskCount", Long.toString(executor.getCompletedTaskCount()));
			table.put("QueueSize", Integer.toString(executor.getQueueSize()));
			table.put("MaximumQueueLimit", Integer.toString(executor.getMaxQueueLimit()));
			table.put("BlockedCount", Long.toString(executor.getBlockedCount()));
		}
		return table;
	}

	/**
	 * The stats of every executor, one line each.
	 */
	public static Hashtable<String, String> getStats()
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(String name : EXECUTORS.keySet())
		{
			table.put(name, getStats(name).toString());
		}
		return table;
	}

	/**
	 * Totals over all executors.
	 */
	public static Hashtable<String, String> getOverAllStats()
	{
		long current = 0, active = 0, queued = 0, completed = 0;
		for(WMSThreadPoolExecutor executor : EXECUTORS.values())
		{
			current += executor.getCurrentPoolSize();
			active += executor.getActivePoolSize();
			queued += executor.getQueueSize();
			completed += executor.getCompletedTaskCount();
		}
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("ExecutorCount", Integer.toString(EXECUTORS.size()));
		table.put("CurrentPoolSize", Long.toString(current));
		table.put("ActivePoolSize", Long.toString(active));
		table.put("QueueSize", Long.toString(queued));
		table.put("CompletedTaskCount", Long.toString(completed));
		return table;
	}

	/**
	 * Queue size of each executor that has events waiting.
	 */
	public static Hashtable<String, String> getBacklogStats()
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry : EXECUTORS.entrySet())
		{
			int size = entry.getValue().getQueueSize();
			if(size > 0)
			{
				table.put(entry.getKey(), Integer.toString(size));
			}
		}
		return table;
	}

	/**
	 * Per executor: queueType, CorePoolSize, MaxPoolSize, LargestPoolSize, LargestActivePoolSize
	 * and newThreadsStarted (the threads started since the last call).
	 */
	public static Hashtable<String, Hashtable<String, String>> getThreadStats()
	{
		Hashtable<String, Hashtable<String, String>> stats = new Hashtable<String, Hashtable<String, String>>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry : EXECUTORS.entrySet())
		{
			WMSThreadPoolExecutor executor = entry.getValue();
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("queueType", executor.getQueueType());
			table.put("CorePoolSize", Integer.toString(executor.getCorePoolSize()));
			table.put("MaxPoolSize", Integer.toString(executor.getMaximumPoolSize()));
			table.put("LargestPoolSize", Integer.toString(executor.getLargestPoolSize()));
			table.put("LargestActivePoolSize", Integer.toString(executor.getLargestActivePoolSize()));
			table.put("newThreadsStarted", Long.toString(executor.getNewThreadStartedCount()));
			stats.put(entry.getKey(), table);
		}
		return stats;
	}

	/**
	 * Queue size of each executor that runs on a BufferedQueue.
	 */
	public static Hashtable<String, String> getBQStats()
	{
		Hashtable<String, String> stats = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry : EXECUTORS.entrySet())
		{
			if(!entry.getValue().isBlockingQueue())
			{
				stats.put(entry.getKey(), Integer.toString(entry.getValue().getQueueSize()));
			}
		}
		return stats;
	}
}
