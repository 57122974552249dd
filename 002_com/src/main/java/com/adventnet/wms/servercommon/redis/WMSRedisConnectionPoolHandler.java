package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.redis.instrument.WrappedJedis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Handler class for handling all the redis connection from a single redis cluster.
 *
 */
public class WMSRedisConnectionPoolHandler {
	private static final Logger	LOGGER							= Logger.getLogger(WMSRedisConnectionPoolHandler.class.getName());
	
	/**
	 * Both maps are keyed by pool name. create fills both and reInitialize removes from both. Any
	 * lookup that needs both treats a name present in only one map as missing.
	 */
	private static final Map<String, WMSJedisPool> POOLNAME_VS_JEDISPOOL = new ConcurrentHashMap<String, WMSJedisPool>();
	private static final Map<String, WMSRedisCluster> POOLNAME_VS_REDISCLUSTER = new ConcurrentHashMap<String, WMSRedisCluster>();
	
	/**
	 * Create a Redis connection pool for the given cluster and register it under its pool name.
	 * 
	 * @param wmsRedisCluster WMSRedisCluster object
	 * @throws WMSException if a pool with the same name already exists
	 */
	public static void create(WMSRedisCluster wmsRedisCluster) throws WMSException {
		// A null cluster is ignored without any error.
		if(wmsRedisCluster != null) {
			String poolName = wmsRedisCluster.getPoolName();
			int noOfConnections = wmsRedisCluster.getNoOfConnections();
			int maxWaitMillis = wmsRedisCluster.getMaxWaitMillis();
			int dbName = wmsRedisCluster.getDbName();
			JedisPoolConfig jpc = new JedisPoolConfig();
			jpc.setMaxTotal(noOfConnections);
			jpc.setMaxWaitMillis(maxWaitMillis);
			jpc.setMinIdle(wmsRedisCluster.getMinIdleConn());
			jpc.setMaxIdle(wmsRedisCluster.getMaxIdleConn());
			jpc.setTimeBetweenEvictionRunsMillis(wmsRedisCluster.getTimeBetweenEvictionRunsMillis());
			jpc.setMinEvictableIdleTimeMillis(wmsRedisCluster.getMinEvictableIdleTimeMillis());
			// maxWaitMillis serves two purposes: it is the borrow wait, and it is passed as the
			// connection timeout.
			JedisPool jedisPool = new JedisPool(jpc, wmsRedisCluster.getIP(), wmsRedisCluster.getPort(), maxWaitMillis, wmsRedisCluster.getUsername(), wmsRedisCluster.getPassword(), dbName);
			WMSJedisPool wmsJedisPool = new WMSJedisPool(jedisPool);
			// The pool is built before this check. A duplicate name throws and leaves the entry
			// already registered unchanged.
			if(POOLNAME_VS_REDISCLUSTER.containsKey(poolName) || POOLNAME_VS_JEDISPOOL.containsKey(poolName)) {
				wmsJedisPool.destroy();
				throw new WMSException("poolName : ["+poolName+"] already exists, while creating WMSRedisConnectionPool");
			}
			POOLNAME_VS_REDISCLUSTER.put(poolName, wmsRedisCluster);
			POOLNAME_VS_JEDISPOOL.put(poolName, wmsJedisPool);
			LOGGER.log(Level.INFO,"Initialising Redis Cluster [cluster : {0}][wnet : {1}:{2}][noOfConnections : {3}][readTimeoutMS : {4}][minIdleTime : {5}][maxIdleTime : {6}]", new Object[] { wmsRedisCluster.getClusterName(), wmsRedisCluster.getIP(),wmsRedisCluster.getPort(),noOfConnections,maxWaitMillis,wmsRedisCluster.getMinIdleConn(),wmsRedisCluster.getMaxIdleConn()});
		}
	}
	
	/**
	 * Recreate Redis connection Pool.
	 * If a pool exists for the poolName, it is destroyed, the cluster details are
	 * refreshed from TPInventory and a new pool is created. Otherwise nothing is done.
	 * 
	 * @param wmsRedisCluster
	 * @throws Exception
	 */
	protected static void reInitialize(WMSRedisCluster wmsRedisCluster) throws Exception {
		// Acts only when the name is in both maps. The old pool is destroyed before the refresh.
		// If the refresh or create throws, the name stays out of both maps, and getRedisConnection
		// fails for it until create succeeds again.
		if(POOLNAME_VS_REDISCLUSTER.containsKey(wmsRedisCluster.getPoolName()) && POOLNAME_VS_JEDISPOOL.containsKey(wmsRedisCluster.getPoolName()) ) {
			POOLNAME_VS_REDISCLUSTER.remove(wmsRedisCluster.getPoolName());
			WMSJedisPool wmsJedisPool = POOLNAME_VS_JEDISPOOL.remove(wmsRedisCluster.getPoolName());
			wmsJedisPool.destroy();
			wmsRedisCluster.updateFromTPInventory();
			create(wmsRedisCluster);
		}
	}

