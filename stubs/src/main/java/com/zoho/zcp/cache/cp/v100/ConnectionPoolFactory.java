// Stand-in for the Redis connection-pool library's factory (the library cannot be had): one
// handler per application name.
package com.zoho.zcp.cache.cp.v100;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPoolFactory
{
	private static final Map<String, ConnectionPoolHandler> HANDLERS = new ConcurrentHashMap<String, ConnectionPoolHandler>();

	public static ConnectionPoolHandler getInstance(String appName)
	{
		return HANDLERS.computeIfAbsent(appName, name -> new ConnectionPoolHandler());
	}
}
