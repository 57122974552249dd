package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.scn.als.redis.SCBRedisUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * the class will store/remove the connection details in redis, this will help to know which ALS holds a connection
 * */
public class  WCPConnectionInfo {
    
    private static final Logger LOGGER = Logger.getLogger(WCPConnectionInfo.class.getName());
    
    /**
     * Keys carry the DC id and cluster, so entries from different DCs or clusters sharing one
     * Redis never collide.
     */
    private static final String SCB_REDIS_PREFIX = "SCB_WCP_" + DC.getDCId() + "_" + DC.getCluster() + "_";
    private static String currentServerIP = SCNDistributionManager.getServerIp();
    private static HashMap<String, HashMap<String, String>> connMap = new HashMap<>();
    private static final String PROCESS_ID;
    private static final String ALS_REDIS_KEY;
    private static String cluster = DC.getCluster();
    
    static {
        RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
        // Keeps only the part of the runtime name before "@". It tells this process apart from an
        // earlier or later one on the same IP.
        PROCESS_ID = bean.getName().split("@")[0];
        StringBuffer alsBuffer = new StringBuffer();
        alsBuffer.append(SCB_REDIS_PREFIX).append(currentServerIP).append("_").append(PROCESS_ID);
        ALS_REDIS_KEY = alsBuffer.toString();
    }
    
    /**
     * Initial setup of the connection info for this server
     * */
    public static void initialise() {
        // Must run before add, remove or isConnPresent. Those methods call
        // connMap.get(currentServerIP) and would throw a NullPointerException without this entry.
        connMap.put(currentServerIP, new HashMap<String, String>());
        // Reads the id stored by whichever process last ran on this IP. This has to happen before
        // the set below overwrites it, because deletePreviousData reads the same key again.
        String preProcessID = getProcessID(currentServerIP);
        //a different pid is stored for this server, deleting the data left by the previous process
        if(preProcessID != null && !preProcessID.equals(PROCESS_ID)) {
            deletePreviousData(currentServerIP);
        }
        StringBuffer pidBuffer = new StringBuffer();
        // Same key format as getProcessID, with no separator between "pid_of" and the IP. Only one
        // id is kept per IP, so only the newest process on an IP is tracked.
        pidBuffer.append(SCB_REDIS_PREFIX).append("pid_of").append(currentServerIP);
        SCBRedisUtil.set(pidBuffer.toString(), PROCESS_ID);
        LOGGER.info("WCPConnectionInfo initialised successfully");
    }
    
    /**
     * add ip entry in redis
     * @param prd
     * @param ip
     * @param poolName
     * */
    public static void addConnectionDetails(String prd, String ip, String poolName) {
        StringBuffer ipBuffer = new StringBuffer();
        ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip).append("_").append(poolName);
        // Each connection is written to two places. The per-connection hash maps ALS IP to time,
        // and this process's hash maps prd_ip_poolName to time. removeConnectionDetails must clear
        // both. The two timestamps are read separately and can differ slightly.
        SCBRedisUtil.hset(ipBuffer.toString(), currentServerIP, Long.toString(System.currentTimeMillis()));
        
