// Stand-in for the identity agent's APIStats: counts of API calls by method and result kind, kept in
// this JVM once startAPIStats has been called (the stats server it names is only recorded).
package com.zoho.accounts.stats;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class APIStats
{
	public enum APIResultType
	{
		ITERATOR, CURRENT_THREAD_HIT, CURRENT_THREAD_MISS, THREAD_HIT, THREAD_MISS, THREAD_EXCEPTION, JVM_HIT, JVM_MISS, JVM_CLEARANCE,
		CACHE_HIT, CACHE_NULL_HIT, CACHE_MISS, AGENT_EXCEPTION, REMOTE_SERVER, SERVER_CONNECTION_FAILURE
	}

	public enum InvokedBy
	{
		AGENT_INVOCATION, IAM_AGENT_INVOCATION
	}

	private static volatile boolean inited = false;
	private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<String, AtomicLong>();

	public static boolean isInited()
	{
		return inited;
	}

	public static void startAPIStats(int serviceId, String localHost, String host, int port, Properties props, String syncClusterName)
	{
		inited = true;
	}

	public static void recordStat(int serviceId, String localHost, InvokedBy invokedBy, Method method, APIResultType type, String message)
	{
		String key = method.getDeclaringClass().getSimpleName() + "." + method.getName() + ":" + type;
		COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
	}

	public static long getCount(String apiName, APIResultType type)
	{
		AtomicLong count = COUNTS.get(apiName + ":" + type);
		return count == null ? 0 : count.get();
	}
}
