// Stand-in for the Redis connection-pool library's pool handler (the library cannot be had): named
// Jedis pools, to one ip or, in category mode, one per shard of the cluster config; connections
// are authenticated with the credential the CacheCredential gives for the pool's privilege.
package com.zoho.zcp.cache.cp.v100;

import com.zoho.zcp.cache.cp.v100.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v100.auth.Credential;
import com.zoho.zcp.cache.cp.v100.util.CacheUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class ConnectionPoolHandler
{
	private static final int PORT = 6379;
	private static final int TIMEOUT = 2000;

	private CacheCredential cacheCredential;
	private final Map<Integer, String> shardIps = new TreeMap<Integer, String>();
	private final Map<String, Map<Integer, JedisPool>> pools = new ConcurrentHashMap<String, Map<Integer, JedisPool>>();
	private final Map<String, Map<Integer, String>> poolIps = new ConcurrentHashMap<String, Map<Integer, String>>();

	public void initCacheCredential(CacheCredential cacheCredential)
	{
		this.cacheCredential = cacheCredential;
	}

	public void initRedisClusterInfo(String clusterInfo)
	{
		synchronized (shardIps)
		{
			shardIps.clear();
			for (RedisClusterInfo info : CacheUtil.parseClusterConfig(clusterInfo))
			{
				shardIps.put(info.getShard(), info.getCip());
			}
		}
	}

	public void initializeJedisPool(String poolName, String ip, RedisPoolConfig config) throws Exception
	{
		Map<Integer, JedisPool> shardPools = new HashMap<Integer, JedisPool>();
		Map<Integer, String> ips = new HashMap<Integer, String>();
		shardPools.put(0, newPool(ip, config));
		ips.put(0, ip);
		pools.put(poolName, shardPools);
		poolIps.put(poolName, ips);
	}

	public void initializeJedisPoolForCategory(String poolName, String clusterName, RedisPoolConfig config) throws Exception
	{
		Map<Integer, JedisPool> shardPools = new HashMap<Integer, JedisPool>();
		Map<Integer, String> ips = new HashMap<Integer, String>();
		synchronized (shardIps)
		{
			for (Map.Entry<Integer, String> entry : shardIps.entrySet())
			{
				shardPools.put(entry.getKey(), newPool(entry.getValue(), config));
				ips.put(entry.getKey(), entry.getValue());
			}
		}
		pools.put(poolName, shardPools);
		poolIps.put(poolName, ips);
	}

	private JedisPool newPool(String ip, RedisPoolConfig config) throws Exception
	{
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxTotal(config.maxActiveConn);
		poolConfig.setMaxIdle(config.maxIdleConn);
		poolConfig.setMaxWaitMillis(config.maxWaitMillis);
		Credential credential = cacheCredential == null ? null : cacheCredential.getCredential(config.cachePrivilege);
		String user = credential == null ? null : credential.getUser();
		String password = credential == null ? null : credential.getPassword();
		return new JedisPool(poolConfig, ip, PORT, TIMEOUT, user, password, config.dbName);
	}

	public Jedis getRedisConnection(String poolName) throws Exception
	{
		// a pool to one ip is its shard 0; a sharded pool answers from its first shard
		Map<Integer, JedisPool> shardPools = pools.get(poolName);
		return getPool(poolName, shardPools == null || shardPools.isEmpty() ? 0 : Collections.min(shardPools.keySet())).getResource();
	}

	public Jedis getRedisConnection(String poolName, int shard) throws Exception
	{
		return getPool(poolName, shard).getResource();
	}

	private JedisPool getPool(String poolName, int shard) throws Exception
	{
		Map<Integer, JedisPool> shardPools = pools.get(poolName);
		JedisPool pool = shardPools == null ? null : shardPools.get(shard);
		if (pool == null)
		{
			throw new Exception("No redis pool " + poolName + " for shard " + shard);
		}
		return pool;
	}

	public int getMaxShard(String clusterName)
	{
		synchronized (shardIps)
		{
			return shardIps.isEmpty() ? 1 : ((TreeMap<Integer, String>) shardIps).lastKey();
		}
	}

	public Map<String, JedisPoolInfo> getPoolInfo(String poolName) throws Exception
	{
		return getPoolInfo(poolName, 0);
	}

	public Map<String, JedisPoolInfo> getPoolInfo(String poolName, int shard) throws Exception
	{
		Map<String, JedisPoolInfo> info = new HashMap<String, JedisPoolInfo>();
		info.put(poolIps.get(poolName).get(shard) + "-Primary", new JedisPoolInfo(getPool(poolName, shard)));
		return info;
	}
}
