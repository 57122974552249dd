/*
 * Keeps a static registry of Redis connection pools, which live in the "Wmsadmin"
 * ConnectionPoolFactory instance, keyed by pool name. The first call to create registers a
 * credential provider and the "newflow" cluster info with the factory. Each create then builds a
 * RedisPoolConfig from a WMSRedisCluster, initializes a category pool or an IP-based pool, and
 * records the cluster. getRedisConnection serves connections only for pool names recorded this
 * way, wrapping them in WMSJedis. reInitialize drops the entry, refreshes from TPInventory and
 * calls create again. addRedisStats walks the registry and writes primary-node pool counts to
 * StatsDB.
 */
package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.tpinventory.RedisCluster;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.zcp.cache.cp.v100.ConnectionPoolFactory;
import com.zoho.zcp.cache.cp.v100.ConnectionPoolHandler;
import com.zoho.zcp.cache.cp.v100.JedisPoolInfo;
import com.zoho.zcp.cache.cp.v100.RedisPoolConfig;
import com.zoho.zcp.cache.cp.v100.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v100.auth.CachePrivilege;
import com.zoho.zcp.cache.cp.v100.auth.Credential;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class  WMSRedisConnectionPoolHandler {
	private static final Logger LOGGER = Logger.getLogger(WMSRedisConnectionPoolHandler.class.getName());
	/**
	 * Set only after the credential and cluster-info setup has finished, so if that setup throws,
	 * the next create tries it again.
	 */
	private static boolean isConnPoolHandlerInitDone = false;

	/**
	 * Entries are added only by create, after the factory pool exists, and removed only by
	 * reInitialize.
	 */
	private static final Map<String, WMSRedisCluster> POOLNAME_VS_REDISCLUSTER = new ConcurrentHashMap<String, WMSRedisCluster>();

	public static void create(WMSRedisCluster wmsRedisCluster) throws WMSException, Exception {
		if (!isConnPoolHandlerInitDone) {
			CacheCredential cacheCredential = new CacheCredential.Builder()
					.setCredentialProvider(() -> {
						Map<CachePrivilege, Credential> cachePrivilegeVsCredential = new HashMap<>();
						// The provider prefers "newflow" and falls back to "r1". If neither
						// exists, cluster1 is null and the provider throws NullPointerException.
						RedisCluster cluster1 = TPInventoryManager.Redis.getRedisCluster("newflow");
						if(cluster1==null){
							cluster1=TPInventoryManager.Redis.getRedisCluster("r1");
						}
						cachePrivilegeVsCredential.put(CachePrivilege.AGENT_READ_WRITE, new Credential(cluster1.getUsername(), cluster1.getPassword()));
						return cachePrivilegeVsCredential;
					}).build();
			ConnectionPoolHandler connectionPoolHandler = ConnectionPoolFactory
					.getInstance("Wmsadmin");
			connectionPoolHandler.initCacheCredential(cacheCredential);
			RedisCluster cluster=TPInventoryManager.Redis.getRedisCluster("newflow");
			// Cluster info is handed to the factory only when "newflow" exists.
			if(cluster!=null){
				connectionPoolHandler.initRedisClusterInfo(cluster.getClusterInfo());
			}

			
			isConnPoolHandlerInitDone = true;
		}
		// Calling create(null) performs only the one-time setup.
		if (wmsRedisCluster != null) {
			// Only dbName, max active connections, max wait and max idle go into the config. The
			// port, min idle and eviction settings are not passed.
			RedisPoolConfig rpc = new RedisPoolConfig.Builder()
					.setDbName(wmsRedisCluster.getDbName())
					.setMaxActiveConn(wmsRedisCluster.getNoOfConnections())
					.setMaxWaitMillis(wmsRedisCluster.getMaxWaitMillis())
					.setMaxIdleConn(wmsRedisCluster.getMaxIdleConn())
					.setCachePrivilege(CachePrivilege.AGENT_READ_WRITE)
					.build();

			// Category pools are built from the cluster name; other pools are built from the
			// inventory IP.
			if (wmsRedisCluster.isCategoryMode()) {
				ConnectionPoolFactory.getInstance("Wmsadmin")
						.initializeJedisPoolForCategory(wmsRedisCluster.getPoolName(), wmsRedisCluster.getClusterName(),
								rpc);
			} else {
				ConnectionPoolFactory.getInstance("Wmsadmin")
						.initializeJedisPool(wmsRedisCluster.getPoolName(), wmsRedisCluster.getIP(), rpc);
			}
			String poolName = wmsRedisCluster.getPoolName();
			// Pool names must be unique. A second create with the same name throws here, after the
			// factory call above has already run for it.
			if (POOLNAME_VS_REDISCLUSTER.containsKey(poolName)) {
				throw new WMSException(
						"poolName : [" + poolName + "] already exists, while creating WMSRedisConnectionPool");
			}
			POOLNAME_VS_REDISCLUSTER.put(poolName, wmsRedisCluster);
			LOGGER.log(Level.INFO,
					"Initialising Redis Cluster [cluster : {0}][wnet : {1}:{2}][noOfConnections : {3}][readTimeoutMS : {4}][minIdleTime : {5}][maxIdleTime : {6}]",
					new Object[] { 
							wmsRedisCluster.getClusterName(),
							wmsRedisCluster.getIP(), 
							wmsRedisCluster.getPort(), 
							wmsRedisCluster.getNoOfConnections(),
							wmsRedisCluster.getMaxWaitMillis(), 
							wmsRedisCluster.getMinIdleConn(),
							wmsRedisCluster.getMaxIdleConn() 
							});
		}
	}

	public static void reInitialize(WMSRedisCluster wmsRedisCluster) throws Exception {
		// Removing the entry first lets the duplicate check in create pass. An unregistered pool
		// skips the refresh and goes straight to create.
		if (POOLNAME_VS_REDISCLUSTER.containsKey(wmsRedisCluster.getPoolName())) {
			POOLNAME_VS_REDISCLUSTER.remove(wmsRedisCluster.getPoolName());
			wmsRedisCluster.updateFromTPInventory();
			LOGGER.info("ReInitialisation of connection pool name=" + wmsRedisCluster.getPoolName()
					+ " completed successfully");
		}
		WMSRedisConnectionPoolHandler.create(wmsRedisCluster);
		LOGGER.info("ReInitialisation of connection pools completed");

	}

	public static WMSJedis getRedisConnection(WMSRedisCluster wmsRedisCluster) throws Exception {
		String poolName = wmsRedisCluster.getPoolName();

		// Only pools recorded by create can hand out connections.
		if (!POOLNAME_VS_REDISCLUSTER.containsKey(poolName)) {
			throw new Exception(
					"Redis connection pool is not initialized. Initialize it and get the connection. Pool:"
							+ poolName);
		}

		// The IP passed to WMSJedis is null for category-mode clusters, because ip is never set in
		// that mode.
		return new WMSJedis(
				ConnectionPoolFactory.getInstance("Wmsadmin").getRedisConnection(poolName), wmsRedisCluster.getIP());
	}
	public static WMSJedis getRedisConnection(WMSRedisCluster wmsRedisCluster,int shard) throws Exception {
		String poolName = wmsRedisCluster.getPoolName();

		if (!POOLNAME_VS_REDISCLUSTER.containsKey(poolName)) {
			throw new Exception(
					"Redis connection pool is not initialized. Initialize it and get the connection. Pool:"
							+ poolName);
		}
		// Sharded connections require category mode; the IP comes from the shard map, for example
		// shard 2 maps to its cip.
		if(!wmsRedisCluster.isCategoryMode()) {
			throw new Exception(
					"Sharding concept not supported for WMSRedisCluster in non-category mode "  + poolName);
		}

		return new WMSJedis(
				ConnectionPoolFactory.getInstance("Wmsadmin").getRedisConnection(poolName,shard), wmsRedisCluster.getIPOfShard(shard));
	}

	
	/**
	 * Non-category clusters count as a single shard.
	 */
	public static int getMaxShard(WMSRedisCluster wmsRedisCluster) throws Exception {

		if(wmsRedisCluster.isCategoryMode()) {
			return ConnectionPoolFactory.getInstance("Wmsadmin").getMaxShard(wmsRedisCluster.getClusterName());
			}
		return 1;
	}

	/**
	 * Closing the WMSJedis returns it to the pool. A null connection is ignored, and errors are
	 * logged rather than thrown.
	 */
	public static void returnRedis(WMSRedisCluster wmsRedisCluster, WMSJedis wmsJedis) {
		try {
			if (wmsJedis != null) {
				wmsJedis.close();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception returning redis connection to pool:"+wmsRedisCluster.getPoolName(),ex);
		}
	}

	public static WMSRedisCluster getWMSRedisClusterObj(String poolName) {
		return POOLNAME_VS_REDISCLUSTER.getOrDefault(poolName, null);
	}

	public static Map<String, WMSRedisCluster> getWMSRedisClusterMap() {
		// Returns the live registry, not a copy, so changes made by callers change the registry.
		return POOLNAME_VS_REDISCLUSTER;
	}

	/**
	 * Writes pool counts for every registered pool under the given time key; the two -1 values
	 * fill unused metric slots.
	 */
	public static void addRedisStats(long timeKey) {

		for (String poolName : POOLNAME_VS_REDISCLUSTER.keySet()) {

			WMSRedisCluster wmsRedisCluster = WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
			// The entry can disappear between keySet iteration and lookup when reInitialize runs
			// concurrently.
			if (wmsRedisCluster == null) {
				LOGGER.info("REDIS_MONITOR --> [pName : " + poolName + "] not found");
				continue;
			}
			try {
				if(wmsRedisCluster.isCategoryMode()) {
					int maxShard=ConnectionPoolFactory.getInstance("Wmsadmin").getMaxShard(wmsRedisCluster.getClusterName());
					// Shards are counted from 1 up to and including maxShard.
					for (int shard = 1; shard <= maxShard; shard++) {
						Map<String, JedisPoolInfo> poolInfoList = ConnectionPoolFactory.getInstance("Wmsadmin").getPoolInfo(poolName,shard);
						for (Map.Entry<String, JedisPoolInfo> entry : poolInfoList.entrySet()) {
							String hostIP = entry.getKey().split("-")[0];
							String role = entry.getKey().split("-")[1];
							if (role.equals("Primary")) {
								JedisPoolInfo jpInfo = entry.getValue();
								StatsDB.addDataInstant(timeKey, "redis_monitor", hostIP, DC.getServertype(),
										wmsRedisCluster.getMaxIdleConn(), wmsRedisCluster.getMinIdleConn(),
										jpInfo.getNumActive(), jpInfo.getNumIdle(), jpInfo.getNumWaiters(), -1, -1,
										wmsRedisCluster.getDbName(), 1);
							}
						}
					}

				}
				else {
					Map<String, JedisPoolInfo> poolInfoList = ConnectionPoolFactory.getInstance("Wmsadmin").getPoolInfo(poolName);
					for (Map.Entry<String, JedisPoolInfo> entry : poolInfoList.entrySet()) {
						// Same "host-role" parsing as the category branch; only primary nodes are
						// reported.
						String hostIP = entry.getKey().split("-")[0];
						String role = entry.getKey().split("-")[1];
						if (role.equals("Primary")) {
                            JedisPoolInfo jpInfo = entry.getValue();
							StatsDB.addDataInstant(timeKey, "redis_monitor", hostIP, DC.getServertype(),
									wmsRedisCluster.getMaxIdleConn(), wmsRedisCluster.getMinIdleConn(),
									jpInfo.getNumActive(), jpInfo.getNumIdle(), jpInfo.getNumWaiters(), -1, -1,
									wmsRedisCluster.getDbName(), 1);
						}
					}
				}
			}
			catch (Exception e) {
				// Failures are caught per pool, so one failing pool does not stop the stats for
				// the others.
				LOGGER.log(Level.SEVERE, "REDIS_MONITOR --> addRedisStats [Exception][pName : "+poolName+"]", e);
			}
		}
	}
}
