/*
 * Holds the connection details and pool tuning for one Redis pool, filling the connection details
 * from TPInventory when constructed. In category mode it reads the "newflow" cluster, parses its
 * cluster-info string into a shard-to-IP map, and takes its credentials. Otherwise it looks up
 * clusters by clusterName and copies the first one's IP and credentials. Pool settings start with
 * defaults and have chainable setters, which WMSRedisConnectionPoolHandler reads when it builds
 * the pool. toString and getHash render the settings for display.
 */
package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.tpinventory.RedisCluster;
import com.zoho.zcp.cache.cp.v100.RedisClusterInfo;
import com.zoho.zcp.cache.cp.v100.util.CacheUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class WMSRedisCluster {
	private static final Logger LOGGER = Logger.getLogger(WMSRedisCluster.class.getName());

	private final String clusterName;
	private final String poolName;
	private String ip;
	private String username;
	private String password;
	/**
	 * Default port; updateFromTPInventory never changes it, so only setPort does.
	 */
	private int port = 26379;
	private String clusterinfo;
	private final boolean isCategoryMode;
	/**
	 * Shard number to cluster IP, filled only in category mode. A refresh replaces the whole map,
	 * and volatile lets readers on other threads see the new map. It stays null in non-category
	 * mode.
	 */
	private volatile HashMap<Integer,String> shardvsclusteripMap;

	// POOL CONFIG
	private int noOfConnections = 50; // max
	/**
	 * 10 * 1000 = 10 000 ms.
	 */
	private int maxWaitMillis = 10 * 1000;// in millis

	private int minIdleConn = 10;
	private int maxIdleConn = 20;

	private long timeBetweenEvictionRunsMillis = -1;
	/**
	 * 30 * 60 * 1000 = 1 800 000 ms, which is 30 minutes.
	 */
	private long minEvictableIdleTimeMillis = 30 * 60 * 1000;
	/**
	 * Passed to RedisPoolConfig.setDbName when the handler builds the pool.
	 */
	private int dbName = 2;
	private boolean instrumentationEnabled = false;

	/**
	 * Any failure while reading TPInventory is logged with the pool and cluster names and rethrown
	 * as WMSException. If the lookup finds no cluster, nothing is thrown; ip and the credentials
	 * just stay null.
	 */
	public WMSRedisCluster(String clusterName, String poolName) throws WMSException {
		this.clusterName = clusterName;
		this.poolName = poolName;
		this.isCategoryMode = false;
		try {
			this.updateFromTPInventory();
		} catch (Exception ex) {
			String errMsg = "WMS_JEDIS_ISSUE --> [Error during creatingRedisCluster][clusterName : " + clusterName + "][poolName : " + poolName + "]";
			LOGGER.log(Level.SEVERE, errMsg, ex);
			throw new WMSException(clusterName+" cluster not found in TPInventory");
		}
	}
	
	public WMSRedisCluster(String clusterName, String poolName, boolean isCategoryMode) throws WMSException {
		this.poolName = poolName;
		// isCategoryMode must be assigned before updateFromTPInventory runs, because that method
		// branches on it.
		this.isCategoryMode = isCategoryMode;
		this.clusterName = clusterName;
		try {
			this.updateFromTPInventory();
		} catch (Exception ex) {
			String errMsg = "WMS_JEDIS_ISSUE --> [Error during creatingRedisCluster][clusterName : " + clusterName + "][poolName : " + poolName + "]";
			LOGGER.log(Level.SEVERE, errMsg, ex);
			throw new WMSException(clusterName+" cluster not found in TPInventory");
		}
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getClusterInfo() {
		return clusterinfo;
	}

	public boolean isCategoryMode() {
		return isCategoryMode;
	}

	public String getPoolName() {
		return poolName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIP() {
		return ip;
	}

	/**
	 * Returns null for a shard not in the map. In non-category mode the map itself is null, so
	 * this call throws NullPointerException.
	 */
	public String getIPOfShard(int shard) {
		return shardvsclusteripMap.get(shard);}

	public int getPort() {
		return port;
	}

	/**
	 * The setters return this so settings can be chained, for example new WMSRedisCluster(c,
	 * p).setDbName(3).setNoOfConnections(20).
	 */
	public WMSRedisCluster setPort(int port) {
		this.port = port;
		return this;
	}

	public int getNoOfConnections() {
		return noOfConnections;
	}

	public WMSRedisCluster setNoOfConnections(int noOfConnections) {
		this.noOfConnections = noOfConnections;
		return this;
	}

	public int getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public WMSRedisCluster setMaxWaitMillis(int maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
		return this;
	}

	public int getMinIdleConn() {
		return minIdleConn;
	}

	public WMSRedisCluster setMinIdleConn(int minIdleConn) {
		this.minIdleConn = minIdleConn;
		return this;
	}

	public int getMaxIdleConn() {
		return maxIdleConn;
	}

	public WMSRedisCluster setMaxIdleConn(int maxIdleConn) {
		this.maxIdleConn = maxIdleConn;
		return this;
	}

	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public WMSRedisCluster setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
		return this;
	}

	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	public WMSRedisCluster setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
		return this;
	}

	public int getDbName() {
		return dbName;
	}

	public WMSRedisCluster setDbName(int dbName) {
		this.dbName = dbName;
		return this;
	}

	public boolean isInstrumentationEnabled() {
		return instrumentationEnabled;
	}

	public WMSRedisCluster setInstrumentationEnabled(boolean instrumentationEnabled) {
		this.instrumentationEnabled = instrumentationEnabled;
		return this;
	}

	/**
	 * Refreshes the connection details and credentials without touching the pool settings.
	 * Category mode ignores clusterName, always reads "newflow", and never sets ip. If a lookup
	 * finds nothing, the earlier values are kept.
	 */
	public void updateFromTPInventory() throws Exception {
		if(isCategoryMode) {
			RedisCluster redisCluster= TPInventoryManager.Redis.getRedisCluster("newflow");
			if(redisCluster!=null) {
				clusterinfo=redisCluster.getClusterInfo(); 
				// The merge function keeps the later entry when shards repeat. If two entries both
				// have shard 1, the second entry's cip wins. The HashMap::new supplier is what
				// makes the cast to HashMap hold.
				shardvsclusteripMap= (HashMap<Integer, String>) CacheUtil.parseClusterConfig(clusterinfo).stream().collect(Collectors.toMap(RedisClusterInfo::getShard,RedisClusterInfo::getCip, (existingValue, newValue) -> newValue , HashMap::new));
				username=redisCluster.getUsername();
				password=redisCluster.getPassword();
			}
			else{
				LOGGER.severe("NS--> newflow redis cluster object is null");
			}	
		}
		else {
			List<RedisCluster> redisClusterList = TPInventoryManager.Redis.getClusters(clusterName);
		// A null or empty list leaves ip and the credentials as they were. Only the first cluster
		// in the list is used.
		if (!CommonUtil.isEmpty(redisClusterList)) {

			RedisCluster cluster = redisClusterList.get(0);
			ip = cluster.getClusterIP();
			username=cluster.getUsername();
			password=cluster.getPassword();
		}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Redis Cluster");
		builder.append("\n");
		builder.append("cluster_name\t\t: ").append(this.getClusterName());
		builder.append("\n");
		builder.append("pool_name\t\t: ").append(this.getPoolName());
		builder.append("\n");
		builder.append("cluster_info\t\t: ").append(this.getClusterInfo());
		builder.append("\n");
		builder.append("is_category_mode\t: ").append(this.isCategoryMode());
		builder.append("\n");
		builder.append("ip\t\t\t: ").append(this.getIP());
		builder.append("\n");
		builder.append("port\t\t\t: ").append(this.getPort());
		builder.append("\n");
		builder.append("no_of_connections\t: ").append(this.getNoOfConnections());
		builder.append("\n");
		builder.append("max_wait_millis\t: ").append(this.getMaxWaitMillis());
		builder.append("\n");
		builder.append("min_idle_connection\t: ").append(this.getMinIdleConn());
		builder.append("\n");
		builder.append("max_idle_connection\t: ").append(this.getMaxIdleConn());
		builder.append("\n");
		builder.append("min_evict_idle_time    : ").append(this.getMinEvictableIdleTimeMillis());
		builder.append("\n");
		builder.append("time_bet_evict_runs\t: ").append(this.getTimeBetweenEvictionRunsMillis());
		return builder.toString();
	}

	/**
	 * Returns the settings as a Hashtable for display.
	 */
	public Hashtable<String, Object> getHash() {
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		hash.put("cluster_name", this.getClusterName());
		hash.put("pool_name", this.getPoolName());
		// Hashtable rejects null values, so clusterinfo is added only when it is set.
		if(this.getClusterInfo()!=null){
			hash.put("clusterinfo",this.getClusterInfo());
		}
		hash.put("iscategorymode",this.isCategoryMode());
		// Concatenating with "" turns a null ip into the string "null", so put does not throw.
		hash.put("ip", ""+this.getIP());
		hash.put("port", this.getPort());
		hash.put("no_of_connections", this.getNoOfConnections());
		hash.put("max_wait_millis", this.getMaxWaitMillis());
		hash.put("min_idle_connection", this.getMinIdleConn());
		hash.put("max_idle_connection", this.getMaxIdleConn());
		hash.put("time_bet_evict_runs", this.getTimeBetweenEvictionRunsMillis());
		hash.put("min_evict_idle_time", this.getMinEvictableIdleTimeMillis());
		// "_order" gives the display order of the keys. It leaves out clusterinfo and
		// iscategorymode.
		hash.put("_order",
				Arrays.asList("cluster_name", "pool_name", "ip", "port", "no_of_connections", "max_wait_millis",
						"min_idle_connection", "max_idle_connection", "time_bet_evict_runs", "min_evict_idle_time"));
		return hash;
	}
}
