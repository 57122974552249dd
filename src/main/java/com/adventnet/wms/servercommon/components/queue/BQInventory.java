package com.adventnet.wms.servercommon.components.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The buffered queues a component has open, so that they can be listed and dropped from one
 * place; a queue is registered when its owner opens it and unregistered when it is closed.
 */
public class BQInventory
{
	private static final Set<BufferedQueue> QUEUES = ConcurrentHashMap.newKeySet();

	public static void register(BufferedQueue bq)
	{
		if (bq != null)
		{
			QUEUES.add(bq);
		}
	}

	public static void unRegister(BufferedQueue bq)
	{
		if (bq != null)
		{
			QUEUES.remove(bq);
		}
	}

	public static List<BufferedQueue> getQueues()
	{
		return new ArrayList<BufferedQueue>(QUEUES);
	}
}
