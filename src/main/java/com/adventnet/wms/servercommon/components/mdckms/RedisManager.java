/*
 * Stores and reads key ownership records as Redis hashes in database 5 through a pooled cluster
 * connection. The pool is made once by initialize, or by reInitialize when none exists yet. add,
 * remove and lookup each borrow a connection and give it back in finally. getMapValues and
 * convertMapToOwnershipObject translate between OwnershipObject and the hash's string fields, with
 * follower DCs joined by commas.
 */
package com.adventnet.wms.servercommon.components.mdckms;

import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import redis.clients.jedis.Jedis;

public class RedisManager {

    private static final Logger LOGGER = Logger.getLogger(RedisManager.class.getName());
    private static final int DB_NAME = 5;
    private static final String MDCKMS = "mdckms";
    private static final String SEQUENCE_ID = "SEQUENCEID";
    private static final String STATE_CHANGE_TIME = "STATECHANGETIME";
    private static final String APP_UUID = "APPUUID";
    private static final String STATE = "STATE";
    private static final String OWNER_DC = "OWNERDC";
    private static final String FOLLOWER_DC = "FOLLOWERDC";
    private static final String FOLLOWER_DC_DELIMITER = ",";
    
    
    private static WMSRedisCluster redisCluster = null;
    
    protected static void initialize(Properties jedisProp) throws Exception {
        try {
            // Only the key names are logged.
            LOGGER.log(Level.INFO, "RedisManager sc, jedisProp: {0}", new Object[]{jedisProp.keySet()});
            // The values in jedisProp are not read; the cluster name, port 6379, DB 5 and a
            // 2-second wait are fixed here.
            redisCluster =  new WMSRedisCluster("RS_C1", MDCKMS).setMaxWaitMillis(2000).setDbName(DB_NAME).setPort(6379);
            WMSRedisConnectionPoolHandler.create(redisCluster);
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while initializing RedisConnection pool", e);
            // Rethrown so the caller sees the failure; redisCluster may already be set at this
            // point.
            throw e;
        }
    }
    
    /**
     * The first conf makes the pool; later ones only log a warning. Reconnection is left to
     * WMSRedisConnectionPoolHandler.
     */
    protected static void reInitialize(Properties jedisProp) throws Exception {
        if (redisCluster == null) {
            initialize(jedisProp);
            return;
        }
        LOGGER.log(Level.WARNING, "ReInit of Jedis is handled by WMSRedisConnectionPoolHandler. This method will be removed later.");
    }
    
    protected static void add(String key, OwnershipObject ownershipObject) throws Exception {
    	add(key, getMapValues(ownershipObject));
    }
    
    protected static void add(String key, Map<String, String> ownershipObjectMap) throws Exception {
    	// The connection is taken before the try, so if getting it throws there is nothing to
    	// return.
    	WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
    	try {
    		// HMSET writes only the fields in the map. Fields the map lacks stay in the hash, e.g.
    		// an older FOLLOWERDC survives when the new object has no followers.
    		jedis.hmset(key, ownershipObjectMap);
    	} finally {
    		WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
    	}
    }
    
	public static void remove(String key) throws Exception {
		WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
        try {
            // Deleting a key that is not there does nothing.
            jedis.del(key);
        } finally {
            WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
        }
    }
	
    public static OwnershipObject lookup(String key) throws Exception {
    	WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
    	Map<String, String> mapValues;
    	try {
    		// HGETALL gives an empty map for a missing key, which the conversion below turns into
    		// null.
    		mapValues = jedis.hgetAll(key);
    	} finally {
    		WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
    	}
        return convertMapToOwnershipObject(mapValues);
    }
    
    /*
     * Params:   Map the redis fetched map data.
     * Return:   OwnershipObject
     */
    protected static OwnershipObject convertMapToOwnershipObject(Map<String, String> mapValues) {
        if(mapValues == null || mapValues.size() == 0) {
            return null;
        }
        // SEQUENCEID, STATECHANGETIME and APPUUID must be present and numeric, or Long.parseLong
        // throws. Example: FOLLOWERDC "dc2,dc3" becomes the set {dc2, dc3}.
        return new OwnershipObject(Long.parseLong(mapValues.get(SEQUENCE_ID)), Long.parseLong(mapValues.get(STATE_CHANGE_TIME)), Long.parseLong(mapValues.get(APP_UUID)), OwnershipObject.getOwnershipState(mapValues.get(STATE)), mapValues.get(OWNER_DC), getFollowerDC(mapValues.get(FOLLOWER_DC)));
    }

    public static Map<String, String> getMapValues(OwnershipObject ownershipObject) {
        // Capacity matches the six fields written at most.
        Map<String, String> mapValues = new HashMap<String, String>(6);
        mapValues.put(OWNER_DC, ownershipObject.getOwnerDC());
        mapValues.put(SEQUENCE_ID, String.valueOf(ownershipObject.getSequenceID()));
        mapValues.put(STATE_CHANGE_TIME, String.valueOf(ownershipObject.getStateChangeTime()));
        mapValues.put(APP_UUID, String.valueOf(ownershipObject.getAppUUID()));
        // A null state makes this call throw.
        mapValues.put(STATE, ownershipObject.getState().name());
        // An empty follower set is stored as "", which getFollowerDC reads back as null.
        if(ownershipObject.getFollowerDC() != null) {
            mapValues.put(FOLLOWER_DC, getFollowerDcAsString(ownershipObject.getFollowerDC()));
        }
        return mapValues;
    }
    
    private static Set<String> getFollowerDC(String followerDCList) {
        if (followerDCList == null || followerDCList.isEmpty()) {
            return null;
        }
        // split drops trailing empty pieces, and the set merges duplicates and does not keep
        // order.
        return Stream.of(followerDCList.split(FOLLOWER_DC_DELIMITER)).collect(Collectors.toSet());
    }

    private static String getFollowerDcAsString(Set<String> followerDC) {
        return String.join(FOLLOWER_DC_DELIMITER, followerDC);
    }
    
    /**
     * Closes the given connection and logs rather than throws any error; null is ignored.
     */
    @Deprecated
    public static void returnRedis(Jedis jedis) {
        try {
            if (jedis != null) {
                jedis.close();
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception returning redis connection to pool " + MDCKMS + ":", ex);
        }
    }
}
