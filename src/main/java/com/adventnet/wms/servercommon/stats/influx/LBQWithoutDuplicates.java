/*
 * A blocking queue in which add refuses an element that is already waiting, using a side set that
 * take clears, so an element can be queued again once it has been taken.
 */
package com.adventnet.wms.servercommon.stats.influx;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class LBQWithoutDuplicates<StatsDBQueue> extends LinkedBlockingQueue<StatsDBQueue>
{
	private final Set<StatsDBQueue> set = new HashSet<StatsDBQueue>();

	@Override
    public synchronized boolean add(StatsDBQueue queue)
    {
		if(set.contains(queue))
		{
			return false;
		}
		
		set.add(queue);
		return super.add(queue);
    }
	
	/**
	 * The blocking take runs outside the lock, so adders are not held up while a consumer waits.
	 */
	@Override
	public StatsDBQueue take() throws InterruptedException
	{
		StatsDBQueue queue = super.take();
		synchronized(this)
		{
			set.remove(queue);
		}
		return queue;
	}
	
	public synchronized boolean containsQ(StatsDBQueue queue)
	{
		return set.contains(queue);
	}

}
