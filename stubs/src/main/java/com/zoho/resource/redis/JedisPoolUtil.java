// Stand-in for the REST-resource framework's JedisPoolUtil: the Redis cluster settings of each
// named pool, as the identity server hands them to the agent (no connection is made here).
package com.zoho.resource.redis;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class JedisPoolUtil
{
	public enum Pools
	{
		STATS_POOL("statspool");

		private final String poolName;

		Pools(String poolName)
		{
			this.poolName = poolName;
		}

		public String getPoolName()
		{
			return poolName;
		}
	}

	private static final Map<String, String> CLUSTERS = new ConcurrentHashMap<String, String>();

	/** "key=value" pairs separated by ';', ',' or new lines. */
	public static Properties toProps(String text)
	{
		Properties props = new Properties();
		if (text != null)
		{
			for (String pair : text.split("[;,\\n]"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		return props;
	}

	/** Records the cluster (its JSON form) that the pool now uses; the key names the caller. */
	public static void initClusterFromAgent(String poolName, String clusterJson, String key)
	{
		CLUSTERS.put(poolName, clusterJson);
	}

	public static String getCluster(String poolName)
	{
		return CLUSTERS.get(poolName);
	}
}
