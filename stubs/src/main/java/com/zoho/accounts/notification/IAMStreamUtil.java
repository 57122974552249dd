// Stand-in for the identity agent's IAMStreamUtil: which Redis streams (by service) this agent
// produces to or consumes, with the cluster each lives on (no connection is made here).
package com.zoho.accounts.notification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAMStreamUtil
{
	private static final Map<String, String> STREAMS = new ConcurrentHashMap<String, String>();
	private static volatile boolean inited = false;

	public static boolean isInited()
	{
		return inited;
	}

	public static void addCluster(List<String> streamNames, String clusterJson, boolean isProducer)
	{
		for (String name : streamNames)
		{
			STREAMS.put(name, clusterJson);
		}
		inited = true;
	}

	public static void clearStream(String streamName)
	{
		STREAMS.remove(streamName);
	}
}
