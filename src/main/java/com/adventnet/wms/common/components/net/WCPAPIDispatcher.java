/*
 * Holds all of the process's WCP client state in static fields and is the entry point for it:
 * initialization, connection pools keyed by pool name, serving modes keyed by API name, and
 * sending data or requests. initialize must succeed first, since it creates the pool and
 * serving-mode maps that most other methods read. createWCPConnPool registers a pool, and seeds
 * reach it through the admin refresh or setSeedList. sendData and sendRequest then route through
 * the named pool. Request ids of the form pool@id@expiry let the expiry helpers look up the owning
 * pool without any other state.
 */
package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsUIDGenerator;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.adventnet.wms.common.components.net.stats.WCPStats;
import com.adventnet.wms.common.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.common.components.net.util.WCPAdminUtil;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPAPIDispatcher {
    private static final Logger LOGGER = Logger.getLogger(WCPAPIDispatcher.class.getName());
    /**
     * Set only at the end of a successful initialize, so a failed run leaves it false and a later
     * call tries again.
     */
    private static boolean initialized = false;
    private static Hashtable<String, WCPClientConnPool> connPoolMap;
    private static Hashtable<String, String> servingModeMap;
    /**
     * Filled only by the config-based createWCPConnPool and read by getConnPoolConfig.
     */
    private static Hashtable<String, WCPClientConnPoolConfig> connPoolConfigMap = new Hashtable<String, WCPClientConnPoolConfig>();
    private static java.net.Proxy proxy = null;
    /**
     * Makes the check-then-create in createWCPConnPool atomic, so two callers using the same pool
     * name build one pool.
     */
    private static ReentrantLock connPoolLock = new ReentrantLock();
    private static WCPConstants.SecurityType securityType = WCPConstants.SecurityType.DEFAULT;


    public static boolean initialize() {
        return initialize(WCPConstants.SecurityType.DEFAULT);
    }

    /**
     * The parameter, not the static securityType field, decides whether the SessionMonitor starts;
     * the field is not changed here.
     */
    public static boolean initialize(WCPConstants.SecurityType securityType) {
        // A repeated call returns true at once, so the monitor thread and the maps are created
        // only once.
        if (initialized) {
            LOGGER.warning("[WCP] WCPApiDispatcher already initialised prd");
            return true;
        }
        try {
            WmsUIDGenerator.initialize(100L, 2L);
        } catch (Exception exception) {
            // Failure to initialize the UID generator is ignored
        }
        initInfluxStatsConf();
        // If the session manager fails, the method returns false before the maps are created and
        // initialized is set, so pool and send methods keep refusing with "WCP not Initialized".
        if (!WCPSessionManager.initialize()) {
            return false;
        }
        if (securityType == WCPConstants.SecurityType.DEFAULT) {
            new SessionMonitor().start();
        }
        // The monitor started above first sleeps for its initialInterval before it reads this map.
        connPoolMap = new Hashtable<String, WCPClientConnPool>();
        servingModeMap = new Hashtable<String, String>();
        initialized = true;
        LOGGER.info("[WCPAPIDispatcher - Initialized!!]");
        return initialized;
    }

    public static boolean setServingMode(String apiName, String servingMode) {
        // Rejects a null apiName or a mode that WCPUtil does not accept, leaving any earlier mode
        // for that API in place.
        if (!WCPUtil.isValidServingMode(servingMode) || apiName == null) {
            LOGGER.severe("Invalid apiName or servingMode. apiName=" + apiName + " servingMode=" + servingMode);
            return false;
        }
        servingModeMap.put(apiName, servingMode);
        return true;
    }

    public static void setSecurityType(WCPConstants.SecurityType securitytype) {
        securityType = securitytype;
    }

    public static WCPConstants.SecurityType getSecurityType() {
        return securityType;
    }

    public static boolean loadServlets(Properties servletProps) {
        return WCPServletMapper.loadServlets(servletProps);
    }

    /**
     * Registers one stats definition string per measurement key with StatsConf; StatsDB is started
     * only when StatsConf.loadStatsKeyDef accepts the set.
     */
    private static void initInfluxStatsConf() {
        Hashtable<String, String> statsDefs = new Hashtable<String, String>();
        statsDefs.put("wcp_clientconn", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_clientconn\",false],[\"prd\",\"apiname\",\"poolname\",\"remoteip\",\"connstatus\",\"reason\"],[\"ip\"],[\"connecttime\",\"onconnect\",\"onclose\",\"connlife\"]]");
        statsDefs.put("wcp_clientlivestats", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_clientlivestats\",false],[\"prd\",\"apiname\",\"poolname\",\"remoteip\"],[\"ip\"],[\"connections\",\"optimalconn\",\"bqrate\",\"bqsize\",\"response_handler_qsize\",\"meta_queue_size\"]]");
        statsDefs.put("wcp_clientdata", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_clientdata\",false],[\"prd\",\"apiname\",\"poolname\",\"remoteip\",\"packet_type\",\"communication\"],[\"ip\"],[\"count\"]]");
        statsDefs.put("wcp_listnr_time", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_listnr_time\",false,true,,,,true],[\"listener_action\",\"source\"],[],[\"time\"]]");
        statsDefs.put("wcp_reconnect", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_reconnect\",false],[\"prd\",\"apiname\",\"poolname\",\"remoteip\"],[\"sid\",\"ip\"],[\"reconnect_count\"]]");
        statsDefs.put("wcp_clientdatasize", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_clientdatasize\",false],[\"prd\",\"apiname\",\"poolname\",\"remoteip\",\"status\"],[\"ip\"],[\"data_size\",\"count\"]]");
        statsDefs.put("wcp_srv_hits", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_srv_hits\",false],[\"apiname\",\"prd\",\"remote_servertype\",\"remoteip\",\"servlet\",\"status\"],[\"ip\"],[\"count\",\"processtime\"]]");
        statsDefs.put("wcp_servlet_notfound", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_servlet_notfound\",false],[\"apiname\",\"prd\",\"remote_servertype\",\"servlet\",\"remoteip\"],[\"ip\"],[\"count\"]]");
        statsDefs.put("wcp_thread_close", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_thread_close\",false],[\"thread_name\",\"apiname\",\"prd\",\"poolname\",\"remoteip\",\"err_msg\"],[\"ip\",\"thread_info\"],[\"thread_life\",\"count\"]]");
        statsDefs.put("wcp_error", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_error\",false],[\"error_type\",\"apiname\",\"prd\",\"poolname\",\"reason\"],[\"ip\"],[\"count\"]]");
        statsDefs.put("wcp_req_timeout", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_req_timeout\",false],[\"poolname\",\"prd\",\"apiname\",\"remoteip\",\"servlet\"],[\"ip\"],[\"count\"]]");
        statsDefs.put("wcp_request_time", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_request_time\",false],[\"apiname\",\"prd\",\"poolname\",\"servlet\",\"response_code\"],[\"ip\"],[\"totaltime\",\"count\"]]");
        statsDefs.put("wcp_clientrtt", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_clientrtt\",false],[\"apiname\",\"prd\",\"poolname\",\"remoteip\",\"packet_type\"],[\"ip\"],[\"rtt\",\"count\"]]");
        statsDefs.put("wcp_execution_time", "[[\"qos\",\"qos_wcp_api\",\"\",\"wcp_execution_time\",false],[\"handler\",\"apiname\",\"prd\",\"poolname\"],[\"ip\"],[\"execution_time\",\"count\"]]");
        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
            LOGGER.info("[WCPAPIDispatcher - Influx Stats Initialized!!]");
        }
    }

    public static boolean registerCBListener(String context, WCPCBListener listnr) {
        return WCPSessionManager.registerCBListener(context, listnr);
    }

    public static boolean registerMetaListener(String apiName, WCPMetaListener listnr) {
        return WCPSessionManager.registerMetaListener(apiName, listnr);
    }

    /**
     * The pool of a WCPClientConnPoolConfig, with its admin server and build label. Before
     * initialize this throws, since the pool could not be kept.
     */
    public static void createWCPConnPool(WCPClientConnPoolConfig config) throws Exception {
        // The config is stored before delegating, so it replaces any stored config of that name
        // even when a pool of that name already exists and no new pool is made.
        if (!initialized) {
            throw new Exception("WCP not Initialized");
        }
        connPoolConfigMap.put(config.getPoolName(), config);
        createWCPConnPool(config.getPoolName(), config.getContext(), config.getPrd(), config.getApiName(), config.getAdminURL(), config.getBuildLog(), config.getIpQueueSize(), config.getNewConnThreshold());
    }

    public static WCPClientConnPoolConfig getConnPoolConfig(String poolName) {
        // A null name gives null here instead of being passed to the Hashtable lookup.
        return poolName == null ? null : connPoolConfigMap.get(poolName);
    }

    /**
     * Seeds of the first pool of the API.
     */
    public static List<String> getSeedsListForApi(String apiName) {
        // Hashtable iteration order is unspecified, so when several pools share the API, which
        // pool's seeds come back is not fixed.
        if (connPoolMap != null) {
            for (WCPClientConnPool pool : connPoolMap.values()) {
                if (pool.getApiName() != null && pool.getApiName().equals(apiName)) {
                    return pool.getSeedList();
                }
            }
        }
        return null;
    }

    /**
     * Proxy for the calls to the admin server.
     */
    public static void setProxy(java.net.Proxy httpProxy) {
        proxy = httpProxy;
    }

    public static java.net.Proxy getProxy() {
        return proxy;
    }

    /**
     * Falls back to no admin URL and build label "Unknown", then to the WCPConfManager defaults
     * for queue size and threshold.
     */
    public static void createWCPConnPool(String poolName, String context, String prd, String apiName) throws Exception {
        createWCPConnPool(poolName, context, prd, apiName, null, "Unknown");
    }

    public static void createWCPConnPool(String poolName, String context, String prd, String apiName, String adminURL, String buildLog) throws Exception {
        createWCPConnPool(poolName, context, prd, apiName, adminURL, buildLog, WCPConfManager.getWCPIPQueueSize(), WCPConfManager.getNewConnectionThreshold());
    }

    public static void createWCPConnPool(String poolName, String context, String prd, String apiName, int queueSize, int newConnThreshold) throws Exception {
        createWCPConnPool(poolName, context, prd, apiName, null, "Unknown", queueSize, newConnThreshold);
    }

    public static void createWCPConnPool(String poolName, String context, String prd, String apiName, String adminURL, String buildLog, int queueSize, int newConnThreshold) throws Exception {
        // Every shorter overload ends here, filling the URI, port, per-connection data limit and
        // retry count from WCPConfManager.
        createWCPConnPool(poolName, context, prd, apiName, adminURL, buildLog, queueSize, newConnThreshold, WCPConfManager.getWCPURI(), WCPConfManager.getWCPPort(), WCPConfManager.getWCPMaxDataPerConn(), WCPConfManager.getWCPMaxDataAddRetryCount());
    }

    public static void createWCPConnPool(String poolName, String context, String prd, String apiName, int queueSize, int newConnThreshold, String uri, int port, int maxDataPerConn, int maxDataAddRetryCount) throws Exception {
        createWCPConnPool(poolName, context, prd, apiName, null, "Unknown", queueSize, newConnThreshold, uri, port, maxDataPerConn, maxDataAddRetryCount);
    }

    /**
     * Does the actual creation; a name that is already present is ignored without error, so
     * repeated calls are harmless.
     */
    public static void createWCPConnPool(String poolName, String context, String prd, String apiName, String adminURL, String buildLog, int ipQueueSize, int newConnThreshold, String uri, int port, int maxDataPerConn, int maxDataAddRetryCount) throws Exception {
        connPoolLock.lock();
        try {
            if (connPoolMap.get(poolName) == null) {
                // The pool starts with an empty seed list; it has nothing to connect to until the
                // admin refresh below or setSeedList supplies seeds.
                WCPClientConnPool connPool = new WCPClientConnPool(poolName, new ArrayList<String>(), context, prd, apiName, ipQueueSize, newConnThreshold, uri, port, maxDataPerConn, maxDataAddRetryCount);
                // The pool is stored before the admin calls, so it stays registered even if
                // registration or the seed refresh throws.
                connPoolMap.put(poolName, connPool);
                WCPAdminUtil.setPrd(prd);
                // Only in DEFAULT security mode does the dispatcher register with the admin server
                // and fetch seeds; in other modes the caller must supply seeds through
                // setSeedList.
                if (getSecurityType() == WCPConstants.SecurityType.DEFAULT) {
                    WCPAdminUtil.registerSecurity(apiName, adminURL, buildLog);
                    WCPAdminUtil.refreshWCPDispatcherSeedsList(poolName, apiName, context);
                }
                LOGGER.info("[WCP][New ConnectionPool Created] poolName=" + poolName + " context=" + context + " prd=" + prd + " apiName=" + apiName + " queueSize=" + ipQueueSize);
            }
        } catch (Exception ex) {
            // Failures are logged and not rethrown, so callers cannot tell from this method
            // whether the pool was created.
            LOGGER.log(Level.SEVERE, "Error while creating connection poolName=" + poolName + "context=" + context + " prd=" + prd + " apiName=" + apiName + " queueSize=" + ipQueueSize, ex);
        } finally {
            connPoolLock.unlock();
        }
    }

    public static void setSeedList(String poolName, List<String> seeds) throws Exception {
        // Requires initialize and an existing pool; a null or empty seed list is rejected before
        // the pool is touched.
        if (!(initialized && connPoolMap.get(poolName) != null)) {
            throw new Exception("WCPConnPool Not Initialized!! poolname=" + poolName + " seeds=" + seeds);
        }
        if (CommonUtil.isEmpty(seeds)) {
            throw new Exception("empty seeds" + poolName + " seeds=" + seeds);
        }
        // The pool takes the new list and adjusts its connections to match it.
        connPoolMap.get(poolName).manageConnections(seeds);
    }

    public static void setNotifyHandlerPoolSize(String poolName, int corePoolSize, int maximumPoolSize) {
        // Assumes the pool exists; an unknown name makes the lookup return null.
        connPoolMap.get(poolName).setNotifyHandlerPoolSize(corePoolSize, maximumPoolSize);
    }

    public static void setResponseHandlerPoolSize(String poolName, int corePoolSize, int maximumPoolSize) {
        connPoolMap.get(poolName).setResponseHandlerPoolSize(corePoolSize, maximumPoolSize);
    }

    public static void sendData(String poolName, String data) throws Exception {
        // The public overloads default ip to null, so the pool picks the connection, and dataType
        // to 0; strings are sent as UTF-8 bytes.
        sendData(poolName, null, 0, data);
    }

    public static void sendData(String poolName, String ip, String data) throws Exception {
        sendData(poolName, ip, 0, data);
    }

    public static void sendData(String poolName, int dataType, String data) throws Exception {
        sendData(poolName, null, dataType, data);
    }

    /**
     * As above, with the routing key of the data in its rkey_header.
     */
    public static void sendData(String poolName, int dataType, String data, String rkey) throws Exception {
        Hashtable<String, String> header = new Hashtable<String, String>();
        if (rkey != null) {
            header.put("rkey_header", rkey);
        }
        // The header carries the routing key only when rkey is non-null; otherwise an empty header
        // is sent.
        sendData(poolName, null, dataType, data.getBytes("UTF-8"), header);
    }

    public static void sendData(String poolName, String ip, int dataType, String data) throws Exception {
        sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null);
    }

    /**
     * Checks come in order: initialized, non-null data, then size against WCPConfManager's maximum
     * acceptable data size, all before any pool lookup.
     */
    private static void sendData(String poolName, String ip, int dataType, byte[] data, Hashtable<String, String> header) throws Exception {
        if (!initialized) {
            throw new Exception("WCP not Initialized");
        }
        if (data == null) {
            throw new Exception("Data is null");
        }
        if (data.length > WCPConfManager.getWcpMaxAcceptableDataSize()) {
            throw new Exception("Data Size Exceeds");
        }
        if (header == null) {
            // A missing header becomes empty, because the packetizer is always handed a header
            // table.
            header = new Hashtable<String, String>();
        }
        boolean sendPacketStatus = false;
        WCPPacket packet = null;
        WCPClientConnPool connPool = connPoolMap.get(poolName);
        try {
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // Builds a DATA packet that wraps the header, dataType and payload.
            packet = WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.DATA, 0L, header, dataType, data);
            if (ip == null) {
                // With no ip given, the pool picks the connection.
                sendPacketStatus = connPool.sendPacket(packet);
            } else {
                // Sending to a named ip goes through that pool; whether it succeeds is reported by
                // the returned flag.
                sendPacketStatus = connPool.sendPacket(packet, ip);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WCPERR--> poolName=" + poolName + " ip=" + ip, ex);
            // getApiName and getPrd return null here when the pool name is unknown.
            WCPStats.addWCPErrorStats("SendData-Failed", getApiName(poolName), getPrd(poolName), poolName, ex.getMessage());
            if (connPool != null && packet != null) {
                // Reports the failed payload to the pool's error path, decoded back from UTF-8;
                // this is skipped if the pool or the packet was never obtained.
                WCPSessionManager.returnErrorMsg(connPool.getApiName(), connPool.getContext(), poolName, packet.getPacketType(), new String(packet.getPayLoadData(), "UTF-8"), ex.getMessage());
            }
            throw ex;
        } finally {
            // A throw inside finally replaces any exception rethrown from the catch, so any
            // unsuccessful send reaches the caller as this "empty seeds" exception.
            if (!sendPacketStatus) {
                throw new Exception("SendData failed due to empty seeds. poolName=" + poolName);
            }
        }
    }


    public static WCPFuture sendRequest(String poolName, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        // Always passes a null ip; the private overload uses ip only in its log line.
        return sendRequest(poolName, null, req, listener);
    }

    private static WCPFuture sendRequest(String poolName, String ip, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        if (!initialized) {
            throw new Exception("WCP not Initialized");
        }
        if (req == null) {
            throw new Exception("Invalid WCPRequest");
        }
        try {
            WCPClientConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // The future comes straight from the pool; the listener is handed to the pool along
            // with the request.
            return connPool.sendRequest(req, listener);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WCPERR--> poolname=" + poolName + " ip=" + ip + " reqUri=" + req.getURI(), ex);
            WCPStats.addWCPErrorStats("SendRequest-Failed", getApiName(poolName), getPrd(poolName), poolName, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Returns false for an unknown pool name instead of throwing; otherwise it returns the pool's
     * own send result.
     */
    public static boolean sendPacket(String poolName, String remoteIp, WCPPacket packet) throws Exception {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).sendPacket(packet, remoteIp);
        }
        return false;
    }

    /**
     * Like setMaxDataAddRetryCount below, it returns whether the pool existed and the value was
     * applied.
     */
    public static boolean setMaxDataPerConn(String poolName, int maxDataPerConn) {
        if (connPoolMap.get(poolName) != null) {
            connPoolMap.get(poolName).setMaxDataPerConn(maxDataPerConn);
            return true;
        }
        return false;
    }

    public static boolean setMaxDataAddRetryCount(String poolName, int maxDataAddRetryCount) {
        if (connPoolMap.get(poolName) != null) {
            connPoolMap.get(poolName).setMaxDataAddRetryCount(maxDataAddRetryCount);
            return true;
        }
        return false;
    }

    // Request ids have the form poolName@requestId@expiryTimeMillis
    public static boolean isWCPReqExpired(String reqId) {
        try {
            String[] splt = reqId.split("@");
            long expTime = Long.parseLong(splt[2]);
            if (System.currentTimeMillis() > expTime) {
                return true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "[WCP] Error inside isWCPReqExpired reqid=" + reqId, ex);
            return true;
        }
        return false;
    }

    /**
     * For each expired id whose pool exists, the request is invalidated in the pool and dropped
     * from the timeout tracker. An expired id whose pool is unknown is touched in the tracker
     * instead. Ids that have not expired are left alone.
     */
    public static boolean invalidateWCPRequest(ArrayList<String> list) {
        try {
            Iterator<String> itr = list.iterator();
            while (itr.hasNext()) {
                String id = itr.next();
                String[] splt = id.split("@");
                long expTime = Long.parseLong(splt[2]);
                if (System.currentTimeMillis() > expTime) {
                    if (connPoolMap.get(splt[0]) != null) {
                        connPoolMap.get(splt[0]).invalidateWCPRequest(splt[1]);
                        WCPReqTimeOutListener.TRACKER.remove(expTime, id);
                        continue;
                    }
                    WCPReqTimeOutListener.TRACKER.touch(expTime, id);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "[WCP] Error while invalidating WCPRequest", ex);
        }
        return true;
    }

    public static boolean isValidRequest(String reqId) {
        try {
            String[] splt = reqId.split("@");
            long expTime = Long.parseLong(splt[2]);
            // An expired id or an unknown pool is rejected before the pool is asked, and the pool
            // then checks splt[1], the middle part of the id.
            if (System.currentTimeMillis() > expTime || connPoolMap.get(splt[0]) == null) {
                return false;
            }
            return connPoolMap.get(splt[0]).isValidRequest(splt[1]);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "[WCP] Error inside isValidRequest reqId=" + reqId, ex);
            return false;
        }
    }

    public static List<String> getSeedsList(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).getSeedList();
        }
        return null;
    }

    public static String getServingMode(String apiName) {
        if (servingModeMap.containsKey(apiName)) {
            return servingModeMap.get(apiName);
        }
        // APIs with no serving mode set default to "rw".
        return "rw";
    }

    public static String getApiName(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).getApiName();
        }
        return null;
    }

    public static String getPrd(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).getPrd();
        }
        return null;
    }

    public static long getWCPQStats(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).getLiveBQSize();
        }
        // -1 means no pool of that name exists, which sets it apart from a real queue size of
        // zero.
        return -1L;
    }

    public static Hashtable<String, Integer> getWCPResponseQueueSize(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            return connPoolMap.get(poolName).getResponseQueueSize();
        }
        return null;
    }

    /**
     * Used by SessionMonitor; it returns the live map rather than a copy, and the map is null
     * until initialize has created it.
     */
    protected static Hashtable<String, WCPClientConnPool> getConnPoolMap() {
        return connPoolMap;
    }
}
