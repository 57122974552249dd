// Stand-in for the Redis connection-pool library's pool counters (the library cannot be had),
// read from a Jedis pool.
package com.zoho.zcp.cache.cp.v100;

import redis.clients.jedis.JedisPool;

public class JedisPoolInfo
{
	private final JedisPool pool;

	JedisPoolInfo(JedisPool pool)
	{
		this.pool = pool;
	}

	public int getNumActive()
	{
		return pool.getNumActive();
	}

	public int getNumIdle()
	{
		return pool.getNumIdle();
	}

	public int getNumWaiters()
	{
		return pool.getNumWaiters();
	}
}
