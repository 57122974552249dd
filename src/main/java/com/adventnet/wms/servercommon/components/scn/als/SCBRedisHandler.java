/*
 * Runs single redis commands for the service callbacks against one cluster. The constructor
 * creates that cluster's connection pool. Each public method borrows a connection through call,
 * runs one command on it and hands the connection back.
 */
package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;

import java.util.Map;
import java.util.function.Function;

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
		// The pool is created in the constructor, so if creation fails the constructor throws and
		// no handler exists.
		WMSRedisConnectionPoolHandler.create(redisCluster);
	}

	private <T> T call(Function<WMSJedis, T> command) throws Exception
	{
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
		try
		{
			return command.apply(jedis);
		}
		finally
		{
			// Returned in finally so the connection goes back to the pool even when the command
			// throws.
			WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
		}
	}

	public String get(String key) throws Exception
	{
		return call(jedis -> jedis.get(key));
	}

	public void set(String key, String value) throws Exception
	{
		// set, delete, hset and hdel ignore the reply that call returns.
		call(jedis -> jedis.set(key, value));
	}

	public void delete(String key) throws Exception
	{
		call(jedis -> jedis.del(key));
	}

	public void hset(String key, String field, String value) throws Exception
	{
		call(jedis -> jedis.hset(key, field, value));
	}

	public void hdel(String key, String field) throws Exception
	{
		call(jedis -> jedis.hdel(key, field));
	}

	public Map<String, String> hgetALL(String key) throws Exception
	{
		return call(jedis -> jedis.hgetAll(key));
	}
}
