// Stand-in for the Redis connection-pool library's parsed cluster entry (the library cannot be
// had): one shard and the ip that serves it.
package com.zoho.zcp.cache.cp.v100;

public class RedisClusterInfo
{
	private final Integer shard;
	private final String cip;

	public RedisClusterInfo(Integer shard, String cip)
	{
		this.shard = shard;
		this.cip = cip;
	}

	public Integer getShard()
	{
		return shard;
	}

	public String getCip()
	{
		return cip;
	}
}
