package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;

import java.util.Map;

/**
 * The redis that keeps the service callbacks' subscribers and API connections: a pool of the
 * given cluster, each command on a connection of it.
 */
public class SCBRedisHandler
{
	private final WMSRedisCluster redisCluster;

	public SCBRedisHandler(WMSRedisCluster redisCluster) throws Exception
	{
		this.redisCluster = redisCluster;
		WMSRedisConnectionPoolHandler.create(redisCluster);
	}

	public String get(String key) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			return jedis.get(key);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public void set(String key, String value) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			jedis.set(key, value);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public void delete(String key) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			jedis.del(key);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public void hset(String key, String field, String value) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			jedis.hset(key, field, value);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public void hdel(String key, String field) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			jedis.hdel(key, field);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public Map<String, String> hgetALL(String key) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			return jedis.hgetAll(key);
		}
		finally
		{
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}
}