	/**
	 * Wraps the redis connection into a WrappedJedis to obtain invocation details.
	 * 
	 * @param jedis Redis object from Jedis Connection Pool
	 * @param ip Ip address of Redis server
	 * @param poolName Redis Pool Name
	 * @return WMSJedis object wrapping the instrumented connection
	 */
	private static WMSJedis instrumentJedis(Jedis jedis, String ip, String poolName) {
		WrappedJedis wrappedJedis = new WrappedJedis(jedis, ip, poolName);
		return new WMSJedis(wrappedJedis);
	}

	/**
	 * Get a Redis Connection.
	 * Instrument it if instrumentation is enabled for the cluster.
	 * 
	 * @param wmsRedisCluster wmsRedisCluster object
	 * @return WMSJedis
	 * @throws Exception
	 */
	public static WMSJedis getRedisConnection(WMSRedisCluster wmsRedisCluster) throws Exception {
		String poolName = wmsRedisCluster.getPoolName();
		WMSJedisPool wmsJedisPool = POOLNAME_VS_JEDISPOOL.get(poolName);
		if(wmsJedisPool == null) {
			throw new Exception("Redis connection pool is not initialized. Initialize it and get the connection. Pool:" + poolName);
		} 
		if(!wmsRedisCluster.isInstrumentationEnabled()) {
			return wmsJedisPool.getWMSResource();
		} else {
			// The call times only the borrow from the pool. complete(ex) records the failure
			// before the exception is rethrown.
			RedisConnectionCall call = RedisConnectionCall.newInstance(wmsRedisCluster.getIP(), poolName, wmsRedisCluster.getDbName());
			try {
				call.start();
				// The raw connection is taken out of the pool wrapper and wrapped again for
				// instrumentation.
				WMSJedis wmsJedis = instrumentJedis(wmsJedisPool.getWMSResource().getJResource(), wmsRedisCluster.getIP(), wmsRedisCluster.getPoolName());
				call.complete();
				return wmsJedis;
			} catch (Exception ex) {
				call.complete(ex);
				throw ex;
			}
		} 
	}
	
	/**
	 * Return Redis object to pool by closing it.
	 * 
	 * @param wmsRedisCluster WMSRedisCluster object
	 * @param wmsJedis WMSJedis object for a corresponding pool
	 */
	public static void returnRedis(WMSRedisCluster wmsRedisCluster, WMSJedis wmsJedis) {
		// A null connection is ignored. A close failure is logged and not thrown.
		try {
			if (wmsJedis != null) {
				wmsJedis.close();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception returning redis connection to pool:"+wmsRedisCluster.getPoolName(), ex);
		}
	}
	
	/**
	 * Get WMSRedisCluster object for a pool.
	 * 
	 * @param poolName Name of pool
	 * @return WMSRedisCluster object, or null if not found
	 */
	public static WMSRedisCluster getWMSRedisClusterObj(String poolName) {
		return POOLNAME_VS_REDISCLUSTER.getOrDefault(poolName, null);
	}
	
	/**
	 * Get Redis Cluster Map.
	 * 
	 * @return POOLNAME_VS_REDISCLUSTER map
	 */	
	public static Map<String, WMSRedisCluster> getWMSRedisClusterMap() {
		// Returns the live registry, so any change made through it affects the lookups in this
		// class.
		return POOLNAME_VS_REDISCLUSTER;
	}
	
	/**
	 * Gets WMSJedisPool object for a pool.
	 * 
	 * @param poolName Name of pool
	 * @return WMSJedisPool object, or null if not found
	 */
	public static WMSJedisPool getWMSJedisPoolObj(String poolName) {
		return POOLNAME_VS_JEDISPOOL.getOrDefault(poolName, null);
	}

	/**
	 * Get Redis Map.
	 * 
	 * @return POOLNAME_VS_JEDISPOOL map
	 */	
	public static Map<String, WMSJedisPool> getWMSJedisPoolMap() {
		return POOLNAME_VS_JEDISPOOL;
	}
	
	/**
	 * Add pool stats of every redis pool to StatsDB.
	 * Stops at the first pool whose cluster or pool object is missing.
	 *
	 * @param timeKey TimeStamp for collect stats of redis
	 */
	public static void addRedisStats(long timeKey) {
		// Iterating a ConcurrentHashMap key set tolerates pools being added or removed during the
		// loop.
		for(String pName : POOLNAME_VS_JEDISPOOL.keySet()) {
			WMSRedisCluster wmsRedisCluster = getWMSRedisClusterObj(pName);
			WMSJedisPool wmsJedisPool = getWMSJedisPoolObj(pName);
			if (wmsRedisCluster != null && wmsJedisPool != null) {
				try {
					JedisPool jedisPool = wmsJedisPool.getJedisPool();
					StatsDB.addDataInstant(timeKey, "redis_monitor", wmsRedisCluster.getIP(), DC.getServertype(), wmsRedisCluster.getMaxIdleConn(), wmsRedisCluster.getMinIdleConn(), jedisPool.getNumActive(), jedisPool.getNumIdle(), jedisPool.getNumWaiters(), jedisPool.getMaxBorrowWaitTimeMillis(), jedisPool.getMeanBorrowWaitTimeMillis(), wmsRedisCluster.getDbName(), 1);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "REDIS_MONITOR --> addRedisStats [Exception][pName : " + pName + "]", e);
				}
			} else {
				LOGGER.info("REDIS_MONITOR --> [pName : " + pName + "] not found");
			}
		}
	}
}
