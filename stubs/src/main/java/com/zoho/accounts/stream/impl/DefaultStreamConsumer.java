// Stand-in for the identity agent's DefaultStreamConsumer: the consumers of the notification
// streams and their read settings (no Redis reads are made here).
package com.zoho.accounts.stream.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultStreamConsumer
{
	private static final Map<String, DefaultStreamConsumer> CONSUMERS = new ConcurrentHashMap<String, DefaultStreamConsumer>();

	private volatile int count;
	private volatile long waitMillis;

	private DefaultStreamConsumer(int count, long waitMillis)
	{
		this.count = count;
		this.waitMillis = waitMillis;
	}

	public static void createDefaultConsumer(String streamName, int count, long waitMillis)
	{
		CONSUMERS.put(streamName, new DefaultStreamConsumer(count, waitMillis));
	}

	public static void updateConsumingCount(String streamName, int count)
	{
		DefaultStreamConsumer c = CONSUMERS.get(streamName);
		if (c != null)
		{
			c.count = count;
		}
	}

	public static void updateBlockingWaitTime(String streamName, long waitMillis)
	{
		DefaultStreamConsumer c = CONSUMERS.get(streamName);
		if (c != null)
		{
			c.waitMillis = waitMillis;
		}
	}

	public static void destroyConsumer(String streamName)
	{
		CONSUMERS.remove(streamName);
	}

	public static void destroyConsumers()
	{
		CONSUMERS.clear();
	}
}
