// Stand-in for the Redis connection-pool library's helpers (the library cannot be had). A cluster
// config is read as "shard=ip" entries separated by commas.
package com.zoho.zcp.cache.cp.v100.util;

import com.zoho.zcp.cache.cp.v100.RedisClusterInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil
{
	public static List<RedisClusterInfo> parseClusterConfig(String clusterConfig)
	{
		List<RedisClusterInfo> list = new ArrayList<RedisClusterInfo>();
		if (clusterConfig == null)
		{
			return list;
		}
		for (String entry : clusterConfig.split(","))
		{
			String[] parts = entry.trim().split("=");
			if (parts.length == 2)
			{
				list.add(new RedisClusterInfo(Integer.valueOf(parts[0].trim()), parts[1].trim()));
			}
		}
		return list;
	}
}