        StringBuffer prdBuffer = new StringBuffer();
        prdBuffer.append(prd).append("_").append(ip).append("_").append(poolName);
        String time = Long.toString(System.currentTimeMillis());
        SCBRedisUtil.hset(ALS_REDIS_KEY, prdBuffer.toString(), time);
        // The local cache is the only thing isConnPresent consults. Redis is never read for this
        // server's own connections.
        connMap.get(currentServerIP).put(prdBuffer.toString(), time);
        LOGGER.info("WCPConnectionInfo addConnectionDetails called prd = " + prd + " ip = " + ip + " poolName = " + poolName);
    }
    
    /**
     * removing the entry from redis
     * @param prd
     * @param ip
     * @param poolName
     * */
    public static void removeConnectionDetails(String prd, String ip, String poolName) {
        StringBuffer ipBuffer = new StringBuffer();
        ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip).append("_").append(poolName);
        SCBRedisUtil.hdel(ipBuffer.toString(), currentServerIP);
        
        StringBuffer prdBuffer = new StringBuffer();
        prdBuffer.append(prd).append("_").append(ip).append("_").append(poolName);
        SCBRedisUtil.hdel(ALS_REDIS_KEY, prdBuffer.toString());
        connMap.get(currentServerIP).remove(prdBuffer.toString());
        LOGGER.info("WCPConnectionInfo removeConnectionDetails called prd = " + prd + " ip = " + ip + " poolName = " + poolName);
    }
    
    /**
     * return true if the connection exists in this server's cache
     * @param prd
     * @param ip
     * @param poolName
     * */
    public static boolean isConnPresent(String prd, String ip, String poolName) {
        StringBuffer prdBuffer = new StringBuffer();
        prdBuffer.append(prd).append("_").append(ip).append("_").append(poolName);
        // Answers from memory only. After a restart this is false until the connection is added
        // again.
        if(connMap.get(currentServerIP).containsKey(prdBuffer.toString())) {
            return true;
        }
        return false;
    }
    
    /**
     * @param prd
     * @param ip
     * @param poolName
     * @return a Map of ALS-IP AND LATEST-UPDATE-TS
     * */
     public static Map<String, String> getALSIPDetails(String prd, String ip, String poolName) {
        StringBuffer ipBuffer = new StringBuffer();
        ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip).append("_").append(poolName);
        return SCBRedisUtil.hgetALL(ipBuffer.toString());
    }
    
     /**
     * @param prd
     * @param ip
     * @param poolName
     * @return  returns ALS IP who has the connection
     * */
     public static String getALSIP(String prd, String ip, String poolName) {
         
        StringBuffer ipBuffer = new StringBuffer();
        ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip).append("_").append(poolName);
        Map<String, String> map = SCBRedisUtil.hgetALL(ipBuffer.toString());
        String alsIP = null;
        // At most three entries are examined. If all three prove stale, the result is null even
        // when the map still holds more entries.
        for (int i = 0; i < 3; i++) {
            if(CommonUtil.isEmpty(map)) {
                return null;
            }
            // Takes whichever entry the returned map yields first. With several owners, which one
            // wins is not fixed.
            alsIP = map.entrySet().iterator().next().getKey();
            //the entry is stale if this server no longer holds the connection
            // or the owning ALS is no longer present in the cluster
            if(currentServerIP.equals(alsIP) && !WCPConnectionInfo.isConnPresent(prd, ip, poolName)) {
                LOGGER.info("WCPConnectionInfo removing connection details in redis as connection not present prd = " + prd + " ip = " + ip + " poolName = " + poolName + " map = " + map);
                removeConnectionDetails(prd, ip, poolName);
                map.remove(alsIP);
                alsIP = null;
                continue;
            }
            // The owner has left the cluster, so its stored data is dropped. This connection's
            // field for it is then deleted directly as well, so the entry goes even if the owner's
            // process hash does not list it.
            if(!DistributionManager.isServerPresent(cluster, alsIP)) {
                deleteCompleteData(alsIP);
                ipBuffer = new StringBuffer();
                ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip).append("_").append(poolName);
                SCBRedisUtil.hdel(ipBuffer.toString(), alsIP);
                LOGGER.info("WCPConnectionInfo removing connection details for a ip is not active alsIP = " + alsIP + " ip = " + ip + " poolName = " + poolName + " map = " + map);
                map.remove(alsIP);
                alsIP = null;
                continue;
            }
            break;
        }
        return alsIP;
    }
    
     /** 
     * fetching the entry from redis for the current process
     * @return returns a map< prd_ip_poolName, time >
     * */
    public static Map<String, String> getALLConnnnectionDetails() {
        return getALLConnnnectionDetails(PROCESS_ID);
    }
    
    /**
     * fetching the entry from redis
     * @param processID
     * @return  returns a map< prd_ip_poolName, time >
     * */
    public static Map<String, String> getALLConnnnectionDetails(String processID) {
        StringBuffer alsBuffer = new StringBuffer();
        alsBuffer.append(SCB_REDIS_PREFIX).append(currentServerIP).append("_").append(processID);
        Map<String, String> map = SCBRedisUtil.hgetALL(alsBuffer.toString());
        return map;
    }
    
    /**
     * fetching the entry from cache
     * @return the map of Hashmap<ServerIp, Hashmap<prd_ip_poolName, time> > 
     * */
    public static HashMap<String, HashMap<String, String>> getCacheConnectionDetails() {
        // Returns the live cache, not a copy. Changes made by callers alter what isConnPresent
        // sees.
        return connMap;
    }
    
    /**
     * removing old data if application down ungracefully
     * @param alsip
     * */
    private static void deletePreviousData(String alsip) {
        String preProcessID = getProcessID(alsip);
        Map<String, String> map = getALLConnnnectionDetails(preProcessID);
        LOGGER.info("WCPConnectionInfo deleting previous process id " + preProcessID + " alsip = " + alsip + " map = " + map);
        for(Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // Field names are split on "_", so prd, ip and poolName must not contain "_". A name
            // with no "_" makes split[1] throw. A two-part name maps to a key without a pool
            // suffix.
            String split[] = key.split("_");
            String prd = split[0];
            String ip = split[1];
            String poolName = null;
            if(split.length > 2) {
                poolName = split[2];
            }
            StringBuffer ipBuffer = new StringBuffer();
            ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip);
            if(poolName != null) {
                ipBuffer.append("_").append(poolName);
            }
            SCBRedisUtil.hdel(ipBuffer.toString(), alsip);
        }
        StringBuffer alsBuffer = new StringBuffer();
        alsBuffer.append(SCB_REDIS_PREFIX).append(alsip).append("_").append(preProcessID);
        // Drops the old process's whole hash once each connection entry has been cleared.
        SCBRedisUtil.delete(alsBuffer.toString());
        LOGGER.info("WCPConnectionInfo Deleted previous process id " + preProcessID + " alsip = " + alsip);
    }
    
    /**
     * removing the data if ALS is completely down
     * @param alsip
     * */
    protected static void deleteCompleteData(String alsip) {
        String preProcessID = getProcessID(alsip);
        StringBuffer dataBuffer = new StringBuffer();
        dataBuffer.append(SCB_REDIS_PREFIX).append(alsip).append("_").append(preProcessID);
        Map<String, String> map = SCBRedisUtil.hgetALL(dataBuffer.toString());
        LOGGER.info("WCPConnectionInfo deleting Complete data " + preProcessID + " alsip = " + alsip + " map = " + map);
        for(Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String split[] = key.split("_");
            String prd = split[0];
            String ip = split[1];
            String poolName = null;
            if(split.length > 2) {
                poolName = split[2];
            }
            StringBuffer ipBuffer = new StringBuffer();
            ipBuffer.append(SCB_REDIS_PREFIX).append(prd).append("_").append(ip);
            if(poolName != null) {
                ipBuffer.append("_").append(poolName);
            }
            SCBRedisUtil.hdel(ipBuffer.toString(), alsip);
        }
        StringBuffer alsBuffer = new StringBuffer();
        alsBuffer.append(SCB_REDIS_PREFIX).append(alsip).append("_").append(preProcessID);
        SCBRedisUtil.delete(alsBuffer.toString());
        LOGGER.info("WCPConnectionInfo Deleted Complete data " + preProcessID + " alsip = " + alsip);
    }
    
    /**
     * fetches the pid of ALS running in an IP
     * @param ip
     */
    private static String getProcessID(String ip) {
        StringBuffer pidBuffer = new StringBuffer();
        pidBuffer.append(SCB_REDIS_PREFIX).append("pid_of").append(ip);
        return SCBRedisUtil.get(pidBuffer.toString());
    }
}
