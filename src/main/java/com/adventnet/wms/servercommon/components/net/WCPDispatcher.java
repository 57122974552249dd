package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.SSLManager;
import com.adventnet.wms.nioclient.http.ContextManager;
import com.adventnet.wms.nioclient.http.SelectorPoolFactory;
import com.adventnet.wms.nioclient.wmsstats.http.NioWmsStatsHandler;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.executor.StatusCollector;
import com.adventnet.wms.servercommon.components.net.callback.ForwardCBListener;
import com.adventnet.wms.servercommon.components.net.idb.grid.IDBDistributionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.WCPData;
import com.zoho.wms.wcp.common.WCPNIOLoadBalancer;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPBrdCstCBListnr;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.exception.WCPException;
import com.zoho.wms.wcp.common.servlet.WCPBroadcastFuture;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.BIDirectionalMap;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.util.WCPUIDGenerator;
import com.zoho.wms.wcp.common.wcputil.AuthHandler;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPSessionIDGenerator;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;
import com.zoho.wms.wcp.common.wds.servlet.WCPFutureV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPDispatcher {

    private static Logger logger = Logger.getLogger(WCPDispatcher.class.getName());
    private static boolean isInitialized = false;
    private static boolean isNIOConfInitialised = false;
    /**
     * Set when initialize completes and refreshed on every overriding call. It is -1 before that.
     */
    private static long initTime = -1;
    /**
     * Created on the first initialize and kept across re-initialization. It is null before that.
     */
    private static Hashtable<String, WCPServerConnPool> connPoolMap;
    /**
     * Caches the IDB routing value per destination DC id, as built in sendPacketToIDB.
     */
    private static HashMap<String, String> idbPoolMap = new HashMap<>();

    //HeartBeat
    protected static Set<String> inActivePoolNameList = new HashSet<>();
    /**
     * Configs of pools whose seeds could not be fetched. The name set above keeps the same pool
     * from being queued twice.
     */
    protected static BlockingQueue<WCPConnPoolConfig> inActiveConnPoolQueue = new LinkedBlockingQueue<WCPConnPoolConfig>();
    /**
     * Names of the NIO contexts created here. Only these can be resized or have isolation disabled
     * in bulk.
     */
    protected static Set<String> nioContextList = new HashSet<>();
    /**
     * Remains null if the tree node could not be created during initialize.
     */
    public static DMTreeNode wcp_dm_tree = null;

    /**
     * Initializes WCPDispatcher
     *
     * @return true if WCPDispatcher is initialized successfully
     */
    public static boolean initialize() throws WCPException {
        return initialize(true); // No I18N
    }

    /**
     * Initializes WCPDispatcher
     *
     * @return true if WCPDispatcher is initialized successfully
     */
    public static boolean initialize(boolean override) throws WCPException {
        // With override false, a second call returns false. Here false means "already
        // initialized", not a failure.
        if (!override && isInitialized) // No I18N
        {
            return false;
        }

        // With override, the whole body runs again on every call. It registers another status
        // collector and starts another pool monitor each time. connPoolMap and existing pools are
        // kept.
        if (!isInitialized || override) {
            try {
                // An exception from the UID generator setup is ignored, and initialization
                // continues.
                WCPUIDGenerator.initialize(100, 2);
            } catch (Exception ex) {
            }
            initInfluxStatsConf();
            if (connPoolMap == null) {
                connPoolMap = new Hashtable<>();
            }
            // This check runs after the stats setup but before isInitialized is set. Without the
            // security utility, the call throws and the dispatcher stays uninitialized.
            if(!WMSSecurityUtil.isInitialized()){
                throw new WCPException("WMSSecurityUtil is not initialized"); //No I18N
            }
            isInitialized = true;
            initTime = System.currentTimeMillis();
            StatusCollector.register(new WCPStatusCollector());
            if (!DC.isRegisteredCD("idbcd")) {
                DC.registerDistributionManager("idbcd", new IDBDistributionManager()); // No I18N
            }
            new ConnectionPoolMonitor().start();
            try {
                // NIO setup runs only once. If it throws, the flag stays false, the failure is
                // only logged, and createWCPConnPool retries it for the first NIO pool.
                if (!isNIOConfInitialised) {
                    initNIOConf();
                    isNIOConfInitialised = true;
                }
            } catch (Exception e) {
                logger.info("WCP-->EXCEPTION In Initializing NIO Confs e=" + e);
            }
            try {
                // If the tree node cannot be created, wcp_dm_tree stays null, and initialization
                // still succeeds.
                wcp_dm_tree = new DMTreeNode("WCP", "WCP DM TREE", DMTree.getWMSComponentNode());
            } catch (Exception ex) {
                logger.info("WCPDMSTAT-->EXCEPTION WCP Node Created Exp=" + ex);
            }
            logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - Initialized!! "); //No I18N
        }
        return isInitialized;

    }

    /**
     * Registering listener for the given context
     *
     * @param context Name the listener to be tagged with
     * @param listener WCPListener object which contains
     * processMessage(ServletInfoBean,WCPPacketBean,Data) to be overridden
     * @return true if the registration is successful
     */
    public static boolean registerListener(String context, WCPListener listener) throws Exception {
        return WCPSessionManager.registerListener(context, listener);
    }

    /**
     * Registering Callback listener
     *
     * @param context Name the callback listener to be tagged with.Same has to
     * be mentioned while creating connection Pool.
     * @param cbListener WCPCBListener object which contains
     * processResponse(Data) to be overridden.
     * @return true if the registration is successful.
     */
    public static boolean registerCBListener(String context, WCPCBListener cbListener) throws Exception {
        return WCPSessionManager.registerCBListener(context, cbListener);
    }

    /**
     * Create the Connection Pool.
     *
     * @param info WCPConnPoolConfig which contains various info which would be
     * useful for the pool.
     * @return 1 if the pool is created; 2 if the pool name already exists
     */
    public static int createWCPConnPool(WCPConnPoolConfig info) throws Exception {
        if (!isInitialized) {
            throw new Exception("[WCP]--> WCPDispatcher is Not Initialized!"); // NO I18N
        }
        // Pool names are unique. A second create with the same name leaves the existing pool
        // untouched and returns 2 instead of throwing.
        if (connPoolMap.containsKey(info.getPoolName())) {
            logger.warning("WCPWARN--> PoolName "+info.getPoolName() + " already exists");
            return 2;
        }
        long connPoolStatTime = System.currentTimeMillis();
        // This is a second chance for NIO setup when it failed or was skipped in initialize. Only
        // NIO pools trigger it, and an exception here aborts pool creation.
        if (!isNIOConfInitialised && info.isNIOClient()) {
            initNIOConf();
            isNIOConfInitialised = true;
        }
        if (info.isWDSEnabled()) {
            // WDS pools need the memory pool allocator. The V2 send paths take their buffers from
            // MemPoolAllocator.getWCPPool().
            MemPoolAllocator.initialize();
        }
        BIDirectionalMap<String, String> seedsMap = null;
        if(info.getClusterName() == null){
            seedsMap = new BIDirectionalMap<String, String>();
        }else{
            seedsMap = getSeedsMap(info.getClusterName(), info.isSelfConnEnabled());
        }
        // A pool with a cluster needs a non-empty seeds map. A pool without a cluster is created
        // with the empty map. In every other case the pool is not created.
        if (seedsMap != null && (!seedsMap.isEmpty() || (info.getClusterName()==null) )) {
            info.setSeedsMap(seedsMap);
            logger.info("[WCPDispatcher - createWCPConnPool][" + info.getPoolName() + "][" + info.getServerType() + "][" + info.getRemoteServerType() + "][" + info.getClusterName() + "][" + seedsMap + "]");
            WCPServerConnPool connPool = new WCPServerConnPool(info);
            logger.info("[WCP][New ConnectionPool Created] connPoolInfo=" + info);

            // The pool is registered only after its constructor returns. A constructor failure
            // leaves no entry, and the name can be tried again.
            connPoolMap.put(info.getPoolName(), connPool);

            WCPStats.addConnPoolTime(info.getRemoteServerType(), info.getClusterName(),
                    info.getPoolName(), info.getContext(), System.currentTimeMillis() - connPoolStatTime);

            return 1;
        } else {
            //HeartBeat
            info.setLastConnReconnectTime(System.currentTimeMillis());
            // A failed pool is queued for retry only once per pool name, and never when it is
            // on-demand. The config is queued as is, with the reconnect time stamped just above.
            if (!inActivePoolNameList.contains(info.getPoolName()) && !info.isOnDemand()) {
                logger.log(Level.INFO, "[WCP] SeedsMap is Null so added to retry Queue poolName={0}", new Object[]{info.getPoolName()});
                inActivePoolNameList.add(info.getPoolName());
                inActiveConnPoolQueue.add(info);
            }
            // The exception is thrown even after queueing, so the caller always learns that the
            // pool was not created now.
            throw new Exception("Error while getting seeds from Admin poolName=" + info.getPoolName() + " cluster=" + info.getClusterName()); //No I18N
        }
    }

    private static void initNIOConf() throws Exception {
        try {
            // Two selector pools are set up, on ports 7070 and 7073. 7070 is also the port that
            // setWcpNonSslPortForCluster assigns to pools.
            SelectorPoolFactory.init(7070, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
            NioConfManager.setTpeKeepaliveTime(WCPConfManager.getNioTPEKeepAliveTime());
            // Empty-write retry is set before the 7073 selector pool and the NIO context are
            // built.
            NioConfManager.setEmptyWriteRetry(1);
            SelectorPoolFactory.init(7073, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
            if (WCPConfManager.isNIOPongTimeOutEnabled()) {
                logger.info("WCP-->NIO Pong Timeout Enabled");
                NioConfManager.discardPingInActiveConnection(false);
            }
            // Valid SSL domains are set before the client manager is initialized.
            SSLManager.setValidDomains(WCPConfManager.getDomainList()); 
            SSLManager.initializeClientManager();

            // "NIO-CONTEXT" is the default context created from the configured thread counts. It
            // is added to nioContextList like any other context.
            createNIOContext("NIO-CONTEXT",
                    WCPConfManager.getNioNetEventMinThread(), WCPConfManager.getNioNetEventMaxThread(),
                    WCPConfManager.getNioMinReadThread(), WCPConfManager.getNioMaxReadThread(),
                    WCPConfManager.getNioMinWriteThread(), WCPConfManager.getNioMaxWriteThread(),
                    WCPConfManager.getNioMinCBThreadCount(), WCPConfManager.getNioMaxCBThreadCount(),
                    WCPConfManager.getNioMinHpCbThreadCount(), WCPConfManager.getNioMaxHpCbThreadCount());
        } catch (Exception e) {
            // The failure is logged and rethrown. The caller decides whether to continue, and
            // initialize does continue.
            logger.log(Level.SEVERE, "Exception in InitNIOConf", e); //No I18N
            throw e;
        }
    }

    public static void initNIOSelectorForPort(int port) throws Exception {
        if (!isInitialized) {
            throw new Exception("[WCP]--> WCPDispatcher is Not Initialized!");
        }
        SelectorPoolFactory.init(port, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
    }

    public static void createNIOContext(String nioContext,
            int netEventMinThreadCount, int netEventMaxThreadCount,
            int minReadThreadCount, int maxReadThreadCount,
            int minWriteThreadCount, int maxWriteThreadCount,
            int minCBThreadCount, int maxCBThreadCount,
            int minHpCbThreadCount, int maxHpCbThreadCount) throws Exception {
        createNIOContext(nioContext, netEventMinThreadCount, netEventMaxThreadCount, minReadThreadCount, maxReadThreadCount,
                minWriteThreadCount, maxWriteThreadCount, minCBThreadCount, maxCBThreadCount,
                minHpCbThreadCount, maxHpCbThreadCount, NioConfManager.getTpeKeepaliveTime());
    }

    /**
     * Creates a named NIO context with its own thread pools and load balancer. The shorter
     * overload uses NioConfManager's keepalive time.
     */
    public static void createNIOContext(String nioContext,
            int netEventMinThreadCount, int netEventMaxThreadCount,
            int minReadThreadCount, int maxReadThreadCount,
            int minWriteThreadCount, int maxWriteThreadCount,
            int minCBThreadCount, int maxCBThreadCount,
            int minHpCbThreadCount, int maxHpCbThreadCount, int keepAliveTimeInSeconds) throws Exception {

        // The load balancer owns the write threads. The network-event, read, callback and
        // high-priority callback pools belong to ContextManager below.
        WCPNIOLoadBalancer nioLB = new WCPNIOLoadBalancer(nioContext, minWriteThreadCount, maxWriteThreadCount, keepAliveTimeInSeconds, TimeUnit.SECONDS);

        // Both callback pools use the event dispatcher queue size. The high-priority pool has no
        // queue size of its own here.
        ContextManager.initialize(nioContext,
                netEventMinThreadCount, netEventMaxThreadCount, -1, NioConfManager.getNetworkEventProcessorQueueSize(),
                minReadThreadCount, maxReadThreadCount, -1, NioConfManager.getNetdataProcessorQueueSize(),
                minCBThreadCount, maxCBThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(),
                minHpCbThreadCount, maxHpCbThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(),
                keepAliveTimeInSeconds, new NioWmsStatsHandler());
        // The context is recorded only after ContextManager accepted it. A context that failed to
        // initialize is never reported by isValidNIOContext or updated by updateNIOThreads.
        nioContextList.add(nioContext);
        WCPNIOLoadBalancer.addNIOLoadBalancer(nioContext, nioLB);
        logger.log(Level.INFO,
                "WCP--> NIOClient Created nioContextName={0}, netEventMinThreadCount={1}, netEventMaxThreadCount={2}, minReadThreadCount={3}, maxReadThreadCount={4}, minWriteThreadCount={5}, maxWriteThreadCount={6}, minCBThreadCount={7}, maxCBThreadCount={8}, minHpCbThreadCount={9}, maxHpCbThreadCount={10}", new Object[]{nioContext, netEventMinThreadCount, netEventMaxThreadCount, minReadThreadCount, maxReadThreadCount, minWriteThreadCount, maxWriteThreadCount, minCBThreadCount, maxCBThreadCount, minHpCbThreadCount, maxHpCbThreadCount});
    }
    
    public static void initNIOSelectorPool(int port, int threadCount) throws IOException{
        SelectorPoolFactory.init(port, threadCount, -1, 1);
    }
    
    /**
     * Resizes every thread pool of an existing NIO context. Returns true only when all five
     * updates succeed.
     */
    public static boolean updateNIOThreads( String nioContext,
            int netEventMinThreadCount, int netEventMaxThreadCount,
            int minReadThreadCount, int maxReadThreadCount,
            int minWriteThreadCount, int maxWriteThreadCount,
            int minCBThreadCount, int maxCBThreadCount,
            int minHpCbThreadCount, int maxHpCbThreadCount,int keepAliveTime){
        boolean status = false;
        
        try{
            // Only contexts created through createNIOContext can be resized. For an unknown
            // context, false is returned with no change.
            if(nioContextList.contains(nioContext)){
                // The last argument tells the two dispatcher pools apart: false is the normal
                // callback pool and true is the high-priority one. Their min/max pairs must follow
                // the same order.
                ContextManager.updateEventDispatcherThreadPool(nioContext, minCBThreadCount, maxCBThreadCount, keepAliveTime, -1, false);
                ContextManager.updateNetEventThreadPool(nioContext, netEventMinThreadCount, netEventMaxThreadCount, keepAliveTime, -1);
                ContextManager.updateNioNetDataThreadPool(nioContext, minReadThreadCount, maxReadThreadCount, keepAliveTime, -1, false);
                ContextManager.updateEventDispatcherThreadPool(nioContext, minHpCbThreadCount, maxHpCbThreadCount, keepAliveTime, -1, true);
                
                WCPNIOLoadBalancer.getNIOLoadBalancer(nioContext).updatePoolSize(minWriteThreadCount, maxWriteThreadCount);
                // If a later update throws, the pools already updated keep their new sizes, yet
                // false is returned.
                status = true;
                logger.log(Level.INFO,
                "WCP--> NIOClient Updated nioContextName={0}, netEventMinThreadCount={1}, netEventMaxThreadCount={2}, minReadThreadCount={3}, maxReadThreadCount={4}, minWriteThreadCount={5}, maxWriteThreadCount={6}, minCBThreadCount={7}, maxCBThreadCount={8}, minHpCbThreadCount={9}, maxHpCbThreadCount={10}", new Object[]{nioContext, netEventMinThreadCount, netEventMaxThreadCount, minReadThreadCount, maxReadThreadCount, minWriteThreadCount, maxWriteThreadCount, minCBThreadCount, maxCBThreadCount, minHpCbThreadCount, maxHpCbThreadCount});
            }
        }catch(Exception ex){
          logger.log(Level.INFO, "WCP--> NIO Unable to update Threads of Context="+nioContext+" Exception = ", ex);
        }
        return status;
    }

    public static boolean isValidNIOContext(String context) {
        return nioContextList.contains(context);
    }

    /**
     * This method should be called when new ip is added/removed/updates to a
     * cluster
     *
     * @param poolName takes pool name for which connections have to be updated
     */
    public static boolean refreshSeedsOfPool(String poolName) {
        return refreshSeedsOfPool(poolName, true);
    }

    /**
     * This method should be called when new ip is added/removed/updates to a
     * cluster
     *
     * @param poolName takes pool name for which connections have to be updated
     */
    public static boolean refreshSeedsOfPool(String poolName, boolean isSelfConnEnabled) {
        boolean status = false;
        if (!isInitialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.WCP_NOT_INITIALIZED.getErrorCode(), 1);
            logger.log(Level.INFO, "HB--> refreshSeedsOfPool failed. WCP Not Initialized. poolName={0}", poolName);
            return status;
        }
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                logger.log(Level.WARNING, "WCPWARN--> Given pool {0} is not found", poolName);
                return status;
            }
            // On-demand pools report success without fetching seeds or touching connections.
            if (connPool.isOnDemand()) {
                logger.log(Level.WARNING, "WCPWARN--> Given pool {0} is an OnDemand and no cluster name is present, hence skipping connection updation.", poolName);
                return true;
            }
            String clusterName = connPool.getClusterName();
            BIDirectionalMap<String, String> newSeedsMap = getSeedsMap(clusterName, connPool.isSelfConnEnabled());
            if (newSeedsMap == null) {
                logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for pool name={0} for cluster={1}", new Object[]{poolName, clusterName});
                return status;
            }
            // An empty seeds map is still handed to the pool. It is logged but not refused, unlike
            // a null map.
            if (newSeedsMap.isEmpty()) {
                logger.log(Level.INFO, "WCPERR--> warmUpConnections - seedList is empty; cluster={0}", clusterName);
            }
            connPool.manageConnections(newSeedsMap);
            logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - updateConnectionsUsingPoolName poolName={0} cluster={1} newSeedsMap={2}", new Object[]{poolName, clusterName, newSeedsMap});
            status = true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][updateConnectionsUsingPoolName] poolName=" + poolName, ex); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.UPDATE_CONNECTIONS.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("REFRESH_SEEDS_OF_POOL", "[poolName : " + poolName + "]");//No I18N
        }
        return status;
    }

    /**
     * This method should be called when new ip is added/removed/updates to a
     * cluster
     *
     * @param clusterName takes cluster name for which connections have to be
     * updated
     */
    public static boolean refreshSeeds(String clusterName) {
        boolean status = false;
        if (!isInitialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.WCP_NOT_INITIALIZED.getErrorCode(), 1);
            logger.log(Level.INFO, "HB--> refreshSeeds failed. WCP Not Initialized. clusterName={0}", clusterName);
            return status;
        }
        if (WCPUtil.isNull(clusterName)) {
            logger.log(Level.WARNING, "WCPWARN--> clustername is null.");
            return status;
        }
        
        try {
            // Refreshes of the same cluster are serialised by a per-cluster lock. The finally
            // block releases it on every exit, including the early returns inside.
            synchronized (WCPUtil.getLockForCluster(clusterName)) {
                if(!isConnPoolAvailable(clusterName)){
                    return false;
                }
                int selfConnEnabledPools = 0;
                int selfConnDisabledPools = 0;
                // The self-connection tally covers every registered pool, not only those of this
                // cluster. It decides which of the two seed variants are fetched.
                int connPoolCount = connPoolMap.size();
                for (String poolname : connPoolMap.keySet()) {
                    WCPServerConnPool connPool = connPoolMap.get(poolname);
                    if (connPool.isSelfConnEnabled()) {
                        selfConnEnabledPools++;
                    } else {
                        selfConnDisabledPools++;
                    }
                }

                BIDirectionalMap<String, String> newSeedsMap = null;
                BIDirectionalMap<String, String> newSeedsMapWithoutSelfIp = null;
                // If every pool allows self connections, only the map with the local IP is
                // fetched. If none does, only the map without it is fetched. A mix fetches both.
                // For example, 3 pools with 2 self-enabled fetch both.
                if (selfConnEnabledPools == connPoolCount) {
                    newSeedsMap = getSeedsMap(clusterName, true);
                    if (newSeedsMap == null) {
                        logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for clusterName={0}", clusterName);
                        return false;
                    }

                } else {

                    if (selfConnEnabledPools > 0 && selfConnDisabledPools > 0) {
                        newSeedsMap = getSeedsMap(clusterName, true);
                        newSeedsMapWithoutSelfIp = getSeedsMap(clusterName, false);
                        if ((newSeedsMap == null) || (newSeedsMapWithoutSelfIp == null)) {
                            logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for clusterName={0} newSeedsMap={1} newSeedsMapWithoutSelfIp={2}", new Object[]{clusterName, newSeedsMap, newSeedsMapWithoutSelfIp});
                            return false;
                        }

                    } else {
                        newSeedsMapWithoutSelfIp = getSeedsMap(clusterName, false);
                        if (newSeedsMapWithoutSelfIp == null) {
                            logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for clusterName={0}", clusterName);
                            return false;
                        }

                    }
                }
                                
                // An empty map is logged but still applied, which can leave pools of the cluster
                // with no seeds.
                if ((newSeedsMap != null && newSeedsMap.isEmpty()) || (newSeedsMapWithoutSelfIp != null && newSeedsMapWithoutSelfIp.isEmpty())) {
                    logger.log(Level.WARNING, "WCPERR--> warmUpConnections - seedList is empty; cluster={0}", clusterName);
                }
                for (String poolname : connPoolMap.keySet()) {
                    WCPServerConnPool connPool = connPoolMap.get(poolname);
                    // Only pools of this cluster are updated, each with the map matching its own
                    // self-connection setting. status is true once at least one pool was updated.
                    if (clusterName.equals(connPool.getClusterName())) {
                        if (connPool.isSelfConnEnabled()) {
                            connPool.manageConnections(newSeedsMap);
                        } else {
                            connPool.manageConnections(newSeedsMapWithoutSelfIp);
                        }
                        logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - updateConnectionsUsingClusterName poolName={0} clusterName={1} seedsMap={2} selfConnEnabled={3}", new Object[]{poolname, clusterName, newSeedsMap, connPool.isSelfConnEnabled()});
                        status = true;
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][updateConnectionsUsingClusterName] clusterName=" + clusterName, ex); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.UPDATE_CONNECTIONS.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("REFRESH_SEEDS_OF_CLUSTER", "[clusterName : " + clusterName + "]");//No I18N
        } finally {
            WCPUtil.releaseClusterLock(clusterName);
        }

        return status;
    }

    /**
     * Notify packets are routed to the listener context of the named pool. An unknown or null pool
     * name is only logged.
     */
    public static void processNotifyPackets(String poolName, String remoteIp, String data) throws Exception {
        WCPServerConnPool connPool = null;
        if (poolName != null) {
            connPool = connPoolMap.get(poolName);
            if (connPool != null) {
                WCPSessionManager.processNotifyPackets(connPool.getContext(), connPool.getPoolName(), remoteIp, data);
            } else {
                logger.log(Level.INFO, "HB_ERR--> sendCBNotifyData. poolName not found, poolName={0}", poolName);
            }
        } else {
            logger.log(Level.INFO, "HB_ERR--> poolName is null. remoteIp={0}", remoteIp);
        }
    }

    /**
     * The response is matched by id inside the named pool. An unknown or null pool name drops it
     * after logging.
     */
    public static void receiveResponse(String poolName, String id, WCPPacket packet) {
        WCPServerConnPool connPool = null;
        if (poolName != null) {
            connPool = connPoolMap.get(poolName);
            if (connPool != null) {
                connPool.receiveResponse(id, packet);
            } else {
                logger.log(Level.INFO, "HB_ERR--> IDB-receiveResponse. poolName not found, poolName={0}", poolName);
            }
        } else {
            logger.log(Level.INFO, "HB_ERR--> IDB-receiveResponse poolName is null");
        }
    }

    /**
     * Returns false for an unknown pool. Otherwise the pool's own result is returned.
     */
    public static boolean setIsPoolCVDependent(String poolName, boolean isCVDependent) {
        if (!connPoolMap.containsKey(poolName)) {
            logger.log(Level.WARNING, "WCPWARN--> Connection pool not created; PoolName={0}", poolName);
            return false;
        }
        return connPoolMap.get(poolName).setCVDependency(isCVDependent);
    }

    public static WCPConnPoolConfig getConnPoolConfig(String poolName) {
        // Returns null for an unknown pool after logging it.
        if (!connPoolMap.containsKey(poolName)) {
            logger.warning("WCPWARN--> Connection pool not created; PoolName=" + poolName);
            return null;
        }
        return (WCPConnPoolConfig) connPoolMap.get(poolName).getConnPoolConfig();
    }

    /**
     * Sends data to the selected Connection Pool
     *
     * @param poolName Pool Name with which it has to be sent
     * @param data Data string that has to be sent
     * @throws java.lang.Exception
     */
    public static void sendData(String poolName, String data) throws Exception {
        sendData(poolName, null, 0, data, null, null);
    }

    /**
     * Sends data to the selected Connection Pool with its ip
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param data Data string that has to be sent
     * @throws Exception
     *
     */
    public static void sendData(String poolName, String ip, String data) throws Exception {
        sendData(poolName, ip, 0, data, null, null);
    }

    /**
     * Sends data to the selected Connection Pool with its ip
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param data Data string that has to be sent
     * @param rkeys ArrayList of rkeys
     * @throws Exception
     *
     */
    public static void sendData(String poolName, String ip, String data, ArrayList<String> rkeys) throws Exception {
        sendData(poolName, ip, 0, data, null, rkeys);
    }

    /**
     * Sends data to the selected Connection Pool with its ip
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param data Data string that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @throws Exception
     *
     */
    public static void sendData(String poolName, String ip, String data, String rkey) throws Exception {
        sendData(poolName, ip, 0, data, rkey, null);
    }

    /**
     * Sends data to the selected Connection Pool
     *
     * @param poolName Pool Name with which it has to be sent
     * @param data Data string that has to be sent
     * @param dataType Data Type of this data
     * @throws Exception
     *
     */
    public static void sendData(String poolName, int dataType, String data, String rkey) throws Exception {
        sendData(poolName, null, dataType, data, rkey, null);
    }
    
    public static void sendData(String poolName, int dataType, String data) throws Exception {
        sendData(poolName, null, dataType, data, null, null);
    }
    
    public static void sendByteData(String poolName, int dataType, byte[] data,String metaInfo) throws Exception{
        sendByteData(poolName, null, dataType,data, metaInfo);
    }
    
    public static void sendByteData(String poolName,String ip,int dataType, byte[] data,String metaInfo) throws Exception{
        Hashtable<String,String> header = new Hashtable<>();
        // Hashtable rejects null values, so metaInfo must be non-null here and in
        // sendByteDataToDC.
        header.put("x-wcp-byte-data", Boolean.toString(true));
        header.put("x-wcp-byte-data-meta-info", metaInfo);
        sendData(poolName, ip, dataType, data, null, header,null,null);
    }
    
    /**
     * Sends data to the selected Connection Pool with its IP and Data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data Data string that has to be sent
     * @throws Exception
     *
     */
    public static void sendData(String poolName, String ip, int dataType, String data) throws Exception {
        // String payloads are always encoded as UTF-8, and error reports decode them the same way.
        sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null, null,null,null);
    }

    /**
     * Sends data to the selected Connection Pool with its IP and Data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data Data string that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @throws Exception
     *
     */
    public static void sendData(String poolName, String ip, int dataType, String data, String rkey, ArrayList<String> rkeys) throws Exception {
        sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null, null,rkey,rkeys);
    }

    /**
     * Forward the data to the selected Pool
     *
     * @param poolName Pool Name with which it has to be sent
     * @param data Data string that has to be sent
     * @param frwdinfo Forward info
     * @throws Exception
     *
     */
    public static void frwdData(String poolName, String data, Hashtable frwdinfo) throws Exception {
        frwdData(poolName, 0, data, frwdinfo);
    }

    /**
     * Forward the data to the selected Connection Pool & ip with its forward
     * info
     *
     * @param poolName Pool Name with which it has to be sent.
     * @param ip IP to which it has to send.
     * @param data Data string that has to be sent
     * @param frwdinfo Forward info
     * @throws Exception
     *
     */
    public static void frwdData(String poolName, String ip, String data, Hashtable frwdinfo) throws Exception {
        frwdData(poolName, ip, 0, data, frwdinfo);
    }

    /**
     * Forward the data to the selected Connection Pool with its forward info
     * and data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param dataType Data Type of this data
     * @param data Data string that has to be sent
     * @param frwdinfo Forward info
     * @throws Exception
     *
     */
    public static void frwdData(String poolName, int dataType, String data, Hashtable frwdinfo) throws Exception {
        frwdData(poolName, null, dataType, data, frwdinfo);
    }

    /**
     * Forward the data to the selected Connection Pool,ip with its forward info
     * and data type
     *
     * @param poolName Pool Name with which it has to be sent.
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data Data string that has to be sent
     * @param frwdinfo Forward info
     * @throws Exception
     *
     */
    public static void frwdData(String poolName, String ip, int dataType, String data, Hashtable frwdinfo) throws Exception {
        frwdData(poolName, ip, dataType, data.getBytes("UTF-8"), frwdinfo, null);
    }

    /**
     * Forward the data to the selected Connection Pool with its forward info
     * and data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param dataType Data Type of this data
     * @param data byte[] that has to be sent
     * @param frwdinfo Forward info
     * @param header Header to be set
     * @throws Exception
     */
    protected static void frwdData(String poolName, int dataType, byte[] data, Hashtable frwdinfo, Hashtable header) throws Exception {
        frwdData(poolName, null, dataType, data, frwdinfo, header);
    }

    /**
     * Forward the data to the selected Connection Pool with its forward info
     * and data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data byte[] that has to be sent
     * @param header Header to be set
     * @throws Exception
     */
    protected static void frwdData(String poolName, String ip, int dataType, byte[] data, Hashtable header) throws Exception {
        sendData(poolName, ip, dataType, data, null, header,null,null);
    }

    /**
     * Forward the data to the selected Connection Pool with its forward info
     * and data type
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data byte[] that has to be sent
     * @param frwdinfo Forward info
     * @param header Header to be set
     * @throws Exception
     */
    protected static void frwdData(String poolName, String ip, int dataType, byte[] data, Hashtable frwdinfo, Hashtable header) throws Exception {
        sendData(poolName, ip, dataType, data, frwdinfo, header,null,null);
    }
    
    /**
     * Method to send packet
     *
     * @param poolName Pool Name with which it has to be sent
     * @param ip IP to which it has to send.
     * @param dataType Data Type of this data
     * @param data Data byte[] that has to be sent
     * @param frwdinfo Forward Info
     * @throws Exception
     */
    protected static void sendData(String poolName, String ip, int dataType, byte[] data, Hashtable<String, String> frwdinfo, Hashtable<String, String> header,String rkey,ArrayList<String> rkeys) throws Exception {
        if (!isInitialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (data == null) {
            throw new Exception("Data is null"); //No I18N
        }
        // The size check runs before the pool lookup, so an oversized payload is refused even when
        // the pool name is unknown.
        if (data.length > WCPConfManager.getWcpMaxAcceptableDataSize()) {
            if (connPoolMap != null) {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(), poolName, ip, "exceeds", data.length);//No I189NN
            }
            throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
        }
        
        int packetType = 1;
        // A header table passed in by the caller is changed in place. The rkey, prd, route and
        // frwdinfo entries are added to it.
        if (header == null) {
            header = new Hashtable<String, String>();
        }
        // rkeys takes precedence over rkey. Only one of the two headers is ever set.
        if(!CommonUtil.isEmpty(rkeys)){
           header.put("rkeys", HttpDataWraper.getString(rkeys));
        }else if(!CommonUtil.isEmpty(rkey)){
           header.put("rkey", rkey);
        }
        // The product comes from the thread-local PRD first and falls back to the request PRD. If
        // neither is set, no header is added.
        if (!CommonUtil.isEmpty(WCPThreadLocal.getPRD())) {
            header.put("x-data-prd", WCPThreadLocal.getPRD());
        } else if (!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd())) {
            header.put("x-data-prd", WCPThreadLocal.getRequestPrd());
        }
        // Forwarded data uses packet type 6 instead of 1. This server's IP is appended to any
        // existing route with "|", so "A" becomes "A|B".
        if (frwdinfo != null) //No I18N
        {
            packetType = 6;
            String route = header.get("route");
            if (route == null) {
                header.put("route", "" + WCPConfManager.getServerIp());
            } else {
                header.put("route", route + "|" + WCPConfManager.getServerIp());
            }
            header.put("frwdinfo", HttpDataWraper.getString(frwdinfo)); //No I18N
        }

        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;

        try {

            connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }

            WCPPacket packet = WCPPacketizer.getPacketFromData(-1, packetType, 0, header, dataType, data);
            if (ip != null) {
                sendPacketStatus = connPool.sendPacket(packet, ip);
            } else {
                sendPacketStatus = connPool.sendPacket(packet);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendData] poolName=" + poolName + " ip=" + ip, ex); //No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + poolName + "][remoteIP : "+ ip +"][method : sendData]");//No I18N
            throw ex;
        }
        // A false result from the pool is not thrown. The payload is decoded as UTF-8 and reported
        // back through the session manager for the pool's context.
        if (!sendPacketStatus) {

            WCPSessionManager.returnErrorMsg(connPool.getContext(), poolName, dataType, new String(data, "UTF-8"), "IP Not available in seedsMap. ip=" + ip);//No I18N
        }

    }
    
    //WDS    
        /**
        * Sends data to the selected Connection Pool
        *
        * @param poolName Pool name
        * @param data Data that has to be sent
        * @throws Exception 
        *   -- WCP not initialized
        *   -- Data is null
        *   -- Unable get byte[] from data
        */
       public static void sendData(String poolName, BBDataStructure data) throws Exception {
           sendData(poolName, null, 0, data,null,null,null,null);
       }
       /**
        * Sends data to the selected Connection Pool with its ip
        *
        * @param poolName Pool name
        * @param ip IP to which it has to send
        * @param data Data that has to be sent
        * @throws Exception 
        *   -- WCP not initialized
        *   -- Data is null
        *   -- Unable get byte[] from data
        *   -- Connection Pool Not Initialized
        *   -- IP Not available in seedsMap. ip=" + ip
        *   -- Failed to create Packet
        */
       public static void sendData(String poolName, String ip, BBDataStructure data) throws Exception {
           sendData(poolName, ip, 0, data,null, null,null,null);
       }
       
       /**
        * 
        * @param poolName Pool Name with which it has to be sent.
        * @param ip IP to which it has to send.
        * @param rkey rkey string that has to be passed for alias
        * @param data Data that has to be sent
        * @throws Exception 
        *   -- WCP not initialized
        *   -- Data is null
        *   -- Unable get byte[] from data
        *   -- Connection Pool Not Initialized
        *   -- IP Not available in seedsMap. ip=" + ip
        *   -- Failed to create Packet
        */
       public static void sendData(String poolName, String ip,String rkey, BBDataStructure data) throws Exception {
           sendData(poolName, ip, 0, data,null, null,rkey,null);
       }
       
       /**
        * Forward the data to the selected Connection Pool with its forward info
        * and data type
        *
        * @param poolName Pool Name with which it has to be sent
        * @param ip IP to which it has to send.
        * @param dataType Data Type of this data
        * @param data Data that has to be sent
        * @param frwdinfo Forward info
        * @param header Header to be set
        * @throws Exception
        *   -- WCP not initialized
        *   -- Data is null
        *   -- Unable get byte[] from data
        *   -- Failed to create Packet
        */
       protected static void frwdData(String poolName, String ip, int dataType, BBDataStructure data, WMap frwdinfo, WMap header) throws Exception 
       {
           sendData(poolName, ip, dataType, data, frwdinfo, header,null,null);
       }
       
       /**
        * Method to send packet
        *
        * @param poolName Pool Name with which it has to be sent
        * @param ip IP to which it has to send.
        * @param dataType Data Type of this data
        * @param data Data that has to be sent
        * @param frwdinfo Forward Info
        * @throws Exception
        *       -- WCP not initialized
        *       -- Data is null
        *       -- Unable get byte[] from data
        *       -- WCPConnPool Not Initialized
        *       -- IP Not available in seedsMap. ip=" + ip
        *       -- Failed to create Packet
        */
       protected static void sendData(String poolName, String ip, int dataType, BBDataStructure data, WMap frwdinfo, WMap header,String rkey,WList rkeys) throws Exception {
           if (!isInitialized) {
               StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
               throw new Exception("WCP not Initialized"); //No I18N
           }
           if (data == null) {
               throw new Exception("Data is null"); //No I18N
           }

           // The structure is turned into a pooled buffer and released at once. The caller must
           // not use data after this call, whether it succeeds or throws.
           WByteBuffer dataBB = data.getByteBuff(MemPoolAllocator.getWCPPool());    
           data.release();
        
           // For WDS payloads, the limit is checked on the readable bytes of the converted buffer,
           // not on the structure.
           if (dataBB.readableBytes() > WCPConfManager.getWcpMaxAcceptableDataSize()) {
               int dataBBCapacity = dataBB.capacity();
               dataBB.release();
               if (connPoolMap != null) {
                   WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(), poolName, ip, "exceeds", dataBBCapacity);//No I189NN
               }
               throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
           }
           int packetType = 1;
           if (header == null) {
               header = new WMap();
           }
           if(rkeys != null && rkeys.size()!=0){
              header.put("rkeys", HttpDataWraper.getString(rkeys));
           }else if(!CommonUtil.isEmpty(rkey)){
              header.put("rkey", rkey);
           }
           if (!CommonUtil.isEmpty(WCPThreadLocal.getPRD())) {
               header.put("x-data-prd", WCPThreadLocal.getPRD());
           } else if (!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd())) {
               header.put("x-data-prd", WCPThreadLocal.getRequestPrd());
           }
           if (frwdinfo != null) //No I18N
           {
               packetType = 6;
               String route = (String) header.get("route");
               if (route == null) {
                   header.put("route", "" + WCPConfManager.getServerIp());
               } else {
                   header.put("route", route + "|" + WCPConfManager.getServerIp());
               }
               header.put("frwdinfo", HttpDataWraper.getString(frwdinfo.getHashtable())); //No I18N
           }

           boolean sendPacketStatus = false;
           WCPServerConnPool connPool = null;
           WCPPacketV2 packet = null;

           try {

               connPool = connPoolMap.get(poolName);
               if (connPool == null) {
                   throw new Exception("WCPConnPool Not Initialized"); //No I18N
               }

               packet = WCPPacketizer.getPacketFromData(-1, packetType, header, dataType, dataBB);
               if (ip != null) {
                   sendPacketStatus = connPool.sendPacket(packet, ip);
               } else {
                   sendPacketStatus = connPool.sendPacket(packet);
               }

           } catch (Exception ex) {
               if (packet == null) {
                   dataBB.release();
               }
               logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendData] poolName=" + poolName + " ip=" + ip, ex); //No I18N
               WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex); //No I18N
               StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
               WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + poolName + "][remoteIP : "+ ip +"][method : sendData]");//No I18N
               throw ex;
           }
           if (!sendPacketStatus) {
               WCPSessionManager.returnErrorMsg(connPool.getContext(), poolName, dataType, "error data", "IP Not available in seedsMap. ip=" + ip);//No I18N
           }
       }
       
       /**
        * Sends a WCPData whose payload is a byte buffer, as a V2 packet. Headers come only from
        * the WCPData and the thread-local product, never from the caller.
        */
       public static void sendDataV2(WCPData wcpData) throws Exception {
            if (!isInitialized) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
                throw new Exception("WCP not Initialized"); //No I18N
            }
            if (wcpData.getBBData() == null) {
                throw new Exception("Data is null"); //No I18N
            }
            // Here the limit is checked on the capacity of the buffer.
            if (wcpData.getBBData().capacity() > WCPConfManager.getWcpMaxAcceptableDataSize()) {
                if (connPoolMap != null) {
                    WCPStats.addWCPDataSizeStats(connPoolMap.get(wcpData.getPoolName()).getRemoteServerType(), wcpData.getPoolName(), wcpData.getIp(), "exceeds", wcpData.getData().length);//No I189NN
                }
                throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
            }
            int packetType = 1;
            WMap header = new WMap();
            if (!CommonUtil.isEmpty(wcpData.getRkeys())) {
                header.put("rkeys", HttpDataWraper.getString(wcpData.getRkeys()));
            } else if (!CommonUtil.isEmpty(wcpData.getRkey())) {
                header.put("rkey", wcpData.getRkey());
            }
            // An explicit prd on the WCPData wins over both thread-local values.
            if( !CommonUtil.isEmpty(wcpData.getPrd())) {
                header.put("x-data-prd", wcpData.getPrd());
            } else if(!CommonUtil.isEmpty(WCPThreadLocal.getPRD())){
                header.put("x-data-prd", WCPThreadLocal.getPRD());
            } else if (!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd())) {
                header.put("x-data-prd", WCPThreadLocal.getRequestPrd());
            }
            if(wcpData.isByteData()){
                header.put("x-wcp-byte-data", Boolean.toString(true));
                header.put("x-wcp-byte-data-meta-info", wcpData.getByteDataMetaInfo());
            }
            // A redirection path is sent together with its current redirection count.
            if(!CommonUtil.isEmpty(wcpData.getRedirectionPath())){
                header.put("rpath", wcpData.getRedirectionPath());
                header.put("x-redirection-count", ""+wcpData.getRedirectionCount());
            }

            boolean sendPacketStatus = false;
            WCPServerConnPool connPool = null;

            try {

                connPool = connPoolMap.get(wcpData.getPoolName());
                if (connPool == null) {
                    throw new Exception("WCPConnPool Not Initialized"); //No I18N
                }

                WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, packetType, header, wcpData.getDataType(), wcpData.getBBData());
                if (wcpData.getIp() != null) {
                    sendPacketStatus = connPool.sendPacket(packet, wcpData.getIp());
                } else {
                    sendPacketStatus = connPool.sendPacket(packet);
                }

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendData] poolName=" + wcpData.getPoolName() + " ip=" + wcpData.getIp(), ex); //No I18N
                WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + wcpData.getPoolName() + "][" + wcpData.getIp() + "][" + ex.getMessage() + "]", ex); //No I18N
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
                WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + wcpData.getPoolName() + "][remoteIP : " + wcpData.getIp() + "][method : sendData]");//No I18N
                throw ex;
            }
            if (!sendPacketStatus) {
                WCPSessionManager.returnErrorMsg(connPool.getContext(), wcpData.getPoolName(), wcpData.getDataType(), "BBData-Failed", "IP Not available in seedsMap. ip=" + wcpData.getIp());//No I18N
            }
    }
       
    /**
    * Sends data to the selected Connection Pool with its ip, dataType and byte[]
    *
    * @param wcpData WCPData instance that has to be sent
    * @throws Exception 
    *   -- WCP not initialized
    *   -- Data is null
    *   -- Data Size greater the maximum acceptable limit
    *   -- WCPConnPool Not Initialized
    *   -- Failed to create Packet
    *   -- Exception
    */
   public static void sendData(WCPData wcpData) throws Exception {
           if (!isInitialized) {
               StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
               throw new Exception("WCP not Initialized"); //No I18N
           }
           if (wcpData.getData() == null) {
               throw new Exception("Data is null"); //No I18N
           }
        
           if (wcpData.getData().length > WCPConfManager.getWcpMaxAcceptableDataSize()) {
               if (connPoolMap != null) {
                   WCPStats.addWCPDataSizeStats(connPoolMap.get(wcpData.getPoolName()).getRemoteServerType(), wcpData.getPoolName(), wcpData.getIp(), "exceeds", wcpData.getData().length);//No I189NN
               }
               throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
           }
           int packetType = 1;
           Hashtable<String, String> header = new Hashtable<String, String>();
           if(!CommonUtil.isEmpty(wcpData.getRkeys())){
              header.put("rkeys", HttpDataWraper.getString(wcpData.getRkeys()));
           }else if(!CommonUtil.isEmpty(wcpData.getRkey())){
              header.put("rkey", wcpData.getRkey());
           }
           if( !CommonUtil.isEmpty(wcpData.getPrd())) {
               header.put("x-data-prd", wcpData.getPrd());
           } else if(!CommonUtil.isEmpty(WCPThreadLocal.getPRD())){
               header.put("x-data-prd", WCPThreadLocal.getPRD());
           } else if (!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd())) {
               header.put("x-data-prd", WCPThreadLocal.getRequestPrd());
           }
           if(wcpData.isByteData()){
               header.put("x-wcp-byte-data", Boolean.toString(true));
               header.put("x-wcp-byte-data-meta-info", wcpData.getByteDataMetaInfo());
           }
           if(!CommonUtil.isEmpty(wcpData.getRedirectionPath())){
               header.put("rpath", wcpData.getRedirectionPath());
               header.put("x-redirection-count", ""+wcpData.getRedirectionCount());
           }

           boolean sendPacketStatus = false;
           WCPServerConnPool connPool = null;

           try {

               connPool = connPoolMap.get(wcpData.getPoolName());
               if (connPool == null) {
                   throw new Exception("WCPConnPool Not Initialized"); //No I18N
               }

               WCPPacket packet = WCPPacketizer.getPacketFromData(-1, packetType, 0, header, wcpData.getDataType(), wcpData.getData());
               if (wcpData.getIp() != null) {
                   sendPacketStatus = connPool.sendPacket(packet, wcpData.getIp());
               } else {
                   sendPacketStatus = connPool.sendPacket(packet);
               }

           } catch (Exception ex) {
               logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendData] poolName=" + wcpData.getPoolName() + " ip=" + wcpData.getIp(), ex); //No I18N
               WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + wcpData.getPoolName() + "][" + wcpData.getIp() + "][" + ex.getMessage() + "]", ex); //No I18N
               StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
               WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + wcpData.getPoolName() + "][remoteIP : " + wcpData.getIp() + "][method : sendData]");//No I18N
               throw ex;
           }
           if (!sendPacketStatus) {
               WCPSessionManager.returnErrorMsg(connPool.getContext(), wcpData.getPoolName(), wcpData.getDataType(), new String(wcpData.getData(), "UTF-8"), "IP Not available in seedsMap. ip=" + wcpData.getIp());//No I18N
           }
    }
       
       
    /**
     * Use this method to directly send packet
     *
     * @param poolName Pool Name with which it has to be sent
     * @param packet WCPPacket object that has to be sent
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Packet is null
     *   -- Unable get byte[] from data
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap. ip=" + ip
     *   -- Failed to create Packet
     */
    public static void sendPacket(String poolName, WCPPacket packet) throws Exception {
        sendPacket(poolName, packet, null);
    }

    /**
     * Use this method to directly send packet
     *
     * @param poolName Pool Name with which it has to be sent
     * @param packet WCPPacket object that has to be sent
     * @param ip IP to which it has to send.
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Packet is null
     *   -- Unable get byte[] from data
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap. ip=" + ip
     *   -- Failed to create Packet
     */
    public static void sendPacket(String poolName, WCPPacket packet, String ip) throws Exception {
        if (!isInitialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
            throw new Exception("WCP not Initialized. poolName=" + poolName); //No I18N
        }
        if (packet == null) {
            throw new Exception("Packet is null"); //No I18N
        }

        // The limit applies to the payload length only, not to the header bytes.
        if (packet.getPayloadDataLength() > WCPConfManager.getWcpMaxAcceptableDataSize()) {
            if (connPoolMap != null) {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(), poolName, ip, "exceeds", packet.getPayloadDataLength());//No I189NN
            }
            throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
        }

        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try {
            connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            if (ip != null) {
                sendPacketStatus = connPool.sendPacket(packet, ip);
            } else {
                sendPacketStatus = connPool.sendPacket(packet);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendPacket] poolname=" + poolName, ex); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + poolName + "][remoteIP : "+ ip +"][method : sendPacket][param : wcpPacketObject]");//No I18N
            throw ex;
        }
        if (!sendPacketStatus) {
            // The packet type is passed where the other send paths pass the data type.
            WCPSessionManager.returnErrorMsg(connPool.getContext(), poolName, packet.getPacketType(), new String(packet.getPayLoadData(), "UTF-8"), "WCP Limitations");//No I18N
        }
    }

    /**
     * Use this method to directly send packet byte array
     *
     * @param poolName Pool Name with which it has to be sent
     * @param packet byte array that has to be sent
     * @param ip IP to which it has to send.
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Packet is null
     *   -- Unable get byte[] from data
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap. ip=" + ip
     *   -- Failed to create Packet
     */
    public static boolean sendPacket(String poolName, byte[] packet, String ip) throws Exception {
        if (!isInitialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (packet == null) {
            throw new Exception("Packet is null"); //No I18N
        }
        if (packet.length > WCPConfManager.getWcpMaxAcceptableDataSize()) {
            if (connPoolMap != null) {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(), poolName, ip, "exceeds", packet.length);//No I189NN
            }
            throw new Exception("Data Size greater the maximum acceptable limit"); //No I18N
        }

        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try {
            connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            // Raw byte packets are sent only to an explicit IP. With a null IP, nothing is sent
            // and false is returned, without reporting an error message.
            if (ip != null) {
                sendPacketStatus = connPool.sendPacket(packet, ip, false);
            }
            return sendPacketStatus;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendData] poolname=" + poolName, ex); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + poolName + "][remoteIP : "+ ip +"][method : sendPacket][param : byteArrayObject]");//No I18N
            throw ex;
        }
    }

    /**
     * Use this method to send data to a different dr point
     *
     * @param poolName Pool Name from which it has to be sent
     * @param data Data String that has to be sent
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, String data) throws Exception {
        sendDataToDr(poolName, 0, data);
    }

    /**
     * Use this method to send data to a different dr point with a certain type
     *
     * @param poolName Pool Name from which it has to be sent
     * @param dataType Data Type of this data
     * @param data Data String that has to be sent
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, int dataType, String data) throws Exception {
        sendDataToDr(poolName, dataType, data, null, null);
    }

    /**
     * Use this method to send data to a different dr point with a certain type
     *
     * @param poolName Pool Name from which it has to be sent
     * @param dataType Data Type of this data
     * @param data Data String that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, int dataType, String data, String rkey) throws Exception {
        sendDataToDr(poolName, dataType, data, rkey, null);
    }

    /**
     * Use this method to send data to a different dr point
     *
     * @param poolName Pool Name from which it has to be sent
     * @param data Data String that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, String data, String rkey) throws Exception {
        sendDataToDr(poolName, data, rkey, null);
    }

    /**
     * Use this method to send data to a different dr point
     *
     * @param poolName Pool Name from which it has to be sent
     * @param data Data String that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @param clusterName clusterName
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, String data, String rkey, String clusterName) throws Exception {
        sendDataToDr(poolName, 0, data, rkey, clusterName);
    }
    
    /**
     * Use this method to send data to a different dr point with a certain type
     *
     * @param poolName Pool Name from which it has to be sent
     * @param dataType Data Type of this data
     * @param data Data String that has to be sent
     * @param rkey rkey string that has to be passed for alias
     * @param clusterName clusterName
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Data is null
     *   -- Unable get byte[] from data
     *   -- Distribution is Cycling (AR)
     *   -- Does not support Data Transfer to same dc via IDB across DC's
     *   -- Connection Pool does not support on demand
     *   -- No Connection could be made
     *   -- HTTP Request failed via IDB
     *   -- Exception during sending Packet
     */
    public static void sendDataToDr(String poolName, int dataType, String data, String rkey, String clusterName) throws Exception {
        // The destination is the DR DC as reported by DC.getDrDCId().
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), DC.getDrDCId(), rkey, clusterName);
    }
    
    public static void sendDataToDc(String poolName, int dataType, String data, WMSDC.Region region, String rkey, String clusterName) throws Exception {
        // A region resolves to its RW DC.
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), region.getRWDC().getDCId(), rkey, clusterName);
    }
    
    public static void sendDataToDc(String poolName, int dataType, String data, WMSDC.DC dc, String rkey, String clusterName) throws Exception{
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), dc.getDCId(), rkey, clusterName);
    }

    public static void sendDataToDc(String poolName, int dataType, byte[] data, WMSDC.DC dc) throws Exception {
        sendDataToDc(poolName, dataType, data, dc.getDCId(), null, null);
    }
    
    protected static void sendDataToDc(String poolName, int dataType, byte[] data, String dcName, String rkey, String clusterName) throws Exception {
        sendDataToDc(poolName, dataType, data, dcName, rkey, clusterName, null);
    }
    
    /**
     * Sends data to another DC through the shared IDB pool. The header may be null. Any failure
     * from sendPacketToIDB propagates, but its false result is ignored.
     */
    protected static void sendDataToDc(String poolName, int dataType, byte[] data, String dcName, String rkey, String clusterName, Hashtable<String, String> header) throws Exception {
        if (!isInitialized) {

            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(), 1);
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (data == null) {
            throw new Exception("Data is null"); //No I18N
        }

        // Oversize stats are recorded under fixed IDB labels, because no pool has been looked up
        // yet.
        if (data.length > WCPConfManager.getWcpMaxAcceptableDataSize()) {
            WCPStats.addWCPDataSizeStats("idbserver", "idbconnpool", "unknown", "exceeds", data.length);//No I189NN
            throw new Exception("Data Size greater the maximum acceptable limit = " + data.length); //No I18N
        }

        // Request id 0 and packet type 1 are used for DC-bound data. The packet is then wrapped
        // again for IDB.
        WCPPacket packet = WCPPacketizer.getPacketFromData(0, 1, 0, header, dataType, data);
        sendPacketToIDB(dcName, packet, poolName, rkey, clusterName);
    }
    
    public static void sendByteDataToDC(String poolName,int dataType,byte[] data,WMSDC.Region region, String rkey, String clusterName,String metaInfo) throws Exception{
        sendByteDataToDC(poolName, dataType, data, region.getRWDC().getDCId(), rkey, clusterName, metaInfo);
    }
    
    public static void sendByteDataToDC(String poolName,int dataType,byte[] data,WMSDC.DC dc,String rkey, String clusterName, String metaInfo) throws Exception{
        sendByteDataToDC(poolName, dataType, data, dc.getDCId(), rkey, clusterName, metaInfo);
    }
    
    private static void sendByteDataToDC(String poolName,int dataType,byte[] data,String dcName,String rkey, String clusterName, String metaInfo) throws Exception{
        // Byte transfers must fit this separate limit first. sendDataToDc then also applies the
        // general WCP size limit.
        if(data.length > WCPConfManager.getAllowedByteTransferLenth()){
            WCPStats.addWCPErrorStats("EXCEPTION_IN_SEND_BYTE_DATA_TO_DC", "[poolName : " + poolName + "][dcName : " + dcName + "][cluster : " + clusterName + "]");//No I18N
            throw new Exception("Data Size greater the maximum acceptable limit = " + data.length); //No I18N
        }
        Hashtable<String,String> header = new Hashtable<>();
        header.put("x-wcp-byte-data", Boolean.toString(true));
        header.put("x-wcp-byte-data-meta-info", metaInfo);
        sendDataToDc(poolName, dataType, data, dcName, rkey, clusterName, header);
    }

    protected static boolean sendPacketToIDB(String destinationDCId, WCPPacket packet, String poolName) throws Exception {
        return sendPacketToIDB(destinationDCId, packet, poolName, null, null);
    }

    /**
     * Wraps a packet for another DC and sends it over the shared "idbconnpool" pool, creating that
     * pool on first use. Returns false when the source pool is unknown. Throws when the
     * destination is this DC, the source pool is on-demand, or wrapping or sending fails.
     */
    protected static boolean sendPacketToIDB(String destinationDCId, WCPPacket packet, String poolName, String rkey, String clusterName) throws Exception {
        WCPServerConnPool sourcePool = connPoolMap.get(poolName);
        if (sourcePool == null) {
            logger.log(Level.WARNING, "HB_ERR--> poolName={0} Not found.", poolName);
            return false;
        }
        // Sending to the current DC through IDB is refused with an exception. A missing source
        // pool, by contrast, only returns false.
        if (destinationDCId.equals(DC.getDCId())) {
            logger.log(Level.WARNING, "HB_ERR--> Given Destination DC is Current DC. poolName={0}. Can't send to Same DC", poolName);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_DESTINATION_DC.getErrorCode(), 1);
            throw new Exception("Does not support Data Transfer to same dc via IDB across DC's poolName=" + poolName + " Destination DC=" + destinationDCId + " current DC=" + DC.getDCId());
        }
        // On-demand pools cannot send across DCs. The check runs before the shared IDB pool is
        // created, so a refused call never creates it.
        if (sourcePool.isOnDemand()) {
            logger.log(Level.WARNING, "HB_ERR--> Given connpool is OnDemand. poolName={0}. Can't send to another DC", poolName);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_TO_DC_FAILED_ONDEMAND.getErrorCode(), 1);
            throw new Exception("Does not support onDemand across DC's poolName=" + poolName);
        }
        WCPServerConnPool idbConnPool = connPoolMap.get("idbconnpool");
        if (idbConnPool == null) {
            // The lock is the interned string literal, so every caller in the JVM that reaches
            // this block shares one monitor. Together with the second lookup inside it, this makes
            // sure that only one thread builds the shared inter-DC pool. Other threads that waited
            // on the lock find the pool already present and skip creation.
            synchronized ("idbconnpool") {
                idbConnPool = connPoolMap.get("idbconnpool");
                if (idbConnPool == null) {
                    WCPConnPoolConfig conf = new WCPConnPoolConfig("idbconnpool", DC.getServertype(), "idbserver", "idbserver-main");
                    conf.setContext("intra_dc");
                    conf.setClientAsNIO();
                    conf.setArOpCode(1);
                    conf.setURI(File.separator + "idb");
                    conf.create();
                    // After create(), the pool is read back from connPoolMap under the name given
                    // to the config. The per-IP connection cap of 7 and the round-robin technique
                    // are then applied to that instance. This happens only on the thread that
                    // created it.
                    idbConnPool = connPoolMap.get("idbconnpool");
                    idbConnPool.setMaxConnPerIp(7);
                    idbConnPool.setLBTechnique("rr");
                }
            }

        }

        try {
            String idbEventId = WCPSessionIDGenerator.getIDBEventId();
            // The same event id goes into the inner packet and into the outer IDB header. This
            // lets the two layers be matched up at the far side and in logs.
            packet.addHeader("x-idb-event-id", idbEventId);
            packet.addHeader("x-req-source-ip", WCPConfManager.getServerIp());
            packet.addHeader("x-req-source-context", connPoolMap.get(poolName).getContext());

            Hashtable<String, String> idbHeader = new Hashtable<String, String>();
            idbHeader.put("x-req-source-dc", DC.getDCId());
            idbHeader.put("x-req-source-pn", sourcePool.getPoolName());
            idbHeader.put("x-req-source-cluster", DC.getCluster());
            idbHeader.put("x-req-dest-context", sourcePool.getContext());
            idbHeader.put("x-req-dest-dc", destinationDCId);
            idbHeader.put("x-idb-event-id", idbEventId);
            idbHeader.put("x-idb-event-type", WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()));
            idbHeader.put("x-idb-data-type", "idb-data"); //No I18N
            if (rkey != null) {
                idbHeader.put("rkey", rkey);
            }
            // When no cluster is given, the destination cluster defaults to the cluster of the
            // source pool. The lookup above relies on this being set first.
            if (WCPUtil.isNull(clusterName)) {
                idbHeader.put("x-req-dest-cluster", sourcePool.getClusterName());
            } else {
                idbHeader.put("x-req-dest-cluster", clusterName);
            }

            // The routing value is computed once per destination DC and then reused for every
            // later send to that DC. The dest-cluster server type of the first call is baked in.
            // For source DC "d1", destination "d2" and server type "t", the stored value is
            // "d1@d2@t".
            synchronized (idbPoolMap) {
                if (!idbPoolMap.containsKey(destinationDCId)) {
                    idbPoolMap.put(destinationDCId, DC.getDCId() + "@" + destinationDCId + "@" + WCPUtil.getServerType(idbHeader.get("x-req-dest-cluster")));
                }
                idbHeader.put("idbconnpool", idbPoolMap.get(destinationDCId));
            }

            // The inner packet is serialised whole, with the headers just added to it, and carried
            // as the payload of a type 9 packet. The outer packet holds only the routing headers
            // for the IDB hop, so the inner headers must be added before getCompletePacketData is
            // called.
            WCPPacket idbpacket = WCPPacketizer.getPacketFromData(0, 9, 0, idbHeader, 0, packet.getCompletePacketData());
            return idbConnPool.sendPacket(idbpacket);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendDataToDr]", e); //No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED", "[poolName : " + poolName + "][method : sendPacketToIDB]"); //No I18N
            throw e;
        }
    }

    /**
     * Use this method to notify the requested client without hitting request
     *
     * @param destination destination of the clients to be notified (comma
     * separated string)
     * @param dataType data type of the data to be sent
     * @param data data that has to be sent
     * @throws Exception
     *
     */
    public static void sendCBNotifyData(String destination, int dataType, BBDataStructure data) throws Exception {
        // Delivery to the comma-separated destinations is handled entirely by the session manager.
        WCPSessionManager.sendCBNotifyData(destination, dataType, data);
    }

    /**
     * Use this method to notify the requested client without hitting request
     *
     * @param destination destination of the clients to be notified (comma
     * separated string)
     * @param dataType data type of the data to be sent
     * @param data data that has to be sent
     * @throws Exception
     *
     */
    public static void sendCBNotifyData(String destination, int dataType, String data) throws Exception {
        WCPSessionManager.sendCBNotifyData(destination, dataType, data);
    }

    /**
     * Use this method to notify the requested client without hitting request
     *
     * @param destination destination of the clients to be notified (comma
     * separated string)
     * @param dataType data type of the data to be sent
     * @param data data that has to be sent
     * @param rtcpSid webSession/Sid/wsSid etc Id to be notified
     * @throws Exception
     *
     */
    public static void sendCBNotifyData(String destination, int dataType, String data, String rtcpSid) throws Exception {
        WCPSessionManager.sendCBNotifyData(destination, dataType, data, rtcpSid);
    }

    /**
     * Sends Request to the selected ConnectionPool Using Sid-based security
     *
     * @param poolName Pool Name to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     */
    public static WCPFuture sendRequest(String poolName, WCPRequest req, WCPResponseCBListener listener) throws Exception { //req=WCPRequestObject
        return sendRequest(poolName, null, req, listener);
    }

    /**
     * Sends Request to the selected ConnectionPool to the selected ip Using
     * Sid-based security
     *
     * @param poolName Pool Name to which it has to be sent
     * @param ip IP to which it has to send
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- Unable get byte[] from data
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     *   -- Exception during sending Packet
     */
    public static WCPFuture sendRequest(String poolName, String ip, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        return sendRequest(poolName, ip, req, listener, false);
    }

    /**
     * Sends the Request through the selected ConnectionPool to the DR DC
     *
     * @param poolName Pool Name to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- Unable get byte[] from data
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        return sendRequestToDR(poolName, req, listener, null);
    }

    /**
     * Sends the Request through the selected ConnectionPool to the DR DC
     *
     * @param poolName Pool Name to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @param rkey rkey string that has to be passed for alias
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- Unable get byte[] from data
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req, WCPResponseCBListener listener, String rkey) throws Exception {
        return sendRequestToDR(poolName, req, listener, rkey, null);
    }
   /**
     * Sends the Request through the selected ConnectionPool to the DR DC
     *
     * @param poolName Pool Name to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @param rkey rkey string that has to be passed for alias
     * @param clusterName clusterName
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- Unable get byte[] from data
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req, WCPResponseCBListener listener, String rkey, String clusterName) throws Exception {
        return sendRequest(poolName, null, req, listener, false, DC.getDrDCId(), rkey, clusterName);
    }
    
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.Region region, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        return sendRequest(poolName, null, req, listener, false, region.getRWDC().getDCId(), null, null);
    }
    
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.DC dc, WCPRequest req, WCPResponseCBListener listener) throws Exception {
         return sendRequest(poolName, null, req, listener, false, dc.getDCId(), null, null);
    }
    
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.Region region, WCPRequest req, WCPResponseCBListener listener, String rkey, String cluster) throws Exception {
        return sendRequest(poolName, null, req, listener, false, region.getRWDC().getDCId(), rkey, cluster );
    }
    
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.DC dc, WCPRequest req, WCPResponseCBListener listener, String rkey, String cluster) throws Exception {
         return sendRequest(poolName, null, req, listener, false, dc.getDCId(), rkey, cluster);
    }

    protected static WCPFuture sendRequest(String poolName, String ip, WCPRequest req, WCPResponseCBListener listener, boolean isFrwdRequest) throws Exception {
        return sendRequest(poolName, ip, req, listener, isFrwdRequest, null, null, null);
    }

    /**
     * Common request path. A non-null dcName routes the request to that DC, and isFrwdRequest
     * marks a forwarded request. Any failure is logged, counted and rethrown.
     */
    protected static WCPFuture sendRequest(String poolName, String ip, WCPRequest req, WCPResponseCBListener listener, boolean isFrwdRequest, String dcName, String rkey, String clusterName) throws Exception {
        if (!isInitialized) {
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (req == null) {
            throw new Exception("Invalid WCPRequest"); //No I18N
        }
        // The missing-pool check is done before the try block so that it is counted as
        // CONNECTION_POOL_NOT_INITIALIZED, not as SEND_REQUEST_FAILED.
        if (connPoolMap.get(poolName) == null) {
            
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : " + poolName + "]");//No I18N
            throw new Exception("WCPConnPool Not Initialized"); //No I18N
        }
        WCPFuture future = null;
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }

            if (ip != null) {
                future = connPool.sendRequest(req, listener, ip, isFrwdRequest, dcName, rkey, clusterName);
            } else {
                future = connPool.sendRequest(req, listener, isFrwdRequest, dcName, rkey, clusterName);
            }
            return future;
        } catch (Exception ex) {
            logger.log(Level.INFO, "[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});//No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED", "[poolName : " + poolName + "][IP : "+ ip + "]");//No I18N
            throw ex;
        }
    }
    
    
     //WDS    
    /**
    * Sends Request to the selected ConnectionPool Using Sid-based security
    *
    * @param poolName Pool Name to which it has to be sent
    * @param req WCPRequestV2 object that has to be sent
    * @param listener WCPResponseCBListener object override the
    * processResponse(Data) for receiving response
    * @return WCPFutureV2 object
    * @throws Exception 
    *       -- WCP not initialized
    *       -- Invalid WCPRequest
    *       -- WCPConnPool Not Initialized
    */
   public static WCPFutureV2 sendRequest(String poolName, WCPRequestV2 req, WCPResponseCBListener listener) throws Exception { //req=WCPRequestObject
       // The V2 overloads pass the local cluster as clusterName, where the V1 overloads pass null.
       return sendRequest(poolName, null, req, listener,false,null,null,DC.getCluster());
   }

   /**
    * Sends Request to the selected ConnectionPool to the selected ip Using
    * Sid-based security
    *
    * @param poolName Pool Name to which it has to be sent
    * @param ip IP to which it has to send
    * @param req WCPRequestV2 object that has to be sent
    * @param listener WCPResponseCBListener object override the
    * processResponse(BBDataStructure) for receiving response
    * @return WCPFutureV2 object
    * @throws Exception 
    *       -- WCP not initialized
    *       -- Invalid WCPRequest
    *       -- WCPConnPool Not Initialized
    *       -- Unable get byte[] from data
    *       -- IP Not available in seedsMap
    *       -- Failed to create Packet
    *       -- Exception during sending Packet
    */
   public static WCPFutureV2 sendRequest(String poolName, String ip, WCPRequestV2 req, WCPResponseCBListener listener) throws Exception {
       return sendRequest(poolName, ip, req, listener,false,null,null,DC.getCluster());
   }

   protected static WCPFutureV2 sendRequest(String poolName, String ip, WCPRequestV2 req, WCPResponseCBListener listener, boolean isFrwdRequest, String dcName, String rkey, String clusterName) throws Exception {
       if (!isInitialized) {
           throw new Exception("WCP not Initialized"); //No I18N
       }
       if (req == null) {
           throw new Exception("Invalid WCPRequest"); //No I18N
       }
       if (connPoolMap.get(poolName) == null) {

           StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(), 1);
           WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : " + poolName + "]");//No I18N
           throw new Exception("WCPConnPool Not Initialized"); //No I18N
       }
       WCPFutureV2 future = null;
       try {
           WCPServerConnPool connPool = connPoolMap.get(poolName);
           if (connPool == null) {
               throw new Exception("WCPConnPool Not Initialized"); //No I18N
           }

           if (ip != null) {
               future = connPool.sendRequest(req, listener, ip, isFrwdRequest, dcName, rkey, clusterName);
           } else {
               future = connPool.sendRequest(req, listener, isFrwdRequest, dcName, rkey, clusterName);
           }
           return future;
       } catch (Exception ex) {
           logger.log(Level.INFO, "[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});//No I18N
           WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex);//No I18N
           StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(), 1);
           WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED", "[poolName : " + poolName + "][IP : "+ ip + "]");//No I18N
           throw ex;
       }
   }

    /**
     * Sends Request to the rb server to the selected apiName,prd
     *
     * @param apiName apiName of request to redirect
     * @param prd prd of request to redirect
     * @param wcpRequest WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create session from Apiname & prd
     *   -- error while sending request
     */
    public static WCPFuture sendCBRequest(String apiName, String prd, WCPRequest wcpRequest, WCPResponseCBListener listener) throws Exception {
        return sendCBRequest(apiName, prd, null, null, null, wcpRequest, listener);
    }

    /**
     * Sends Request to the webclient server to the selected setup,ip
     *
     * @param apiName apiName of request to redirect
     * @param prd prd of request to redirect
     * @param setup setup selected for redirection
     * @param ip ip of the web client server
     * @param poolName connection pool name
     * @param wcpRequest WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized (Sid)
     *   -- IP Not available in seedsMap
     *   -- Failed to create session from Apiname & prd
     *   -- error while sending request
     */
    public static WCPFuture sendCBRequest(String apiName, String prd, String setup, String ip, String poolName, WCPRequest wcpRequest, WCPResponseCBListener listener) throws Exception {
        // Redirection through the session manager picks the target from apiName and prd when
        // setup, IP and pool are null.
        return WCPSessionManager.sendCBRequest(apiName, prd, setup, ip, poolName, wcpRequest, listener);
    }

    /**
     * Sends Request to the selected Connection Pool
     *
     * @param source Pool name to which it has to be forwarded
     * @param wcpRequest WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create session from Apiname & prd
     *   -- error while sending request
     */
    @Deprecated
    public static WCPFuture sendCBRequest(String source, WCPRequest wcpRequest, WCPResponseCBListener listener) throws Exception {
        return sendCBRequest(source, null, null, wcpRequest, listener);
    }

    /**
     * Sends Request to the selected ConnectionPool to the selected ip
     *
     * @param source Pool name to which it has to be forwarded
     * @param ip IP to which it has to forward
     * @param poolName connection pool name
     * @param wcpRequest WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized (Sid)
     *   -- IP Not available in seedsMap
     *   -- Failed to create session from Apiname & prd
     *   -- error while sending request
     */
    @Deprecated
    public static WCPFuture sendCBRequest(String source, String ip, String poolName, WCPRequest wcpRequest, WCPResponseCBListener listener) throws Exception {
        return sendCBRequest(source, null, ip, poolName, wcpRequest, listener);
    }

    /**
     * Sends Request to the selected ConnectionPool each with its ip in each
     * connections
     *
     * @param source Pool name to which it has to be forwarded
     * @param setup setup selected for redirection
     * @param ip IP to which it has to send
     * @param poolName connection pool name
     * @param wcpRequest WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @return WCPFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized (Sid)
     *   -- IP Not available in seedsMap
     *   -- Failed to create session from Apiname & prd
     *   -- error while sending request
     */
    @Deprecated
    public static WCPFuture sendCBRequest(String source, String setup, String ip, String poolName, WCPRequest wcpRequest, WCPResponseCBListener listener) throws Exception {
        return WCPSessionManager.sendCBRequest(source, setup, ip, poolName, wcpRequest, listener);
    }

    /**
     * Forwards the Request to the selected ConnectionPool to the selected ip
     * with frwdinfo in corresponding WCPPacket
     *
     * @param poolName Pool Name to which it has to be sent
     * @param ip IP to which it has to send
     * @param req WCPRequest object that has to be sent
     * @param res WCPResponse object to send back WCPPacket in response
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static void forwardRequest(String poolName, String ip, WCPRequest req, WCPResponse res) throws Exception {
        // The reply to the forwarded request is written back through res by ForwardCBListener.
        sendRequest(poolName, ip, req, new ForwardCBListener(res), true);
    }
    
       /**
     * Forwards the Packet to the selected ConnectionPool to the selected ip
     * with frwdinfo in corresponding WCPPacket
     *
     * @param poolName Pool Name to which it has to be sent
     * @param ip IP to which it has to send
     * @param packet WCPPacket object that has to be sent
     * @param res WCPResponse object to send back WCPPacket in response
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPFuture forwardRequest(String poolName, String ip, WCPPacket packet, WCPResponse res) throws Exception {
        if (!isInitialized) {
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (connPoolMap.get(poolName) == null) {
            
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : " + poolName + "]");//No I18N
            throw new Exception("WCPConnPool Not Initialized"); //No I18N
        }
        WCPFuture future = null;
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            // The packet is forwarded as given. Its reply goes back through res.
            future = connPool.forwardRequest(packet, ip, new ForwardCBListener(res));
            return future;
        } catch (Exception ex) {
            logger.log(Level.INFO, "[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});//No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED", "[poolName : " + poolName + "][IP : "+ ip + "]");//No I18N
            throw ex;
        }
    }
    
    public static WCPFutureV2 forwardRequest(String poolName, String ip, WCPPacketV2 packet, WCPResponseV2 res) throws Exception {
        if (!isInitialized) {
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (connPoolMap.get(poolName) == null) {
            
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : " + poolName + "]");//No I18N
            throw new Exception("WCPConnPool Not Initialized"); //No I18N
        }
        WCPFutureV2 future = null;
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            future = connPool.forwardRequest(packet, ip, new ForwardCBListener(res));
            return future;
        } catch (Exception ex) {
            logger.log(Level.INFO, "[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});//No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]", ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED", "[poolName : " + poolName + "][IP : "+ ip + "]");//No I18N
            throw ex;
        }
    }
    
    /**
     * Forwards the Request to the selected ConnectionPool to the selected ip
     * with frwdinfo in corresponding WCPPacket
     *
     * @param poolName Pool Name to which it has to be sent
     * @param ip IP to which it has to send
     * @param req WCPRequest object that has to be sent
     * @param listener WCPResponseCBListener object override the
     * processResponse(Data) for receiving response
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static void forwardRequest(String poolName, String ip, WCPRequest req, WCPResponseCBListener listener) throws Exception {
        sendRequest(poolName, ip, req, listener, true);
    }

    /**
     * Broadcasts Requests to all ips of a single Connection Pool
     *
     * @param poolName Pool Name to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPBroadCstCBListnr object override the
     * processResponse(Data) for receiving response
     * @return WCPBroadcastFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPBroadcastFuture sendBroadCastRequest(String poolName, WCPRequest req, WCPBrdCstCBListnr listener) throws Exception {
        return sendBroadCastRequest(poolName, null, req, listener);
    }

    /**
     * Broadcasts Requests to the selected DC list using a single Connection
     * Pool
     *
     * @param poolName Pool Name to which it has to be sent
     * @param dcNameList Set of DCs to which it has to be sent
     * @param req WCPRequest object that has to be sent
     * @param listener WCPBroadCstCBListnr object override the
     * processResponse(Data) for receiving response
     * @return WCPBroadcastFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- Invalid DC list
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPBroadcastFuture sendBroadCastRequestToDCs(String poolName, Set<WMSDC.DC> dcNameList, WCPRequest req, WCPBrdCstCBListnr listener) throws Exception {
        if (!isInitialized) {
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (req == null) {
            throw new Exception("Invalid WCPRequest"); //No I18N
        }
        // An empty set is not rejected here. Only null is.
        if (dcNameList == null) {
            throw new Exception("Empty DC List"); //No I18N
        }
        if (connPoolMap.get(poolName) == null) {
            throw new Exception("WCPConnPool Not Initialized"); //No I18N
        }
        WCPBroadcastFuture bcFuture = null;
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            // DCs are reduced to their ids, and duplicates collapse into one entry.
            Set<String> dcListAsString = new HashSet<String>();
            for (WMSDC.DC dc : dcNameList) {
                dcListAsString.add(dc.getDCId());
            }
            bcFuture = connPool.sendBroadCastRequestToDcs(req, listener, dcListAsString);
            return bcFuture;
        } catch (Exception ex) {
            logger.log(Level.INFO, "[Exception - WCPDispatcher][sendBroadCastRequestToDCs] poolName={0} dcNameList={1} errorMsg={2}", new Object[]{poolName, dcNameList, ex.getMessage()});//No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendBroadCastRequestToDCs][" + poolName + "][" + dcNameList + "][" + ex.getMessage() + "]", ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_BROADCAST_REQUEST_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_BROADCAST_REQUEST_FAILED", "[poolName : " + poolName + "][ipList : "+ dcNameList + "]");//No I18N
            throw ex;
        }
    }

    /**
     * Broadcasts Requests to the selected ip list using a single Connection
     * Pool
     *
     * @param poolName Pool Name to which it has to be sent
     * @param ipList List of IPs to which it has to be sent.if it's null, send
     * to all ips in pool
     * @param req WCPRequest object that has to be sent
     * @param listener WCPBroadCstCBListnr object override the
     * processResponse(Data) for receiving response
     * @return WCPBroadcastFuture object
     * @throws Exception 
     *   -- WCP not initialized
     *   -- Invalid WCPRequest
     *   -- WCPConnPool Not Initialized
     *   -- IP Not available in seedsMap
     *   -- Failed to create Packet
     */
    public static WCPBroadcastFuture sendBroadCastRequest(String poolName, Set<String> ipList, WCPRequest req, WCPBrdCstCBListnr listener) throws Exception {
        if (!isInitialized) {
            throw new Exception("WCP not Initialized"); //No I18N
        }
        if (req == null) {
            throw new Exception("Invalid WCPRequest"); //No I18N
        }
        if (connPoolMap.get(poolName) == null) {
            throw new Exception("WCPConnPool Not Initialized"); //No I18N
        }
        WCPBroadcastFuture bcFuture = null;
        try {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if (connPool == null) {
                throw new Exception("WCPConnPool Not Initialized"); //No I18N
            }
            // A null IP list means every IP in the pool.
            if (ipList != null) {
                bcFuture = connPool.sendBroadCastRequest(req, listener, ipList);
            } else {
                bcFuture = connPool.sendBroadCastRequest(req, listener, null);
            }
            return bcFuture;
        } catch (Exception ex) {
            logger.log(Level.INFO, "[Exception - WCPDispatcher][sendBroadCastRequest] poolName={0} ipList={1} errorMsg={2}", new Object[]{poolName, ipList, ex.getMessage()});//No I18N
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendBroadCastRequest][" + poolName + "][" + ipList + "][" + ex.getMessage() + "]", ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_BROADCAST_REQUEST_FAILED.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("SEND_BROADCAST_REQUEST_FAILED", "[poolName : " + poolName + "][ipList : "+ ipList + "]");//No I18N
            throw ex;
        }
    }

    /**
     * Returns the seeds of a cluster as an IP-to-position map. A null cluster gives an empty map.
     * Null is returned when the lookup failed or threw, and callers treat null as an error and an
     * empty map as "no seeds".
     */
    private static BIDirectionalMap<String, String> getSeedsMap(String clusterName, boolean isSelfConnEnabled) {
        
        if(clusterName == null){
            return new BIDirectionalMap<String, String>();
        }
        
        try {
            BIDirectionalMap<String, String> ipPositionSeedsMap = new BIDirectionalMap<String, String>();
            Hashtable<String, String> positionIpMap = null;
            int tryCount = 0;
            while (tryCount < 3) {
                try {
                    // Only an exception triggers a retry, for at most 3 attempts in all. A null
                    // map for the cluster is a valid answer and returns an empty map at once,
                    // without retrying.
                    positionIpMap = DC.getIpsOfAClusterWithPosition(clusterName, false, isSelfConnEnabled).get(clusterName);
                    if (positionIpMap == null) {
                        return ipPositionSeedsMap;
                    }
                    break;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while getting seeds. clusterName=" + clusterName + " retryCount=" + tryCount, e);
                    tryCount++;
                }
            }
            // positionIpMap is still null only when all 3 attempts threw. Null is returned so
            // callers can tell a failed lookup apart from a cluster that has no members (an empty
            // map).
            if (positionIpMap == null) {
                logger.log(Level.INFO, "HB_ERR--> SeedsMap Empty for cluster={0}", clusterName);
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEEDS_EMPTY.getErrorCode(), 1);
                WCPStats.addWCPErrorStats("SEEDS_EMPTY", "[clusterName : " + clusterName + "]");//No I18N
                return null;
            }

            // The DC lookup is keyed by position. The seeds map is built the other way round, IP
            // to position. For example {"1":"A","2":"B"} becomes A->1 and B->2.
            for (String position : positionIpMap.keySet()) {
                ipPositionSeedsMap.put(positionIpMap.get(position), position);
            }
            return ipPositionSeedsMap;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[Exception][WCPDispatcher - getSeedsMap] cluster=" + clusterName, ex);//No I18N
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.GETTING_SEEDS_MAP.getErrorCode(), 1);
            WCPStats.addWCPErrorStats("EXCEPTION_IN_SEEDS_MAP", "[clusterName : " + clusterName + "]");//No I18N
        }

        return null;

    }

    /**
     * To enable On Demand connection for an existing Connection Pool.
     *
     * @param poolName takes pool name
     * @return true if the set is successful
     */
    public static boolean enableOnDemandConnection(String poolName) {
        // Returns false for a null or unknown pool name, without changing anything.
        if (poolName != null && connPoolMap.get(poolName) != null) {
            connPoolMap.get(poolName).setOnDemand(true);
            return true;
        }
        return false;
    }

    /**
     * Use to set the status of debug logs of every request's
     * responsetime,bytes written,bytes read,received time, processing time
     *
     * @param status
     */
    public static void setDebugLogStatus(boolean status) {
        WCPConfManager.setDebugLogStatus(status);
    }

    /**
     * To set Max Acceptable WCP Data Size i.e packet size
     *
     * @param size size to be set // In Bytes
     */
    public static void setWcpMaxAcceptableDataSize(long size) {
        WCPConfManager.setWcpMaxAcceptableDataSize(size);
    }

    /**
     * Collects queue stats for every pool, keyed by pool name.
     */
    public static Hashtable<String, Hashtable<String, Hashtable<String, String>>> getWCPQStats() {
        Hashtable<String, Hashtable<String, Hashtable<String, String>>> connPoolStats = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
        Iterator<String> itr = connPoolMap.keySet().iterator();
        while (itr.hasNext()) {
            String poolName = itr.next();
            connPoolStats.put(poolName, connPoolMap.get(poolName).getWCPQStats());
        }
        return connPoolStats;
    }

    public static Hashtable<String, Hashtable<String, String>> getWCPQStats(String poolName) {
        // Returns null for an unknown pool.
        if (connPoolMap.get(poolName) != null) {
            return connPoolMap.get(poolName).getWCPQStats();
        } else {
            return null;
        }
    }

    public static Hashtable<String, String> getWCPQStats(String poolName, String ip) {
        if (connPoolMap.get(poolName) != null) {
            return connPoolMap.get(poolName).getWCPQStats(ip);
        } else {
            return null;
        }
    }

    /**
     * The id has the form pool@requestId@expiry, with the expiry in epoch milliseconds. For
     * "p@r7@5000", the expiry 5000 is long past, so the request is expired. An id that cannot be
     * split or parsed is also treated as expired.
     */
    public static boolean isWCPReqExpired(String id) { //id=poolid@actualid@timeout
        try {
            String[] splt = id.split("@"); //No I18N
            long expTime = Long.parseLong(splt[2]);
            if (System.currentTimeMillis() > expTime) {
                return true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - isWCPReqExpired][" + id + "]", e);
            return true;
        }
        return false;
    }

    public static boolean invalidateWCPRequest(ArrayList<Object> list) {
        try {
            Iterator<Object> itr = list.iterator();
            while (itr.hasNext()) {
                String id = (String) itr.next();
                String[] splt = id.split("@"); //No I18N
                long expTime = Long.parseLong(splt[2]);
                if (System.currentTimeMillis() > expTime) {
                    // Expired ids are invalidated in their own pool, using the V2 path when that
                    // pool is WDS-enabled. An id whose pool is gone is only dropped from the
                    // tracker.
                    WCPConnPool connPool = connPoolMap.get(splt[0]);
                    if (connPool != null) {
                        if(connPool.isWDSEnabled()){
                            connPool.invalidateWCPRequestV2(splt[1]);
                        }else{
                            connPool.invalidateWCPRequest(splt[1]);
                        }
                    }
                    WCPReqTimeOutListener.TRACKER.remove(expTime, id); //Removing from the Tracker
                } else {
                    //Its Added Back To Current SLot
                    WCPReqTimeOutListener.TRACKER.touch(expTime, id);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "NSERR--> Error while invalidating WCPRequest. " + list, ex);
        }
        return true;
    }

    /**
     * An id is valid only when it has not expired, its pool still exists and the pool still knows
     * the request. A malformed id is reported as invalid, not thrown.
     */
    public static boolean isValidRequest(String id) { //id=poolid@actualid@timeout
        try {
            String[] splt = id.split("@"); //No I18N
            long expTime = Long.parseLong(splt[2]);
            if (System.currentTimeMillis() > expTime || connPoolMap.get(splt[0]) == null) {
                return false;
            } else {
                return connPoolMap.get(splt[0]).isValidRequest(splt[1]);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - isValidRequest][" + id + "]", e);
            return false;
        }
    }

    /**
     * Checks whether WCPDispatcher is initialized or not
     *
     * @return true if WCPDispatcher has been initialized
     */
    public static boolean isInitialised() { //No I18N
        return isInitialized;
    }

    /**
     * Pause DataStream for specified URI
     *
     * @return Number of sessions paused
     */
    public static int pauseDataStream() throws Exception {
        // The default URI is "srv", the same one abortAR resumes.
        return pauseDataStream("srv"); //No I18N
    }

    /**
     * Pause DataStream for specified URI
     *
     * @param uri uri
     * @return Number of sessions paused
     */
    public static int pauseDataStream(String uri) throws Exception {
        return WCPSessionManager.pauseDataStream(uri);
    }

    /**
     * Resume DataStream for specified URI
     *
     * @return Number of sessions resumed
     */
    public static int resumeDataStream() throws Exception {
        return resumeDataStream("srv"); //No I18N
    }

    /**
     * Resume DataStream for specified URI
     *
     * @param uri uri
     * @return Number of sessions resumed
     */
    public static int resumeDataStream(String uri) throws Exception {
        return WCPSessionManager.resumeDataStream(uri);
    }

    /**
     * Abort Application Releases
     *
     * @return Number of sessions resumed
     */
    public static int abortAR() throws Exception {
        // Aborting an AR resumes the "srv" stream first and then reopens all pool queues. The
        // count returned is the number of sessions resumed.
        int resumedSessionsCount = WCPSessionManager.resumeDataStream("srv"); //No I18N
        reopenClientConnections();
        return resumedSessionsCount;
    }
    
    //HeartBeat
    public static boolean drain(long retryDuration, int retryInterval, TimeUnit timeUnit) {
        int size=0, pendingResponseSize = 0;
        long retryCount = 0;
        // retryDuration and retryInterval are compared as plain numbers in the same unit, and
        // timeUnit is used only for sleeping. With duration 10 and interval 2 there are at most 5
        // rounds, and the loop stops once retryCount reaches 5.
        while (retryCount * retryInterval < retryDuration) {
            size = 0;
            pendingResponseSize = 0;
            for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
                WCPServerConnPool connPool = entry.getValue();
                // Pending responses are summed over every pool but only logged. Only the queue
                // sizes of AR-enabled pools decide whether draining is finished.
                pendingResponseSize += connPool.getPendingResponses();
                if (!connPool.isAREnabled()) {
                    continue;
                }
                size += connPool.getTotalQueueSize();
            }
            if (size == 0) {
                logger.log(Level.INFO, "HB--> DRAIN completed. All queues are empty.");
                if (pendingResponseSize > 0) {
                    logger.log(Level.INFO, "HB--> DRAIN completed. totalQsize={0} completed. pendingResponses={1} retryCount={2} in TotalDuration={3}ms", new Object[]{size, pendingResponseSize, retryCount, retryDuration});
                }
                return true;
            }
            try {
                logger.log(Level.INFO, "HB--> DRAIN totalQsize={0} completed. pendingResponses={1} retryCount={2} in TotalDuration={3}ms", new Object[]{size, pendingResponseSize, retryCount, retryDuration});
                // retryCount is raised before sleeping, so a round whose sleep is interrupted
                // still counts towards the duration.
                retryCount++;
                timeUnit.sleep(retryInterval);
            } catch (InterruptedException ex) {
                logger.log(Level.FINE, "InterruptedException", ex);
            }
        }
        if (pendingResponseSize == 0) {
            logger.log(Level.INFO, "HB--> Success. No Pending Responses.");
        }
        size = 0;
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            WCPServerConnPool connPool = entry.getValue();
            if (!connPool.isAREnabled()) {
                continue;
            }
            int currPoolSize = connPool.getTotalQueueSize();
            if (currPoolSize > 0) {
                logger.log(Level.INFO, "HB--> DRAIN FAILED poolName={0} bqsize={1} isOnDemand={2}", new Object[]{entry.getKey(), currPoolSize, connPool.isOnDemand()});
                // In the final tally, leftover data in on-demand pools is logged but does not
                // count as a failure. The result depends only on AR-enabled pools that are not
                // on-demand.
                if (!connPool.isOnDemand()) {
                    size += currPoolSize;
                }
            }
            int pendingResponses = connPool.getPendingResponses();
            if (pendingResponses > 0) {
                logger.log(Level.INFO, "HB--> DRAIN pendingResponses found. poolName={0} pendingResponsesCount={1} isOnDemand={2}", new Object[]{entry.getKey(), pendingResponses, connPool.isOnDemand()});
            }
        }
        if (size == 0) {
            return true; //Queues of all AR enabled, non OnDemand pools are empty
        }
        return false;
    }

    public static int drainAndClose(long retryDuration, int retryInterval, TimeUnit timeUnit) {
        return drainAndClose(retryDuration, retryInterval, false, timeUnit);
    }

    /**
     * Runs drain and then counts the AR-enabled pools. With proceedOnFailure, a failed drain is
     * reported as -1 instead of the count.
     */
    public static int drainAndClose(long retryDuration, int retryInterval, boolean proceedOnFailure, TimeUnit timeUnit){
        int count = 0;
        boolean isDrained = drain(retryDuration, retryInterval, timeUnit);
        logger.log(Level.INFO, "HB--> DRAIN isDrained = {0} proceedOnFailure={1}", new Object[]{isDrained, proceedOnFailure});
        for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            WCPServerConnPool connPool = entry.getValue();
            if (!connPool.isAREnabled()) {
                continue;
            }
            count++;
            logger.log(Level.INFO, "HB--> AR Enabled ConnectionPool BQ, while AR. poolName = {0}", entry.getKey());
        }
        // -1 is returned only when proceedOnFailure is set and the drain failed. Otherwise the
        // count of AR-enabled pools is returned whether or not the drain succeeded.
        if (proceedOnFailure) {
            if (!isDrained) {
                logger.log(Level.INFO, "HB--> DRAIN Failed. ProceedOnFailure. drainedPools={0}", count);
                return -1;
            }
        }
        return count;
    }

    public static int getConnectionPoolCount() {
        return connPoolMap.size();
    }

    public static int getARConnectionPoolCount() {
        int count = 0;
        for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            WCPServerConnPool connPool = entry.getValue();
            if (!connPool.isAREnabled()) {
                continue;
            }
            count++;
        }
        return count;
    }

    //HeartBeat
    public static boolean reopenClientConnections() {
        for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            logger.log(Level.INFO, "HB--> reopen BQ. poolName = {0}", entry.getKey());
            WCPServerConnPool connPool = entry.getValue();
            // Queues are reopened on every pool, not only on AR-enabled ones.
            connPool.openQueue();
        }
        return true;
    }

    public static LinkedHashMap<String, Object> getStatus() {
        LinkedHashMap<String, Object> wcpServerConnPoolStatus = new LinkedHashMap<String, Object>();
        wcpServerConnPoolStatus.put("Servers", WCPSessionManager.getStatus());
        for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            wcpServerConnPoolStatus.put(entry.getKey(), entry.getValue().getStatus());
        }
        // "_order" lists the keys in insertion order, "Servers" first. It is built before being
        // inserted, so it does not list itself.
        wcpServerConnPoolStatus.put("_order", new ArrayList<String>(wcpServerConnPoolStatus.keySet()));

        return wcpServerConnPoolStatus;
    }

    public static LinkedHashMap<String, Object> getDetailedStatus() {
        LinkedHashMap<String, Object> wcpServerConnPoolStatus = new LinkedHashMap<String, Object>();
        wcpServerConnPoolStatus.put("Servers", WCPSessionManager.getDetailedStatus());
        for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
            wcpServerConnPoolStatus.put(entry.getKey(), entry.getValue().getDetailedStatus());
        }
        wcpServerConnPoolStatus.put("_order", new ArrayList<String>(wcpServerConnPoolStatus.keySet()));
        return wcpServerConnPoolStatus;
    }

    public static LinkedHashMap<String, Object> getDetailedStatus(String poolName) {
        if (!connPoolMap.containsKey(poolName)) {
            LinkedHashMap<String, Object> errorStatus = new LinkedHashMap<String, Object>();
            errorStatus.put("Error", "Invalid Connection Pool Name"); //No I18N
            return (errorStatus);
        }
        return connPoolMap.get(poolName).getDetailedStatus();
    }

    static LinkedHashMap<String, Object> getInfo() {
        LinkedHashMap<String, Object> wcpStatusMap = new LinkedHashMap<String, Object>();
        // initTime is read only when the dispatcher is initialized, because it stays -1 until
        // then.
        if (isInitialized) {
            wcpStatusMap.put("WCP Status", "Enabled");
            wcpStatusMap.put("Initialised Time", WMSUtil.HumanReadable.getTime(initTime));
            wcpStatusMap.put("WCP running time", WMSUtil.HumanReadable.getDuration(System.currentTimeMillis() - initTime));
            wcpStatusMap.put("Connection Pools Created", connPoolMap.size());
            wcpStatusMap.put("Connection Pool List", connPoolMap.keySet());
            wcpStatusMap.put("Servers count", WCPSessionManager.getStatus());
            for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
                wcpStatusMap.put(entry.getKey(), entry.getValue().getStatus());
                /* Information For The Connection Pool */
            }
            wcpStatusMap.put("_order", new ArrayList<String>(wcpStatusMap.keySet()));

        } else {
            wcpStatusMap.put("WCP Status", "Not initialised");
        }
        return wcpStatusMap;
    }

    public static boolean isValidPool(String poolName) {
        return connPoolMap.containsKey(poolName);
    }

    /**
     * Blocks parameter IP from sending/receiving packets from servers under
     * this Connection Pool.
     *
     * @param poolName name of the Connection pool
     * @param ip ip to be blocked
     * @return true if IP is blocked from receiving and sending packets.
     */
    public static boolean blockIP(String poolName, String ip) {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.blockIP(ip);
    }

    /**
     * Unblocks the ip from a Connection pool which is blocked from receiving
     * and sending packets
     *
     * @param poolName name of Connection pool
     * @param ip IP to be unblocked
     * @return Removal message.
     */
    public static String unblockIP(String poolName, String ip) {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.unblockIP(ip);
    }

    /**
     * Checks if parameter poolName has any blocked IPs or not
     *
     * @param poolName name of Connection pool
     * @return hashtable containing blocked ips and their connected time and
     * blocked time.
     */
    public static Hashtable<String, Object> getBlockedIPs(String poolName) {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.getBlockedIPs();
    }

    /**
     * Get blocked ips of all Connection Pools created.
     *
     * @return hashtable containing all pool names and its blocked ips
     */
    public static Hashtable<String, Object> getBlockedIPs() {
        Hashtable<String, Object> blockedPools = new Hashtable<String, Object>();
        if (connPoolMap != null && connPoolMap.size() > 0) {
            for (String poolName : connPoolMap.keySet()) {
                Hashtable<String, Object> blockedMap = getBlockedIPs(poolName);
                // Pools with no blocked IPs are left out. When no pool exists, the result holds a
                // single "Error" entry.
                if (blockedMap.size() > 0) {
                    blockedPools.put(poolName, blockedMap);
                }
            }
        } else {
            blockedPools.put("Error", "No WCP connection pools");
        }
        return blockedPools;
    }

    /**
     * Registers the stats key definitions used by this component. It runs on every initialize
     * call.
     */
    private static void initInfluxStatsConf() {
        Hashtable<String, String> statsDefs = new Hashtable<>();
        statsDefs.put("wcp_clientdata", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdata\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\",\"communication\"],[],[\"count\",\"size\"]]");
        statsDefs.put("wcp_clientconn", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientconn\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"connstatus\",\"reason\"],[],[\"connecttime\",\"onconnect\",\"onclose\",\"connlife\"]]");//No I18N
        statsDefs.put("wcp_clientdatasize_range", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdatasize_range\",false,true,0,,,,,3],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"status\"],[],[\"data_size\"]]");//No I18N
        statsDefs.put("wcp_clientlivestats", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientlivestats\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"connections\",\"optimalconn\",\"bqrate\",\"bqsize\",\"notify_handler_qsize\",\"response_handler_qsize\",\"idb_notifier_qsize\",\"cb_response_handler_qsize\",\"meta_queue_size\",\"pending_responses\"]]");//No I18N
        statsDefs.put("wcp_clientrtt", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\"],[],[\"rtt\",\"count\"]]");//No I18N
        statsDefs.put("wcp_clientrtt_range", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt_range\",false,true,10,,,,,2],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\"],[],[\"rtt\"]]");//No I18N
        statsDefs.put("wcp_serverrtt_range", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverrtt_range\",false,true,1000,,,,,2],[\"servertype\",\"remote_servertype\",\"context\",\"remoteip\",\"packet_type\"],[],[\"rtt\"]]");//No I18N
        statsDefs.put("wcp_serverdata", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverdata\",false],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"context\",\"remoteip\",\"packet_type\",\"communication\"],[],[\"count\",\"bqtime\",\"nettime\",\"totaltime\",\"size\"]]");//No I18N
        statsDefs.put("wcp_server_api_data", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_server_api_data\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"api_name\",\"context\",\"packet_type\",\"communication\"],[\"remoteip\"],[\"count\",\"bqtime\",\"nettime\",\"totaltime\",\"size\"]]");//No I18N
        statsDefs.put("wcp_reconnect", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_reconnect\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"recconnect_count\"]]");
        statsDefs.put("wcp_force_close", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_force_close\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"close\"]]");//No I18N
        statsDefs.put("wcp_listnr_process_time", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_listnr_time\",false],[\"listener_action\",\"servertype\",\"cluster_name\",\"remoteip\",\"context\"],[],[\"process_time\",\"count\"]]");//No I18N
        statsDefs.put("wcp_bqsize", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_bqsize\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"bqsize\"]]");
        statsDefs.put("wcp_frwd_misuse", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_frwd_misuse\",false],[\"servertype\"],[],[\"misuse_cnt\"]]");//No I18N
        statsDefs.put("wcp_srv_hits", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_srv_hits\",false],[\"servertype\",\"remote_servertype\",\"remoteip\",\"servlet\",\"module\",\"submodule\",\"status\"],[],[\"count\",\"processtime\"]]");//No I18N
        statsDefs.put("wcp_api_hits", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_api_hits\",false],[\"servertype\",\"prd\",\"servlet\",\"module\",\"submodule\",\"status\"],[\"remoteip\"],[\"count\",\"processtime\"]]");//No I18N
        statsDefs.put("wcp_req_timeout", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_req_timeout\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"cluster_name\",\"remote_cluster_name\",\"remoteip\",\"servlet\",\"is_forward_req\",\"cause\"],[],[\"count\"]]");//No I18N
        statsDefs.put("wcp_clientrtt_size", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt_size\",false],[\"poolname\",\"uri\",\"servertype\",\"remote_servertype\",\"remote_clustername\",\"remoteip\",\"packet_type\"],[],[\"size\",\"in\",\"out\"]]");//No I18N
        statsDefs.put("wcp_serverrtt_size", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverrtt_size\",false],[\"context\",\"uri\",\"servertype\",\"remote_servertype\",\"remote_clustername\",\"remoteip\",\"packet_type\"],[],[\"size\",\"in\",\"out\"]]");//No I18N
        statsDefs.put("wcp_cv_mismatch", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_cv_mismatch\",false],[\"cluster_name\"],[\"old_cv\",\"new_cv\"],[\"count\"]]");//No I18N
        statsDefs.put("wcpapirebalancer", "[[\"metric\",\"metric_wcp\",\"\",\"autorebalancer\",\"false\"],[\"cluster\",\"redirectip\",\"apiname\",\"prd\",\"remoteip\",\"status\"],[],[\"sidCount\"]]"); // No I18N
        statsDefs.put("wcp_controlpacket_err", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_controlpacket_err\",false],[\"poolname\"],[\"old_cv\",\"new_cv\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_randomsid_res", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_randomsid_res\",false],[\"uri\"],[\"reqsource\",\"sid\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_filter_fail", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_filter_fail\",false],[\"packet_type\",\"filter_type\",\"servlet_or_context\"],[\"remoteip\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_servlet_notfound", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_servlet_notfound\",false],[\"remote_servertype\",\"servlet\",\"uri\"],[\"remoteip\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_accesslogger", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_accesslogger\",false],[\"cluster_name\",\"servlet\",\"uri\"],[\"remoteip\"],[\"qsize\",\"log_time\",\"count\"]]");//No I18N
        statsDefs.put("wcp_request_time", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_request_time\",false],[\"servertype\",\"cluster_name\",\"poolname\",\"destip\",\"servlet\",\"response_code\"],[],[\"totaltime\",\"count\"]]");//No I18N
        statsDefs.put("wcp_serversession_stats", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_serversession_stats\",false],[\"servertype\",\"cluster_name\",\"operation\",\"uri\",\"source\",\"ip\",\"poolname\",\"context\"],[\"req_source\",\"sid\"],[\"listener_time\",\"count\"]]");//No I18N
        statsDefs.put("wcp_frwd_requests", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_frwd_requests\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_clustername\",\"poolname\",\"remoteip\",\"destination_ip\",\"servlet\"],[\"frwdips\",\"reqid\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_handler_processtime", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_handler_processtime\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"context\",\"handler_name\"],[],[\"processtime\",\"count\"]]");//No I18N
        statsDefs.put("wcp_error_monitoring", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_errors\",false],[\"error_type\",\"servertype\",\"cluster\"],[\"message\"],[\"count\"]]");//No I18N
        statsDefs.put("idbloadtest", "[[\"qos\",\"qos_wcp\",\"\",\"idb_load_test\",false],[\"data_type\",\"destination_dc\",\"source_dc\",\"cluster\"],[\"batchid\"],[\"forward_time\",\"round_trip_time\",\"payload_size\",\"count\"]]");
        statsDefs.put("wcp_serverdata_size", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverdata_size\",false,true,0,,,,,3],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"context\",\"remoteip\",\"packet_type\"],[],[\"datasize\"]]");//No I18N
        statsDefs.put("wcp_clientdata_size", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdata_size\",false,true,0,,,,,3],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"destination_ip\",\"packet_type\"],[],[\"datasize\"]]");//No I18N
        statsDefs.put("wcp_security_failure", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_security_failure\",false],[\"uri\",\"source\",\"cluster\",\"poolname\",\"context\",\"remoteip\",\"failed_status\"],[],[\"count\"]]");
        statsDefs.put("wcp_connpool_time", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_connpool_time\",false],[\"servertype\",\"remote_servertype\",\"clustername\",\"remote_clustername\",\"poolname\",\"context\"],[],[\"init_time\",\"count\"]]");//No I18N
        statsDefs.put("wcp_req_proc_isolation", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_req_proc_isolation\",false],[\"servertype\",\"remote_servertype\",\"remoteip\",\"uri\"],[],[\"iso_started\",\"start_time\",\"isolation_ended\",\"iso_end_time\",\"iso_duration\",\"iso_req_in\",\"iso_req_out\"]]");
        // The API and servlet block-info entries write to the same measurement name but with
        // different tag sets.
        statsDefs.put("wcp_block_info_api", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_block_info\",false],[\"uri\",\"servertype\",\"cluster_name\",\"apiname\",\"prd\",\"poolname\",\"remote_ip\",\"packet_type\"],[],[\"count\"]]");//No I18N
        statsDefs.put("wcp_block_info_srv", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_block_info\",false],[\"uri\",\"servertype\",\"cluster_name\",\"remote_servertype\",\"remote_cluster_name\",\"poolname\",\"remote_ip\",\"packet_type\"],[],[\"count\"]]");//No I18N
        statsDefs.put("wcp_multiple_sendresponse", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_multiple_sendresponse\",false],[\"servertype\",\"cluster_name\",\"remote_ip\",\"servlet_name\"],[\"reqid\",\"resid\"],[\"count\"]]");//No I18N
        statsDefs.put("wcp_dropped_req", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_dropped_req\",false],[\"servertype\",\"cluster_name\",\"remote_servertype\",\"remote_ip\",\"servlet_name\",\"reason\"],[\"reqid\"],[\"origin_time\",\"expiry_time\",\"process_time\",\"count\"]]");//No I18N
        statsDefs.put("deprecation_status", "[[\"qos\",\"qos_wcp\",\"\",\"deprecation_status\",false],[\"servertype\",\"clustername\",\"feature\",\"servletname\",\"poolname\",\"version\"],[],[\"count\"]]");//No I18N
        statsDefs.put("wcp_security_status", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_security_status\",false],[\"servertype\",\"clustername\",\"wcp_security\",\"wcp_api_security\",\"is_api_server\"],[],[\"count\"]]");//No I18N  
        statsDefs.put("nio_write_processing_time", "[[\"qos\",\"qos_wcp\",\"\",\"nio_write_processing_time\",false],[\"servertype\",\"clustername\",\"remote_servertype\",\"remote_clustername\",\"nio_context\",\"poolname\",\"context\",\"remoteip\"],[],[\"processing_time\",\"count\"]]");//No I18N  
        statsDefs.put("nio_write_debug", "[[\"qos\",\"qos_wcp\",\"\",\"nio_write_debug\",false],[\"servertype\",\"clustername\",\"remote_servertype\",\"remote_clustername\",\"nio_context\",\"poolname\",\"context\",\"remoteip\",\"process\"],[],[\"processing_time\",\"size\",\"count\"]]");//No I18N 
        statsDefs.put("wcp_ack_loss", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_ack_loss\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"destination_ip\"],[\"sid\"],[\"percentage\",\"count\"]]");//No I18N   
        statsDefs.put("wcp_accesstoken_version", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_accesstoken_version\",false],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"remoteip\",\"version\"],[],[\"count\"]]");//No I18N   
        statsDefs.put("nio_isolation","[[\"qos\",\"qos_wcp\",\"\",\"nio_isolation\",false],[\"servertype\",\"nio_context\",\"state\",\"ip\"],[],[\"count\"]]");
        statsDefs.put("bb_test_setup","[[\"qos\",\"qos_test_bb_setup\",\"\",\"flow\",false],[\"cluster_name\",\"stage\"],[],[\"count\",\"time_taken\"]]");
        statsDefs.put("bb_test_time_range","[[qos,qos_test_bb_setup,,time_range,false,true,1,600000,,,false,2],[stage],[],[time_taken]]");
        
        // StatsDB is started only when the definitions load. If loading fails, initialization
        // continues without it.
        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
            logger.log(Level.INFO, "[WCPDispatcher - Influx Stats Initialized!!]"); //No I18N
        }
    }

    /**
     * Reads the same flag as isInitialised.
     */
    public static boolean isInitialized() {
        return isInitialized;
    }

    public static boolean isOnDemand(String poolName) { //No I18N
        return connPoolMap.get(poolName).isOnDemand();
    }

    /**
     * Unknown pool names are only logged.
     */
    public static void enableForceCloseConn(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).enableForceCloseConn();
        } else {
            logger.log(Level.INFO, "HB_ERR--> enableForceCloseConn - poolName not found. poolName={0}", poolName);
        }
    }
    
    /**
     * Applies to every pool registered at the time of the call.
     */
    public static void enableForceCloseConn() {
        if (connPoolMap != null && connPoolMap.size() > 0) {
            for (String poolName : connPoolMap.keySet()) {
                enableForceCloseConn(poolName);
            }
        }
    }

    public static void disableForceCloseConn(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).disableForceCloseConn();
        } else {
            logger.log(Level.INFO, "HB_ERR--> disableForceCloseConn - poolName not found. poolName={0}", poolName);
        }
    }
    
    public static void disableForceCloseConn() {
        if (connPoolMap != null && connPoolMap.size() > 0) {
            for (String poolName : connPoolMap.keySet()) {
                disableForceCloseConn(poolName);
            }
        }
    }
    
     /**
      * A null IP returns -1 without asking the session manager.
      */
     public static int getSessionsCount(String remoteip){
        if(remoteip != null){
            return WCPSessionManager.getSessionsCount(remoteip);
        }
        return -1;
    }
     
     /**
      * A null IP is reported as having no session.
      */
     public static boolean isSessionAvailable(String remoteip){
        if(remoteip != null){
            return WCPSessionManager.isSessionAvailable(remoteip);
        }
        return false;
    }
     
     /**
      * True when at least one registered pool targets the cluster. A null name gives false.
      */
     public static boolean isConnPoolAvailable(String clusterName){
        if(clusterName != null){
            for (String poolname : connPoolMap.keySet()) {
                WCPServerConnPool connPool = connPoolMap.get(poolname);
                if (clusterName.equals(connPool.getClusterName())) {
                    return true;
                }
            }
        }
        return false;
    }
     
     public static void enableSelfConnection(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).enableSelfConnection();
        }
    }
    
    public static void disableSelfConnection(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).disableSelfConnection();
        }
    }
    
    /**
     * Only known pools get the provider, and unknown names are ignored silently.
     */
    public static void registerAccessTokenProvider(String poolName, AuthHandler accessTokenProvider) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).registerAccessTokenProvider(accessTokenProvider);
            logger.log(Level.INFO, "HB--> registerAccessTokenProvider. poolname={0} accessTokenProvider={1}", new Object[]{poolName, accessTokenProvider.getClass()});
        }
    }
    
    /**
     * Only known pools are affected, and unknown names are ignored silently. The same holds for
     * disableSSL and the self-connection toggles.
     */
    public static void enableSSL(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).enableSSL();
            logger.log(Level.INFO, "HB--> SSL enabled. poolname={0}", poolName);
        }
    }
    
    public static void disableSSL(String poolName) {
        if (connPoolMap.containsKey(poolName)) {
            connPoolMap.get(poolName).disableSSL();
            logger.log(Level.INFO, "HB--> SSL disabled. poolname={0}", poolName);
        }
    }

    public static int clearBQData(String poolName) {
        return clearBQData(poolName, null, 0);
    }
    
    public static int clearBQData(String poolName, int drainLimit) {
        return clearBQData(poolName, null, drainLimit);
    }

    public static int clearBQData(String poolName, int drainLimit, boolean ccFlag) {
        return clearBQData(poolName, null, drainLimit, ccFlag);
    }

    public static int clearBQData(String poolName, String ip) {
        return clearBQData(poolName, ip, 0);
    }

    public static int clearBQData(String poolName, String ip, int drainLimit) {
        return clearBQData(poolName, ip, drainLimit, false);
    }

    public static int clearBQData(String poolName, String ip, int drainLimit, boolean ccFlag) {
        if (connPoolMap.containsKey(poolName)) {
            if (CommonUtil.isEmpty(ip)) {
                // An empty IP clears the queues of the whole pool, otherwise only the queue for
                // that IP. A drainLimit of 0 is what the shorter overloads pass.
                return connPoolMap.get(poolName).clearBQData(drainLimit, ccFlag);
            } else {
                return connPoolMap.get(poolName).clearBQData(ip, drainLimit, ccFlag);
            }
        } else {
            logger.log(Level.INFO, "HB--> BufferedQueue - clearBQData - poolName not found. poolName={0}", poolName);
            // An unknown pool returns 1 instead of a count.
            return 1;
        }
    }

    public static Hashtable<String, String> getConnPoolInfo() {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (String poolname : connPoolMap.keySet()) {
            // Pools whose config cannot be read are skipped, not reported.
            WCPConnPoolConfig conf = getConnPoolConfig(poolname);
            if (conf == null) {
                continue;
            }
            StringBuilder shortInfo = new StringBuilder();
            shortInfo.append("Remote Cluster:");
            shortInfo.append(conf.getClusterName());
            shortInfo.append("\tContext:");
            shortInfo.append(conf.getContext());
            info.put(poolname, shortInfo.toString());
        }
        return info;
    }
    
    public static Hashtable<String, String> getConnPoolInfo(String poolName) throws Exception {
        if (connPoolMap.containsKey(poolName)) {
            // The name is checked first, so an unknown pool throws instead of returning null.
            return getConnPoolConfig(poolName).getInfo();
        }
        throw new Exception("poolName is not Valid. poolName="+poolName);
    }

    public static void closeAllConnectionOfPool(String poolName) throws Exception {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            conn.closeAllConnection();
        }
    }

    protected static Hashtable<String, String> refreshWebSocket() throws Exception {
        int count = 0;
        Hashtable<String, String> result = new Hashtable<>();
        for (String poolName : connPoolMap.keySet()) {
            int countPerPool = refreshWebSocket(poolName);
            result.put(poolName, Integer.toString(countPerPool));
            count += countPerPool;
        }
        // "TOTAL_COUNT" is the sum of the per-pool counts, stored beside the pool names.
        result.put("TOTAL_COUNT", Integer.toString(count));
        return result;
    }

    protected static int refreshWebSocket(String poolName) throws Exception {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            return conn.refreshWebSocket();
        }
        // -1 marks an unknown pool.
        return -1;
    }

    public static LinkedHashMap<String, Object> getWSStats(boolean humanReadable, String poolName, String param, String sid) {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            return conn.getWSStats(humanReadable, param, sid);
        }
        // Null marks an unknown pool. writeDummyPacket does the same.
        return null;
    }

    public static LinkedHashMap<String, Object> writeDummyPacket(String poolName, String sid, long timeOut) throws Exception {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            return conn.writeDummyPacket(sid, timeOut);
        }
        return null;
    }

    protected static int prepareNIOQueue(String poolName) {
        WCPServerConnPool conn = connPoolMap.get(poolName);
        return conn.prepareNIOQueue();
    }

    protected static LinkedHashMap<String, Object> prepareNIOQueue() {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (String poolName : connPoolMap.keySet()) {
            int count = prepareNIOQueue(poolName);
            result.put(poolName, count);
        }
        return result;
    }

    public static void shutdownConnPool(String poolName) throws InterruptedException {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            // The pool is shut down with timeout 3 before it is removed. Until removal, sends can
            // still find it.
            conn.shutdown(3);
            connPoolMap.remove(poolName);
            conn = null;
        } else {
            logger.log(Level.INFO, "WCP--> shutdownConnPool - poolName not found. poolName={0}", poolName);
        }
    }

    public static void shutdownConnPool(String poolName, int timeout) throws InterruptedException {
        if (connPoolMap.containsKey(poolName)) {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            // The pool is removed from the map only after shutdown returns. If shutdown throws,
            // the pool stays registered.
            conn.shutdown(timeout);
            connPoolMap.remove(poolName);
            conn = null;
        } else {
            logger.log(Level.INFO, "WCP--> shutdownConnPool - poolName not found. poolName={0}", poolName);
        }
    }

    public static void disableNIOIsolation() throws Exception {
        for(String context : nioContextList){
           // A failure for one context is logged, and the remaining contexts are still processed.
           try{
             disableNIOIsolation(context);
           }catch(Exception ex){
               logger.log(Level.SEVERE, "[Error][WCPDispatcher - disableNIOIsolation][invalid context]", ex);
           }
             
        }
    }

    public static void disableNIOIsolation(String context) throws Exception {
        // Disables isolation on the load balancer registered for this context.
        WCPNIOLoadBalancer.getNIOLoadBalancer(context).disableIsolation(true);
    }

    @Deprecated
    protected static void setWcpNonSslPortForCluster(Set<String> clusterList) throws WCPException {
        if (clusterList != null) {
            for (Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet()) {
                WCPServerConnPool wcpServerPool = entry.getValue();
                if (clusterList.contains(wcpServerPool.getClusterName())) {
                    // Every pool whose cluster is in the list is moved to port 7070. A null list
                    // changes nothing.
                    wcpServerPool.setWCPPort(7070);
                }
            }
        }
    }
}
