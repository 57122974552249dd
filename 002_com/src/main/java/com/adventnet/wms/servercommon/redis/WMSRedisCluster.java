/*
 * Holds the connection and pool settings for one named Redis cluster and one pool. The constructor
 * loads the address and credentials from the TPInventory cluster list. Failure there becomes a
 * WMSException. Pool sizing, timeouts and the database index keep their defaults unless a chained
 * setter changes them. WMSRedisConnectionPoolHandler.create reads every getter to build the
 * JedisPool. Its reInitialize calls updateFromTPInventory again before rebuilding the pool, so a
 * later inventory change reaches only pools that are rebuilt.
 */
package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.tpinventory.RedisCluster;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class holds the redis cluster related details.
 * It is a wrapper to hold the configuration details taken from TPInventory table.
 *
 */
public class WMSRedisCluster {
	private static final Logger LOGGER = Logger.getLogger(WMSRedisCluster.class.getName());
	
	// Values taken from params
	private final String clusterName;
	private final String poolName;

	// Values updated from TPInventory table
	private String ip;
	/**
	 * These three fields stay null when TPInventory returns no entry for the cluster; create()
	 * passes them to the JedisPool constructor as they are.
	 */
	private String username;
	private String password;

	/**
	 * Defaults applied to every instance; only the setters change them, and updateFromTPInventory
	 * never touches them.
	 */
	private int port = 26379;
	private int noOfConnections = 50;
	private int maxWaitMillis = 10000;
	private int minIdleConn = 10;
	private int maxIdleConn = 20;
	/**
	 * Passed unchanged to JedisPoolConfig; in commons-pool a non-positive value means no
	 * idle-object evictor runs, so minEvictableIdleTimeMillis has no effect until this is set
	 * positive.
	 */
	private long timeBetweenEvictionRunsMillis = -1;
	private long minEvictableIdleTimeMillis = 1800000L;
	/**
	 * Used as the Redis database index in the JedisPool constructor and reported with pool stats;
	 * it is left out of toString and getHash.
	 */
	private int dbName = 2;

	// Stats
	private boolean instrumentationEnabled = false;

	/**
	 * Create RedisCluster object.
	 * Also fetches and gets values from TPInventory table for the cluster name.
	 * 
	 * @param clusterName Cluster name
	 * @param poolName Pool name
	 * @throws WMSException
	 */
	public WMSRedisCluster(String clusterName, String poolName) throws WMSException {
		// Both names are set before the lookup because updateFromTPInventory reads clusterName and
		// the error log needs both.
		this.clusterName = clusterName;
		this.poolName = poolName;
		try {
			updateFromTPInventory();
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "WMS_JEDIS_ISSUE --> [Error during creatingRedisCluster][clusterName : "+clusterName+"][poolName : "+poolName+"]", ex);
			// Any failure, whatever its cause, is reported as a missing cluster; the original
			// exception survives only in the log above.
			throw new WMSException(clusterName+" cluster not found in TPInventory");
		}
	}
	
	public String getClusterName() {
		return clusterName;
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
	public int getPort() {
		return port;
	}
	/**
	 * Setters return this so settings can be chained after construction and before the pool is
	 * created.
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
		return this.dbName;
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
	 * Refreshes only ip, username and password, and only from the first cluster in the list. An
	 * empty or null list leaves the previous values in place and raises no error. On first
	 * construction that means they stay null.
	 */
	public void updateFromTPInventory() throws Exception {
		List<RedisCluster> redisClusterList = TPInventoryManager.Redis.getClusters(clusterName);
		if(!CommonUtil.isEmpty(redisClusterList)) {
			RedisCluster cluster = redisClusterList.get(0);
			ip = cluster.getClusterIP();
			username = cluster.getUsername();
			password = cluster.getPassword();
		}
	}
	
	@Override
	public String toString() {
		// Multi-line, tab-aligned dump for logs; dbName and the instrumentation flag are not
		// shown.
		return "Redis Cluster" 
				+ "\ncluster_name" + "\t\t: "+ getClusterName()
				+ "\npool_name" + "\t\t: "+ getPoolName()
				+ "\nip" + "\t\t\t: "+ getIP()
				+ "\nport" + "\t\t\t: "+ getPort()
				+ "\nno_of_connections" + "\t: "+ getNoOfConnections()
				+ "\nmax_wait_millis" + "\t: "+ getMaxWaitMillis()
				+ "\nmin_idle_connection" + "\t: "+ getMinIdleConn()
				+ "\nmax_idle_connection" + "\t: "+ getMaxIdleConn()
				+ "\nmin_evict_idle_time" + "    : "+ getMinEvictableIdleTimeMillis()
				+ "\ntime_bet_evict_runs" + "\t: "+ getTimeBetweenEvictionRunsMillis();
	}
	
	public Hashtable<String, Object> getHash() {
		Hashtable<String, Object> hash = new Hashtable<String, Object>();
		hash.put("cluster_name", getClusterName());
		hash.put("pool_name", getPoolName());
		hash.put("ip", getIP());
		hash.put("port", getPort());
		hash.put("no_of_connections", getNoOfConnections());
		hash.put("max_wait_millis", getMaxWaitMillis());
		hash.put("min_idle_connection", getMinIdleConn());
		hash.put("max_idle_connection", getMaxIdleConn());
		hash.put("time_bet_evict_runs", getTimeBetweenEvictionRunsMillis());
		hash.put("min_evict_idle_time", getMinEvictableIdleTimeMillis());
		// Hashtable keeps no insertion order, so the "_order" list gives readers the intended key
		// sequence; it names exactly the ten keys put above.
		hash.put("_order", Arrays.asList(new String[] {"cluster_name", "pool_name", "ip", "port", "no_of_connections", "max_wait_millis", "min_idle_connection", "max_idle_connection", "time_bet_evict_runs", "min_evict_idle_time"}));
		return hash;
	}
}
