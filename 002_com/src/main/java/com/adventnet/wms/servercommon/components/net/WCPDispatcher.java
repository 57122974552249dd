/*
 * Static entry point for WCP client traffic. initialize() must run first: it creates the pool
 * registry, loads stats definitions, registers the status collector and the IDB distribution
 * manager, and sets up NIO. After that, most send, request and admin calls find a
 * WCPServerConnPool by name in the shared connPoolMap and hand the work to it. Outbound data is
 * checked against the configured size limit, given headers such as routing keys, PRD and
 * forwarding routes, and built into a WCPPacket for the pool to send. Traffic for another DC is
 * wrapped in a type 9 packet and sent through a pool named idbconnpool, which is created on first
 * use. Inbound responses and notifications come back by pool name through receiveResponse and
 * processNotifyPackets.
 */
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
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.wcp.common.WCPData;
import com.zoho.wms.wcp.common.WCPNIOLoadBalancer;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPBrdCstCBListnr;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPBroadcastFuture;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.util.WCPUIDGenerator;
import com.zoho.wms.wcp.common.wcputil.AuthHandler;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPSessionIDGenerator;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.File;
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

/**
 * Central WCP class 
 * manages the connection pools (WCPServerConnPool) and the idb connection pool.
 * This class has initialize function to set up WCP, stats and NIO configurations
 * functions to add listeners, registerListener, registerCBListener.
 * functions to send the packets sendData , sendRequest, sendBroadCastRequest. 
 * 
 */
public class WCPDispatcher
{
    private static Logger logger = Logger.getLogger(WCPDispatcher.class.getName());

    /**
     * Set to true by initialize() and never cleared in this class. Send, request and refresh paths
     * check it first and throw or return false while it is unset.
     */
    private static boolean isInitialized = false;
    /**
     * Set once NIO setup has succeeded, so later initialize() or createWCPConnPool calls skip it.
     * It stays false if setup throws, which lets the first NIO pool try the setup again.
     */
    private static boolean isNIOConfInitialised = false;
    /**
     * Wall-clock millis of the latest initialize() run, and -1 before that. getInfo reads it only
     * after initialization, for the start time and the running time.
     */
    private static long initTime = -1;
    /**
     * Registry of live pools by name. It is null until initialize() creates it and is kept across
     * forced re-initialization. Methods that read it without checking isInitialized must not be
     * called before setup.
     */
    private static Hashtable<String, WCPServerConnPool> connPoolMap; // <poolName, WCPServerConnPool>  
    /**
     * Caches, per destination DC id, the IDB pool key sent in the idbconnpool header. It is read
     * and written only inside synchronized(idbPoolMap) in sendPacketToIDB, and an entry is never
     * replaced once set.
     */
    private static HashMap<String, String> idbPoolMap = new HashMap<String, String>(); // <DC_name, idbconnpool>  
    /**
     * Names of pools whose creation failed for lack of seeds. createWCPConnPool checks this set
     * before enqueuing, so each name's config goes onto inActiveConnPoolQueue once.
     */
    protected static Set<String> inActivePoolNameList = new HashSet<>(); // <poolName> 
    /**
     * Configs of pools that could not get seeds. createWCPConnPool stamps the last reconnect time
     * on each config before adding it here.
     */
    protected static BlockingQueue<WCPConnPoolConfig> inActiveConnPoolQueue = new LinkedBlockingQueue<>();
    /**
     * Names of NIO contexts built by createNIOContext. updateNIOThreads and isValidNIOContext
     * accept only names in this set.
     */
    protected static Set<String> nioContextList = new HashSet<>();
    /**
     * The WCP node in the dependency matrix, placed under the WMS component node. It is rebuilt on
     * every setup pass and stays null if the first construction fails.
     */
    public static DMTreeNode wcp_dm_tree = null;

    /**
     * Always forces a full setup pass, even when WCP is already initialized. Use initialize(false)
     * to make repeat calls do nothing.
     */
    public static boolean initialize()
    {
        return initialize(true);
    }

    /**
     * With override false and setup already done, returns false and changes nothing; otherwise it
     * runs setup and returns true. A forced re-run repeats every step: it registers another
     * WCPStatusCollector and starts another ConnectionPoolMonitor, while pools already in
     * connPoolMap are kept.
     */
    public static boolean initialize(boolean override)
    {
        if(!override && isInitialized)
        {
            return false;
        }
        else if(!isInitialized || override)
        {
            try
            {
                // Failures of the ID generator setup are swallowed, so the rest of setup still
                // runs.
                WCPUIDGenerator.initialize(100l, 2l);
            }
            catch (Exception igex)
            {

            }
            // Loads the stats measurement definitions and, when they load, initializes StatsDB.
            // This happens on every setup pass, before any pool is built in it.
            initInfluxStatsConf();
            // The map is created only once, so pools registered before a forced re-initialize stay
            // reachable.
            if(connPoolMap == null)
            {
                connPoolMap = new Hashtable<>();
            }
            // The flag is raised before the collector, monitor, NIO and DM tree steps. A failure
            // in the caught NIO or DM steps therefore still leaves WCP marked initialized.
            isInitialized = true;
            initTime = System.currentTimeMillis();

            StatusCollector.register( new WCPStatusCollector());

            // Registers the IDB distribution manager under idbcd only if nothing is registered
            // under that name yet, so repeated setup does not replace it.
            if (!DC.isRegisteredCD("idbcd"))
            {
                DC.registerDistributionManager("idbcd", new IDBDistributionManager());
            }

            // A new ConnectionPoolMonitor is created and started on every setup pass.
            new ConnectionPoolMonitor().start();

            // NIO Init
            try
            {
                // NIO failures are logged here and not rethrown, so WCP still initializes. The
                // flag stays false, and createWCPConnPool tries NIO setup again for the first NIO
                // pool; there a failure does propagate.
                if(!isNIOConfInitialised)
                {
                    initNIOConf();
                    isNIOConfInitialised = true;
                }
            }
            catch (Exception e)
            {
                logger.info("WCP-->EXCEPTION In Initializing NIO Confs e="+e);
            }

            // DM TREE CHANGES
            try
            {
                // A failure only logs and leaves wcp_dm_tree with its previous value.
                wcp_dm_tree = new DMTreeNode("WCP", "WCP DM TREE", DMTree.getWMSComponentNode());
            }
            catch (Exception e)
            {
                logger.info("WCPDMSTAT-->EXCEPTION WCP Node Created Exp="+e);
            }
            
            logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - Initialized!! ");
        }
        // This point is reached only after setup, so the result is true.
        return isInitialized;
    }

    /**
      * Method to add client specific command listener
      */
    public static boolean registerListener(String context, WCPListener listener) throws Exception
    {
        // Delegates to WCPSessionManager; the dispatcher keeps no listener state of its own.
        return WCPSessionManager.registerListener(context, listener);
    }

    /**
      * Method to add client specific callback listener
      */
    public static boolean registerCBListener(String context, WCPCBListener cbListener) throws Exception
    {
        return WCPSessionManager.registerCBListener(context, cbListener);
    }

    /**
     * Builds and registers one pool. It returns 2 and changes nothing when the name is taken, and
     * returns 1 after creating the pool. It throws when WCP is not initialized, when NIO setup
     * fails for an NIO pool, or when the seeds cannot be fetched. A config with no cluster name
     * starts with an empty seeds map instead of a fetch.
     */
    public static int createWCPConnPool(WCPConnPoolConfig info) throws Exception
    {
        if(!isInitialized)
        {
            throw new Exception("[WCP]--> WCPDispatcher is Not Initialized!");
        }
        // A duplicate name is reported through the return value, not an exception; the existing
        // pool is left untouched.
        if(connPoolMap.containsKey(info.getPoolName()))
        {
            logger.warning("WCPWARN--> PoolName "+ info.getPoolName() +" already exists");
            return 2;
        }
        long connPoolStatTime = System.currentTimeMillis();

        // Only NIO pools trigger the lazy NIO setup here. Unlike in initialize(), a failure is not
        // caught, so pool creation fails with the NIO exception.
        if(!isNIOConfInitialised && info.isNIOClient())
        {
            initNIOConf();
            isNIOConfInitialised = true;
        }

        // requesting seedsMap from admin server for the pool's cluster
        Hashtable<String, String> seedsMap = info.getClusterName()==null? new Hashtable<>() : getSeedsMap(info.getClusterName(), info.isSelfConnEnabled());
        
        // Null means the cluster lookup failed or found no servers. A config without a cluster
        // name got an empty map instead and carries on.
        if(seedsMap == null)
        {
            info.setLastConnReconnectTime(System.currentTimeMillis());
            // On-demand pools are not queued for retry, and a name already in inActivePoolNameList
            // is not queued twice. In every case the method then throws.
            if((!inActivePoolNameList.contains(info.getPoolName())) && (!info.isOnDemand()))
            {
                logger.log(Level.INFO, "[WCP] SeedsMap is Null so added to retry Queue poolName={0}", new Object[]{info.getPoolName()});
                inActivePoolNameList.add(info.getPoolName());// name
                inActiveConnPoolQueue.add(info); // conf already have retry infos.
            }
            throw new Exception("Error while getting seeds from Admin poolName="+info.getPoolName()+" cluster="+info.getClusterName());
        }
        // The fetched seeds are stored on the config before the pool is constructed from it.
        info.setSeedsMap(seedsMap);
        logger.info("[WCPDispatcher - createWCPConnPool]["+info.getPoolName()+"]["+info.getServerType()+"]["+info.getRemoteServerType()+"]["+info.getClusterName()+"]["+seedsMap+"]");

        WCPServerConnPool connPool = new WCPServerConnPool(info);
        logger.info("[WCP][New ConnectionPool Created] connPoolInfo="+info);
        // The pool is published only after its constructor returns, so senders cannot find it by
        // name while it is being built.
        connPoolMap.put(info.getPoolName(),connPool);        
        
        // Records how long creation took, measured from before the seed fetch to after
        // registration. The record is tagged with the remote server type, cluster, pool name and
        // context.
        WCPStats.addConnPoolTime(info.getRemoteServerType(), info.getClusterName(), info.getPoolName(), info.getContext(), (System.currentTimeMillis() - connPoolStatTime));  

        return 1;
    }

    /**
     * Selector pools for ports 7070, 80, 443 and 8080 all get the same configured thread count.
     * Keep-alive, empty-write retry, the optional pong-timeout setting and the SSL domains are set
     * next. Last, the shared context named NIO-CONTEXT is built. Any exception is logged and
     * rethrown.
     */
    private static void initNIOConf() throws Exception
    {
        try
        {
            SelectorPoolFactory.init(7070, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
            SelectorPoolFactory.init(80, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
            SelectorPoolFactory.init(443, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);
            SelectorPoolFactory.init(8080, WCPConfManager.getNIOSelectorPoolFactoryThreadCount(), -1, 1);

            // The keep-alive is set before createNIOContext, which reads it back from
            // NioConfManager for the new context's thread pools.
            NioConfManager.setTpeKeepaliveTime(WCPConfManager.getNioTPEKeepAliveTime());
            NioConfManager.setEmptyWriteRetry(1);                      

            // With pong timeout enabled, discardPingInActiveConnection is switched off; otherwise
            // the NIO default is left alone.
            if(WCPConfManager.isNIOPongTimeOutEnabled())
            {
                logger.info("WCP-->NIO Pong Timeout Enabled");
                NioConfManager.discardPingInActiveConnection(false);
            }
            // The valid domains are set before the SSL client manager is initialized.
            SSLManager.setValidDomains(WCPConfManager.getDomainList());
            SSLManager.initializeClientManager();

            // Every thread bound for the NIO-CONTEXT context comes from WCPConfManager.
            createNIOContext("NIO-CONTEXT", WCPConfManager.getNioNetEventMinThread(), WCPConfManager.getNioNetEventMaxThread(), 
                                            WCPConfManager.getNioMinReadThread(), WCPConfManager.getNioMaxReadThread(),
                                            WCPConfManager.getNioMinWriteThread(), WCPConfManager.getNioMaxWriteThread(),
                                            WCPConfManager.getNioMinCBThreadCount(), WCPConfManager.getNioMaxCBThreadCount(), 
                                            WCPConfManager.getNioMinHpCbThreadCount(), WCPConfManager.getNioMaxHpCbThreadCount());
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception in InitNIOConf", e);
            throw e;
        }
    }

    /**
     * Creates a named NIO context with pools for network events, reads, callbacks and
     * high-priority callbacks, plus a write load balancer with its own minimum and maximum
     * threads. Once this returns, the name is registered, so updateNIOThreads and
     * isValidNIOContext accept it.
     */
    public static void createNIOContext(String nioContext, int netEventMinThreadCount, int netEventMaxThreadCount, 
                                        int minReadThreadCount, int maxReadThreadCount, int minWriteThreadCount, int maxWriteThreadCount, 
                                        int minCBThreadCount, int maxCBThreadCount, int minHpCbThreadCount, int maxHpCbThreadCount) throws Exception
    {
        // Each pool gets its min and max threads, -1 in the third slot and a queue size from
        // NioConfManager. Both callback pools use the event dispatcher queue size, and all pools
        // share the keep-alive set on NioConfManager earlier.
        ContextManager.initialize(nioContext, netEventMinThreadCount, netEventMaxThreadCount, -1, NioConfManager.getNetworkEventProcessorQueueSize(), minReadThreadCount, maxReadThreadCount, -1, NioConfManager.getNetdataProcessorQueueSize(), minCBThreadCount, maxCBThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(), minHpCbThreadCount, maxHpCbThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(), NioConfManager.getTpeKeepaliveTime(), new NioWmsStatsHandler());

        // The name is added only after ContextManager succeeds, so a context that failed to build
        // never appears in nioContextList.
        nioContextList.add(nioContext);

        // Write threads are handled by a WCPNIOLoadBalancer bound to this context, built with a 5
        // second time value and stored in its static registry under the context name.
        WCPNIOLoadBalancer nioLB = new WCPNIOLoadBalancer(nioContext, minWriteThreadCount,maxWriteThreadCount, 5, TimeUnit.SECONDS);
        WCPNIOLoadBalancer.addNIOLoadBalancer(nioContext, nioLB);

        logger.log(Level.INFO, "WCP--> NIOClient Created nioContextName={0}, netEventMinThreadCount={1}, netEventMaxThreadCount={2}, minReadThreadCount={3}, maxReadThreadCount={4}, minWriteThreadCount={5}, maxWriteThreadCount={6}, minCBThreadCount={7}, maxCBThreadCount={8}, minHpCbThreadCount={9}, maxHpCbThreadCount={10}", new Object[]{nioContext, netEventMinThreadCount, netEventMaxThreadCount, minReadThreadCount, maxReadThreadCount, minWriteThreadCount, maxWriteThreadCount, minCBThreadCount, maxCBThreadCount, minHpCbThreadCount, maxHpCbThreadCount});
    }

    /**
     * Resizes the pools of an existing context in this order: normal callbacks, network events,
     * reads, high-priority callbacks, then the write pool. It returns false for an unknown context
     * or when any step throws. Steps applied before the failure are not rolled back.
     */
    public static boolean updateNIOThreads(String nioContext, int netEventMinThreadCount, int netEventMaxThreadCount, 
                                           int minReadThreadCount, int maxReadThreadCount, int minWriteThreadCount, int maxWriteThreadCount, 
                                           int minCBThreadCount, int maxCBThreadCount, int minHpCbThreadCount, int maxHpCbThreadCount, 
                                           int keepAliveTime)
    {
        boolean status = false;
        try
        {
            // An unknown context name skips every update and returns false without logging.
            if(nioContextList.contains(nioContext))
            {
                // The final boolean selects the dispatcher pool: false resizes the normal callback
                // pool here, and true resizes the high-priority pool further down.
                ContextManager.updateEventDispatcherThreadPool(nioContext, minCBThreadCount, maxCBThreadCount, keepAliveTime, -1, false); 
                ContextManager.updateNetEventThreadPool(nioContext, netEventMinThreadCount, netEventMaxThreadCount, keepAliveTime, -1);
                ContextManager.updateNioNetDataThreadPool(nioContext, minReadThreadCount, maxReadThreadCount, keepAliveTime, -1, false);
                ContextManager.updateEventDispatcherThreadPool(nioContext, minHpCbThreadCount, maxHpCbThreadCount, keepAliveTime, -1, true);

                // The write pool belongs to the load balancer, not to ContextManager, so it is
                // resized separately.
                WCPNIOLoadBalancer.getNIOLoadBalancer(nioContext).updatePoolSize(minWriteThreadCount, maxWriteThreadCount);

                status = true;
            }
        }
        catch (Exception e)
        {
            // The exception is logged at INFO and swallowed; callers only see the false status.
            logger.log(Level.INFO, "WCP--> NIO Unable to update Threads of Context="+nioContext+ " Exception = ", e);
        }
        return status;
    }

    /**
     * True only for names created through createNIOContext in this process.
     */
    public static boolean isValidNIOContext(String context)
    {
        return nioContextList.contains(context);
    }

    /**
     * Refresh Connections based on the Pool Name.
     * @param poolName
     * @return true if success
     */
    public static boolean refreshSeedsOfPool(String poolName)
    {
        // Passes true for the self-connection argument; the two-argument form does the refresh.
        return refreshSeedsOfPool(poolName, true);
    }

    /**
     * Refresh Connections based on the Pool Name.
     * @param poolName
     * @return true if success
     */
    public static boolean refreshSeedsOfPool(String poolName, boolean isSelfConnEnabled)
    {
        // Refreshes one pool from its cluster's current seeds. It returns false when WCP is not
        // initialized, the pool is unknown, the fetch fails or the seed list is empty. It returns
        // true for on-demand pools without touching them, and true after manageConnections
        // completes. The fetch uses the pool's own self-connection setting.
        boolean status = false;
        // Before initialization connPoolMap may still be null, so this check must come before the
        // lookup.
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.WCP_NOT_INITIALIZED.getErrorCode(),1);
            logger.log(Level.INFO, "HB--> refreshSeedsOfPool failed. WCP Not Initialized. poolName={0}", poolName);
            return status;
        }
        try
        {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                logger.log(Level.WARNING, "WCPWARN--> Given pool {0} is not found", poolName);
                return status;
            }
            // On-demand pools report success without a seed fetch.
            if(connPool.isOnDemand())
            {
                logger.log(Level.WARNING, "WCPWARN--> Given pool {0} is an OnDemand and no cluster name is present, hence skipping connection updation.", poolName);
                return true;
            }
            String clusterName = connPool.getClusterName();
            // Whether this server's own IP is requested depends on the pool's isSelfConnEnabled
            // flag.
            Hashtable<String, String> newSeedsMap = getSeedsMap(clusterName, connPool.isSelfConnEnabled());
            if(newSeedsMap == null)
            {
                logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for pool name={0} for cluster={1}", new Object[]{poolName,clusterName});
                return status;
            }
            // An empty map also counts as failure, so manageConnections is not called with an
            // empty seed set.
            if(newSeedsMap.isEmpty())
            {
                logger.log(Level.INFO, "WCPERR--> warmUpConnections - seedList is empty; cluster={0}", clusterName);
                return status;
            }
            // The whole new seed map is handed to the pool.
            connPool.manageConnections(newSeedsMap); 
            logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - updateConnectionsUsingPoolName poolName={0} cluster={1} newSeedsMap={2}", new Object[]{poolName, clusterName, newSeedsMap});
            status = true;
        }
        catch(Exception ex)
        {
            // Exceptions are not rethrown. They are logged, counted under UPDATE_CONNECTIONS and
            // recorded as REFRESH_SEEDS_OF_POOL, and the method returns false.
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][updateConnectionsUsingPoolName] poolName=" + poolName, ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.UPDATE_CONNECTIONS.getErrorCode(),1);
            WCPStats.addWCPErrorStats("REFRESH_SEEDS_OF_POOL","[poolName : "+poolName+"]");
        }
        return status;
    }

    /**
     * Refresh Connections based on the Cluster Name.
     * @param clusterName
     * @return true if success
     */
    public static boolean refreshSeeds(String clusterName)
    {
        // Refreshes every pool bound to one cluster while holding a per-cluster lock. It fetches
        // the seed map with this server's IP, without it, or both, depending on the
        // self-connection settings across pools. Each matching pool then gets the map that fits
        // its own setting. Returns true if at least one pool was updated.
        boolean status = false;
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.WCP_NOT_INITIALIZED.getErrorCode(),1);
            logger.log(Level.INFO, "HB--> refreshSeeds failed. WCP Not Initialized. clusterName={0}", clusterName);
            return status;
        }
        // Names rejected by WCPUtil.isNull return false before any lock is taken.
        if(WCPUtil.isNull(clusterName))
        {
            logger.log(Level.WARNING, "WCPWARN--> clustername is null.");
            return status;
        }
        try
        {
            // The lock object comes from WCPUtil per cluster name and is released in the finally
            // block. Refreshes that obtain the same lock object run one at a time.
            synchronized(WCPUtil.getLockForCluster(clusterName))
            {
                // With no pool on this cluster, nothing is fetched and false is returned.
                if(!isConnPoolAvailable(clusterName))
                {
                    return false;
                }
                // These counts cover every pool in connPoolMap, not only pools on this cluster,
                // and decide which seed maps are fetched. Example: with three pools, two with
                // self-connection enabled and one disabled, both the map with this server's IP and
                // the map without it are fetched.
                int selfConnEnabledPools = 0;
                int selfConnDisabledPools = 0;
                int connPoolCount = connPoolMap.size();
                for(String poolname : connPoolMap.keySet())
                {
                    WCPServerConnPool connPool = connPoolMap.get(poolname);
                    if(connPool.isSelfConnEnabled())
                    {
                        selfConnEnabledPools++;
                    }
                    else
                    {
                        selfConnDisabledPools++;
                    }
                }
                Hashtable<String, String> newSeedsMap = null;
                Hashtable<String, String> newSeedsMapWithoutSelfIp = null;
                if(selfConnEnabledPools == connPoolCount) // if all pools has self-connection enabled then self-IP needed
                {
                    newSeedsMap = getSeedsMap(clusterName, true);
                }
                else if(selfConnEnabledPools > 0 && selfConnDisabledPools > 0) // need self-connection disabled pool and enabled pool differently
                {
                    newSeedsMap = getSeedsMap(clusterName, true); // with self-IP for self connection enabled pool
                    newSeedsMapWithoutSelfIp = getSeedsMap(clusterName, false); // without self-IP for all connection disabled pool
                }
                else // if all pools has self-connection disabled then self-IP not needed
                {
                    newSeedsMapWithoutSelfIp = getSeedsMap(clusterName, false);
                }
                // the map without self-IP is the only one fetched when no pool has self-connection enabled
                Hashtable<String, String> fetchedSeedsMap = selfConnEnabledPools > 0 ? newSeedsMap : newSeedsMapWithoutSelfIp;
                // A null or empty map ends the whole refresh with false before any pool is
                // touched.
                if(fetchedSeedsMap == null)
                {
                    logger.log(Level.WARNING, "WCPWARN--> Error while getting seeds map for clusterName={0}", clusterName);
                    return false;
                }
                if(fetchedSeedsMap.isEmpty())
                {
                    logger.log(Level.WARNING, "WCPERR--> warmUpConnections - seedList is empty; cluster={0}", clusterName);
                    return false;
                }
                // Only pools whose cluster name equals clusterName are updated. Each gets the map
                // that matches its own self-connection flag, and status becomes true at the first
                // update.
                for(String poolname : connPoolMap.keySet())
                {
                    WCPServerConnPool connPool = connPoolMap.get(poolname);
                    if(clusterName.equals(connPool.getClusterName()))
                    {
                        if(connPool.isSelfConnEnabled())
                        {
                            connPool.manageConnections(newSeedsMap);
                        }
                        else
                        {
                            connPool.manageConnections(newSeedsMapWithoutSelfIp);
                        }
                        logger.log(Level.INFO, "WCPINFO--> WCPDispatcher - updateConnectionsUsingClusterName poolName={0} clusterName={1} seedsMap={2} selfConnEnabled={3}", new Object[]{poolname, clusterName, newSeedsMap, connPool.isSelfConnEnabled()});
                        status = true;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][updateConnectionsUsingClusterName] clusterName=" + clusterName, ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.UPDATE_CONNECTIONS.getErrorCode(),1);
            WCPStats.addWCPErrorStats("REFRESH_SEEDS_OF_CLUSTER","[clusterName : "+clusterName+"]");
        }
        finally
        {
            // The cluster lock is released on every exit path, including the early returns inside
            // the synchronized block.
            WCPUtil.releaseClusterLock(clusterName);
        }
        return status;
    }

    
    /**
      * This method to process the callback notification packets
     * @param  poolName
     * @param remoteIp
     * @param  data incoming json data
      */
    public static void processNotifyPackets(String poolName, String remoteIp, String data) throws Exception
    {
        // Routes an inbound notification to the session manager with the pool's context and name.
        // A null or unknown pool name is logged and the data is dropped without an exception.
        WCPServerConnPool connPool = null;
        if(poolName != null)
        {
            connPool = connPoolMap.get(poolName);
            if(connPool != null)
            {
                WCPSessionManager.processNotifyPackets(connPool.getContext(), connPool.getPoolName(), remoteIp, data);    
            }
            else
            {
                logger.log(Level.INFO, "HB_ERR--> sendCBNotifyData. poolName not found, poolName={0}", poolName);
            }
        }
        else
        {
            logger.log(Level.INFO, "HB_ERR--> poolName is null. remoteIp={0}", remoteIp);
        }
    }


    /**
      * This method to set received response data
     * @param  poolName
     * @param  id
     * @param packet
      */
    public static void receiveResponse(String poolName, String id, WCPPacket packet)
    {
        // Passes a response packet to the named pool, which matches it to the request by id. A
        // null or unknown pool name is logged and the packet is dropped.
        WCPServerConnPool connPool = null;
        if(poolName != null)
        {
            connPool = connPoolMap.get(poolName);
            if(connPool != null)
            {
                connPool.receiveResponse(id, packet);    
            }
            else
            {
                logger.log(Level.INFO, "HB_ERR--> IDB-receiveResponse. poolName not found, poolName={0}", poolName);
            }
        }
        else
        {
            logger.log(Level.INFO, "HB_ERR--> IDB-receiveResponse poolName is null");
        }
    }

   /**
     * To set CV dependency in Connection Pool.
     * @param poolName
     * @param isCVDependent
     */
    public static boolean setIsPoolCVDependent(String poolName, boolean isCVDependent)
    {
        // An unknown pool gives false with a warning; otherwise the pool's own setCVDependency
        // result is returned.
        if(!connPoolMap.containsKey(poolName))
        {
            logger.log(Level.WARNING, "WCPWARN--> Connection pool not created; PoolName={0}", poolName);
            return false;
        }
        return connPoolMap.get(poolName).setCVDependency(isCVDependent);
    }

    /**
     * get connection pool config
     * @param  poolName
     * @return WCPConnPoolConfig
     */
    public static WCPConnPoolConfig getConnPoolConfig(String poolName)
    {
        if(!connPoolMap.containsKey(poolName))
        {
            logger.warning("WCPWARN--> Connection pool not created; PoolName="+poolName);
            return null;
        }
        // Returns the config held by the pool, cast to WCPConnPoolConfig, or null for an unknown
        // pool name.
        return (WCPConnPoolConfig)connPoolMap.get(poolName).getConnPoolConfig();
    }

    /**
      * This method to send data with poolname & data(String)
     * @param  poolName
     * @param  data
      */
    public static void sendData(String poolName, String data) throws Exception
    {
        // Each String overload here ends in a byte-array sendData call. The defaults are ip null,
        // so the pool picks the connection, dataType 0, and no routing keys.
        sendData(poolName, null, 0, data, null, null);
    }

    /**
      * This method to send data to specified ip with poolname & data in String
     * @param  poolName
     * @param  ip
     * @param  data
      */
    public static void sendData(String poolName, String ip, String data) throws Exception
    {
        sendData(poolName, ip, 0, data, null, null);
    }

    /**
      * This method to send data to specified ip with poolname, data and a list of rkeys
     * @param  poolName
     * @param  ip
     * @param  data
     * @param  rkeys
      */
    public static void sendData(String poolName, String ip, String data, ArrayList<String> rkeys) throws Exception
    {
        sendData(poolName, ip, 0, data, null, rkeys);        
    }

    /**
      * This method to send data to specified ip with poolname, data and an rkey
     * @param  poolName
     * @param  ip
     * @param  data
     * @param  rkey
      */
    public static void sendData(String poolName, String ip, String data, String rkey) throws Exception
    {
        sendData(poolName, ip, 0, data, rkey, null);        
    }

    /**
      * This method to send data with poolname, datatype & data
     * @param  poolName
     * @param  dataType
     * @param  data
      */
    public static void sendData(String poolName, int dataType, String data, String rkey) throws Exception
    {
        sendData(poolName, null, dataType, data, rkey, null);
    }    

    /**
      * This method to send data with poolname, datatype & data
     * @param  poolName
     * @param  dataType
     * @param  data
      */
    public static void sendData(String poolName, int dataType, String data) throws Exception
    {
        sendData(poolName, null, dataType, data, null, null);
    }

    /**
      * This method to send byte-data with pool, datatype meta-info and data
     * @param poolName
     * @param dataType
     * @param data
     * @param metaInfo
     */
    public static void sendByteData(String poolName, int dataType, byte[] data, String metaInfo) throws Exception
    {
        // Passes ip as null so the pool chooses the connection.
        sendByteData(poolName, null, dataType, data, metaInfo);
    }

    /**
      * This method to send byte-data with pool, ip, datatype meta-info and data
     * @param poolName
     * @param ip
     * @param dataType 
     * @param data 
     * @param metaInfo 
     */
    public static void sendByteData(String poolName, String ip, int dataType, byte[] data, String metaInfo) throws Exception
    {
        // Byte payloads are marked with the x-wcp-byte-data header and carry the caller's
        // metaInfo, then follow the normal packet path. No frwdinfo or routing keys are set.
        Hashtable<String, String> header = new Hashtable<>();
        header.put("x-wcp-byte-data", Boolean.toString(true));
        header.put("x-wcp-byte-data-meta-info", metaInfo);
        sendData(poolName, ip, dataType, data, null, header, null, null);
    }

    /**
      * This method to send data to specified ip with poolname, datatype, data(String) 
     * @param  poolName
     * @param  ip
     * @param  dataType
     * @param  data
      */
    public static void sendData(String poolName, String ip, int dataType, String data) throws Exception
    {
        // The string is encoded as UTF-8 here, and the size limit applies to the encoded length.
        // Example: ten characters that each take two bytes count as 20 bytes against the limit.
        sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null, null, null, null);
    }

    /**
      * This method to send data to specified ip with poolname, datatype, data and rkey
     * @param  poolName
     * @param  ip
     * @param  dataType
     * @param  data
     * @param  rkey
     * @param rkeys
      */
    public static void sendData(String poolName, String ip, int dataType, String data, String rkey, ArrayList<String> rkeys) throws Exception
    {
        sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null, null, rkey, rkeys);
    }

    /**
      * This method to forward data, which received form a server
     * @param  poolName
     * @param  data
     * @param  frwdinfo
      */
    public static void frwdData(String poolName, String data, Hashtable frwdinfo) throws Exception
    {
        // Defaults dataType to 0 and ip to null; the text is encoded further down the chain.
        frwdData(poolName, 0, data, frwdinfo);
    }

    /**
      * This method to forward data, which received form a server
     * @param  poolName
     * @param  ip
     * @param  data
     * @param  frwdinfo
      */
    public static void frwdData(String poolName, String ip, String data, Hashtable frwdinfo) throws Exception
    {
        frwdData(poolName, ip, 0, data, frwdinfo);
    }

    /**
      * This method to forward data, which received form a server
     * @param  poolName
     * @param  dataType
     * @param  data
     * @param  frwdinfo
      */
    public static void frwdData(String poolName, int dataType, String data, Hashtable frwdinfo) throws Exception
    {
        frwdData(poolName, null, dataType, data, frwdinfo);
    }

    /**
      * This method to forward data, which received form a server
     * @param  poolName
     * @param  ip
     * @param  dataType
     * @param  data
     * @param  frwdinfo
      */
    public static void frwdData(String poolName, String ip, int dataType, String data, Hashtable frwdinfo) throws Exception
    {
        // The String forward forms pass a null header and a non-null frwdinfo. sendData therefore
        // builds a forward packet (type 6) and records the route.
        frwdData(poolName, ip, dataType, data.getBytes("UTF-8"), frwdinfo, null);
    }

    protected static void frwdData(String poolName, int dataType, byte[] data, Hashtable frwdinfo, Hashtable header) throws Exception
    {
        frwdData(poolName, null, dataType, data, frwdinfo, header);
    }

    /**
     * This form passes no frwdinfo, so the packet goes out as a plain type 1 data packet with the
     * caller's header.
     */
    protected static void frwdData(String poolName, String ip, int dataType, byte[] data, Hashtable header) throws Exception
    {
        sendData(poolName, ip, dataType, data, null, header, null, null);
    }

    protected static void frwdData(String poolName, String ip, int dataType, byte[] data, Hashtable frwdinfo, Hashtable header) throws Exception
    {
        sendData(poolName, ip, dataType, data, frwdinfo, header, null, null);
    }


    /**
     * Shared end point of the sendData and frwdData paths. It checks initialization, non-null data
     * and the size limit, builds the header, turns the send into a forward packet when frwdinfo is
     * given, and hands the packet to the pool. Exceptions are counted and rethrown. A send that
     * returns false is reported to WCPSessionManager instead of thrown. A non-null header passed
     * by the caller is modified in place.
     */
    protected static void sendData(String poolName, String ip, int dataType, byte[] data, Hashtable<String, String> frwdinfo, Hashtable<String, String> header, String rkey, ArrayList<String> rkeys) throws Exception
    {
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(),1);
            throw new Exception("WCP not Initialized");
        }
        if(data == null)
        {
            throw new Exception("Data is null");
        }
        // The limit is exclusive: a payload exactly at getWcpMaxAcceptableDataSize passes.
        // Oversize data is recorded against the pool's remote server type before the throw.
        if(data.length > WCPConfManager.getWcpMaxAcceptableDataSize())
        {
            if(connPoolMap!=null)
            {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(),poolName,ip,"exceeds",data.length);
            }
            throw new Exception("Data Size greater the maximum acceptable limit");
        }
        int packetType = 1;
        if(header == null)
        {
            header = new Hashtable<>();
        }
        // A non-empty rkeys list takes precedence over a single rkey. The list is turned into one
        // header value by HttpDataWraper.
        if(!CommonUtil.isEmpty(rkeys))
        {
            header.put("rkeys", HttpDataWraper.getString(rkeys));
        }
        else if(!CommonUtil.isEmpty(rkey))
        {
            header.put("rkey", rkey);
        }
        // The thread's PRD is preferred and the thread's request PRD is the fallback. Nothing is
        // added when both are empty.
        if(!CommonUtil.isEmpty(WCPThreadLocal.getPRD())) // for preserving PRD of current request while sending other client requests.
        {
            header.put("x-data-prd",WCPThreadLocal.getPRD());
        }
        else if(!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd()))
        {
            header.put("x-data-prd",WCPThreadLocal.getRequestPrd());
        }
        // Forwarding switches the packet type from 1 to 6 and adds this server's IP to the route.
        if(frwdinfo != null)
        {
            packetType = 6;

            String route = header.get("route");
            if(route == null)
            {
                header.put("route", ""+WCPConfManager.getServerIp());
            }
            else
            {
                header.put("route", route+"|"+WCPConfManager.getServerIp());
            }

            // frwdinfo travels as the text of its toString, not as separate headers.
            header.put("frwdinfo",""+frwdinfo);
        }
        WCPPacket packet;
        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try
        {
            connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // The packet is built inside the try, so a failure here is also counted as
            // SEND_DATA_FAILED.
            packet = WCPPacketizer.getPacketFromData(-1L, packetType, 0l, header, dataType, data);
            // With an IP the pool sends to that server only; without one the pool picks the
            // connection.
            if(ip != null)
            {
                sendPacketStatus = connPool.sendPacket(packet,ip);
            }
            else
            {
                sendPacketStatus = connPool.sendPacket(packet);
            }
        }
        catch(Exception ex)
        {
            // Failures, including an unknown pool name, are logged, counted under SEND_DATA_FAILED
            // and rethrown.
            logger.log(Level.SEVERE,"[Exception - WCPDispatcher][sendData] poolName=" + poolName + " ip=" + ip, ex);
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED","[poolName : "+poolName+"][remoteIP : "+ip+"][method : sendData]");
            throw ex;
        }
        // A false send result is not an exception. The payload, decoded back from UTF-8, goes to
        // the session manager under the pool's context with a message naming the requested IP.
        if(!sendPacketStatus)
        {
            WCPSessionManager.returnErrorMsg(connPool.getContext(), poolName, dataType, new String(data,"UTF-8"), "IP Not available in seedsMap. ip="+ip);
        }
    }
    
    /**
      * This method to send data with wcpData
     * @param  wcpData contains poolname, remoteip, data, datatype
      */
    public static void sendData(WCPData wcpData) throws Exception
    {
        // Same checks and send as the byte-array sendData, driven by a WCPData object. It never
        // builds forward packets, and it adds byte-data and redirection headers when the object
        // asks for them.
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(),1);
            throw new Exception("WCP not Initialized");
        }
        if(wcpData.getData() == null)
        {
            throw new Exception("Data is null");
        }
        if(wcpData.getData().length > WCPConfManager.getWcpMaxAcceptableDataSize())
        {
            if(connPoolMap!=null)
            {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(wcpData.getPoolName()).getRemoteServerType(),wcpData.getPoolName(),wcpData.getIp(),"exceeds",wcpData.getData().length);
            }
            throw new Exception("Data Size greater the maximum acceptable limit");
        }
        int packetType = 1;
        Hashtable<String, String> header = new Hashtable<>();
        if(!CommonUtil.isEmpty(wcpData.getRkeys()))
        {
            header.put("rkeys", HttpDataWraper.getString(wcpData.getRkeys()));
        }
        else if(!CommonUtil.isEmpty(wcpData.getRkey()))
        {
            header.put("rkey", wcpData.getRkey());
        }
        // PRD precedence has three levels here: the WCPData's own PRD, then the thread's PRD, then
        // the thread's request PRD.
        if(!CommonUtil.isEmpty(wcpData.getPrd()))
        {
            header.put("x-data-prd", wcpData.getPrd());
        }
        else if(!CommonUtil.isEmpty(WCPThreadLocal.getPRD()))
        {
            header.put("x-data-prd", WCPThreadLocal.getPRD());
        }
        else if(!CommonUtil.isEmpty(WCPThreadLocal.getRequestPrd()))
        {
            header.put("x-data-prd", WCPThreadLocal.getRequestPrd());
        }
        // Byte data is marked with the same two headers that sendByteData sets.
        if(wcpData.isByteData())
        {
            header.put("x-wcp-byte-data", Boolean.toString(true));
            header.put("x-wcp-byte-data-meta-info", wcpData.getByteDataMetaInfo());
        }
        // A redirection path is sent together with its redirection count as a decimal string;
        // neither header is set when the path is empty.
        if(!CommonUtil.isEmpty(wcpData.getRedirectionPath()))
        {
            header.put("rpath", wcpData.getRedirectionPath());
            header.put("x-redirection-count", wcpData.getRedirectionCount()+"");
        }
        WCPPacket packet;
        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try
        {
            connPool = connPoolMap.get(wcpData.getPoolName());
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // The packet type is fixed at 1, so data sent this way is not treated as forwarded.
            packet = WCPPacketizer.getPacketFromData(-1L, packetType, 0l, header, wcpData.getDataType(), wcpData.getData());
            if(wcpData.getIp() != null)
            {
                sendPacketStatus = connPool.sendPacket(packet, wcpData.getIp());
            }
            else
            {
                sendPacketStatus = connPool.sendPacket(packet);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"[Exception - WCPDispatcher][sendData] poolName=" + wcpData.getPoolName() + " ip=" + wcpData.getIp(), ex);
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendData][" + wcpData.getPoolName() + "][" + wcpData.getIp() + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED","[poolName : "+wcpData.getPoolName()+"][remoteIP : "+wcpData.getIp()+"][method : sendData]");
            throw ex;
        }
        // As in the other sendData, an undelivered payload is returned to the session manager
        // instead of raising an exception.
        if(!sendPacketStatus)
        {
            WCPSessionManager.returnErrorMsg(connPool.getContext(), wcpData.getPoolName(), wcpData.getDataType(), new String(wcpData.getData(),"UTF-8"), "IP Not available in seedsMap. ip="+wcpData.getIp());
        }
    }

    /**
      * This method to send data to specified ip with poolname, Packet
     * @param  poolName
     * @param  Packet
      */
    public static void sendPacket(String poolName, WCPPacket packet) throws Exception
    {
        // Sends a ready-made packet and lets the pool choose the connection.
        sendPacket(poolName, packet, null);            
    }

    /**
      * This method to send data to specified ip with poolname, Packet, ip
     * @param  poolName
     * @param  Packet
     * @param  ip
      */
    public static void sendPacket(String poolName, WCPPacket packet, String ip) throws Exception
    {
        // The packet is used as given: no headers are added, and the size check looks only at its
        // payload length.
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(),1);
            throw new Exception("WCP not Initialized. poolName="+poolName);
        }
        if(packet == null)
        {
            throw new Exception("Packet is null");
        }
        if(packet.getPayloadDataLength() > WCPConfManager.getWcpMaxAcceptableDataSize())
        {
            if(connPoolMap!=null)
            {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(),poolName,ip,"exceeds",packet.getPayloadDataLength());
            }
            throw new Exception("Data Size greater the maximum acceptable limit");
        }
        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try
        {
            connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            if(ip != null)
            {
                sendPacketStatus = connPool.sendPacket(packet, ip);
            }
            else
            {
                sendPacketStatus = connPool.sendPacket(packet);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendPacket] poolname=" + poolName, ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED","[poolName : "+poolName+"][remoteIP : "+ip+"][method : sendPacket][param : wcpPacketObject]");
            throw ex;
        }
        if(!sendPacketStatus)
        {
            // On a false result, the packet's type is passed where the other paths pass a data
            // type. The payload is decoded as UTF-8 and the reason given is WCP Limitations.
            WCPSessionManager.returnErrorMsg(connPool.getContext(), poolName, packet.getPacketType(), new String(packet.getPayLoadData(), "UTF-8"), "WCP Limitations");
        }
    }

    /**
      * This method to send data to specified ip with poolname, byte array Packet
     * @param  poolName
     * @param  Packet
     * @param  ip
      */
    public static boolean sendPacket(String poolName, byte[] packet, String ip) throws Exception
    {
        // Sends already-encoded packet bytes to one IP and returns the pool's result. The size
        // check covers the whole byte array.
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(),1);
            throw new Exception("WCP not Initialized");
        }
        if(packet == null)
        {
            throw new Exception("Packet is null");
        }
        if(packet.length > WCPConfManager.getWcpMaxAcceptableDataSize())
        {
            if(connPoolMap!=null)
            {
                WCPStats.addWCPDataSizeStats(connPoolMap.get(poolName).getRemoteServerType(),poolName,ip,"exceeds",packet.length);
            }
            throw new Exception("Data Size greater the maximum acceptable limit");
        }
        boolean sendPacketStatus = false;
        WCPServerConnPool connPool = null;
        try
        {
            connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // Only an explicit IP is supported. With ip null nothing is sent and false is
            // returned, without error stats or a message to the session manager.
            if(ip != null)
            {
                sendPacketStatus = connPool.sendPacket(packet, ip, false);
            }
            return sendPacketStatus;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"[Exception - WCPDispatcher][sendData] poolname=" + poolName, ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED","[poolName : "+poolName+"][remoteIP : "+ip+"][method : sendPacket][param : byteArrayObject]");
            throw ex;
        }
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param data the information to be transferred
      */
    public static void sendDataToDr(String poolName, String data) throws Exception
    {
        // The DR forms default dataType to 0 and take the target DC from DC.getDrDCId() before
        // joining sendDataToDc.
        sendDataToDr(poolName, 0, data);
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param data the information to be transferred
      */
    public static void sendDataToDr(String poolName, int dataType, String data) throws Exception
    {
        sendDataToDr(poolName, dataType, data , null, null);
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param data the information to be transferred
      * @param rkey Target project in the destination cluster
      */
    public static void sendDataToDr(String poolName, int dataType, String data, String rkey) throws Exception
    {
        sendDataToDr(poolName, dataType, data , rkey, null);
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param data the information to be transferred
      * @param rkey Target project in the destination cluster
      */
    public static void sendDataToDr(String poolName, String data, String rkey) throws Exception
    {
        sendDataToDr(poolName, data,rkey, null);
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param data the information to be transferred
      * @param rkey Target project in the destination cluster
      * @param cluster Target cluster in the destination cluster
      */
    public static void sendDataToDr(String poolName, String data, String rkey, String cluster) throws Exception
    {
        sendDataToDr(poolName, 0, data, rkey, cluster);
    }

    /**
      * This method to send data to destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param dataType data indicator
      * @param data the information to be transferred
      * @param rkey Target project in the destination cluster
      * @param cluster Target cluster in the destination cluster
      */
    public static void sendDataToDr(String poolName, int dataType, String data, String rkey, String cluster) throws Exception
    {
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), DC.getDrDCId(), rkey, cluster);
    }

    /**
      * This method to send data to Destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param  dataType data indicator
      * @param  data the information to be transferred
      * @param  region Target Region in which the Destination resides
      * @param  rkey Target project in the destination cluster
      * @param  cluster Target cluster in the destination cluster
      */
    public static void sendDataToDc(String poolName, int dataType, String data, WMSDC.Region region, String rkey, String cluster) throws Exception
    {
        // A region resolves to the id of its RW DC, so the send goes to that one DC.
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), region.getRWDC().getDCId(), rkey, cluster);
    }

    /**
      * This method to send data to Destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param  dataType data indicator
      * @param  data the information to be transferred
      * @param  dc Target Data Center in which the Destination resides
      * @param  rkey Target project in the destination cluster
      * @param  cluster Target cluster in the destination cluster
      */
    public static void sendDataToDc(String poolName, int dataType, String data, WMSDC.DC dc, String rkey, String cluster) throws Exception
    {
        sendDataToDc(poolName, dataType, data.getBytes("UTF-8"), dc.getDCId(), rkey, cluster);
    }

    /**
      * This method to send data to Destination via IDB
      * @param  poolName point to the connection pool configuration where the connection needs to be established
      * @param  dataType data indicator
      * @param  data the information to be transferred
      * @param  dc Target Data Center in which the Destination resides
      */
    public static void sendDataToDc(String poolName, int dataType, byte[] data, WMSDC.DC dc) throws Exception
    {
        sendDataToDc(poolName, dataType, data, dc.getDCId(), null, null);
    }

    protected static void sendDataToDc(String poolName, int dataType, byte[] data, String dcName, String rkey, String cluster) throws Exception
    {
        sendDataToDc(poolName, dataType, data, dcName, rkey, cluster, null);
    }

    /**
     * Shared path for DC-bound sends. It checks initialization, null data and the size limit,
     * builds a type 1 packet with the optional header, and passes it to sendPacketToIDB. The
     * boolean that sendPacketToIDB returns is not passed back; only its exceptions reach the
     * caller.
     */
    protected static void sendDataToDc(String poolName, int dataType, byte[] data, String dcName, String rkey, String cluster, Hashtable<String, String> header) throws Exception
    {
        if(!isInitialized)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_WCP_NOT_INITIALIZED.getErrorCode(),1);
            throw new Exception("WCP not Initialized");
        }
        if(data == null)
        {
            throw new Exception("Data is null");
        }
        // Oversize DC sends are recorded under fixed labels: idbserver, idbconnpool and an unknown
        // IP.
        if(data.length > WCPConfManager.getWcpMaxAcceptableDataSize())
        {
            WCPStats.addWCPDataSizeStats("idbserver","idbconnpool","unknown","exceeds",data.length);
            throw new Exception("Data Size greater the maximum acceptable limit = "+data.length);
        }
        // This inner packet has id 0 and is later embedded whole inside the IDB packet.
        WCPPacket packet = WCPPacketizer.getPacketFromData(0l, 1, 0l, header, dataType, data);
        sendPacketToIDB(dcName, packet, poolName, rkey, cluster);
    }

    /**
      * This method to send Byte data to Destination via IDB
      * @param  poolName Target poolname
      * @param  dataType data indicator
      * @param  data the Byte information to be transferred
      * @param  region Target Region in which the Destination resides
      * @param  rkey Target project in the destination cluster
      * @param  cluster Target cluster in the destination cluster
      * @param  metaInfo meta information about the byte array data to be transferred
      */
    public static void sendByteDataToDC(String poolName, int dataType, byte[] data, WMSDC.Region region, String rkey, String cluster, String metaInfo) throws Exception
    {
        sendByteDataToDC(poolName, dataType, data, region.getRWDC().getDCId(), rkey, cluster, metaInfo);
    }

    /**
      * This method to send Byte data to Destination via IDB
      * @param  poolName Target poolname
      * @param  dataType data indicator
      * @param  data the Byte information to be transferred
      * @param  dc Target Data Center in which the Destination resides
      * @param  rkey Target project in the destination cluster
      * @param  cluster Target cluster in the destination cluster
      * @param  metaInfo meta information about the byte array data to be transferred
      */
    public static void sendByteDataToDC(String poolName, int dataType, byte[] data, WMSDC.DC dc, String rkey, String cluster, String metaInfo) throws Exception
    {
        sendByteDataToDC(poolName, dataType, data, dc.getDCId(), rkey, cluster, metaInfo);
    }

    private static void sendByteDataToDC(String poolName, int dataType, byte[] data, String dcName, String rkey, String cluster, String metaInfo) throws Exception
    {
        // Byte data is checked against getAllowedByteTransferLenth first, then against the general
        // maximum inside sendDataToDc, so the smaller limit applies.
        if (data.length > WCPConfManager.getAllowedByteTransferLenth())
        {
            WCPStats.addWCPErrorStats("EXCEPTION_IN_SEND_BYTE_DATA_TO_DC", "[poolName : "+poolName+"][dcName : "+dcName+"][cluster : "+cluster+"]");
            throw new Exception("Data Size greater the maximum acceptable limit = " + data.length);
        }
        Hashtable<String, String> header = new Hashtable<>();
        header.put("x-wcp-byte-data", Boolean.toString(true));
        header.put("x-wcp-byte-data-meta-info", metaInfo);
        sendDataToDc(poolName, dataType, data, dcName, rkey, cluster, header);
    }

    /**
     * With rkey and cluster null, the destination cluster falls back to the source pool's cluster.
     */
    protected static boolean sendPacketToIDB(String destinationDCId, WCPPacket packet, String poolName) throws Exception
    {
        return sendPacketToIDB(destinationDCId, packet, poolName, null, null);
    }

    /**
     * Wraps a packet for delivery to another DC through the IDB pool. It returns false only for an
     * unknown source pool. Sending to the current DC, or from an on-demand pool, throws; both
     * checks run before idbconnpool is created. Otherwise the IDB pool's send result is returned.
     */
    protected static boolean sendPacketToIDB(String destinationDCId, WCPPacket packet, String poolName, String rkey, String cluster) throws Exception
    {
        WCPServerConnPool sourcePool = connPoolMap.get(poolName);
        if(sourcePool == null)
        {
            logger.log(Level.WARNING, "HB_ERR--> poolName={0} Not found.", poolName);
            return false;
        }
        // The destination must differ from the current DC id.
        if(destinationDCId.equals(DC.getDCId()))
        {
            logger.log(Level.WARNING, "HB_ERR--> Given Destination DC is Current DC. poolName={0}. Can't send to Same DC", poolName);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.INVALID_DESTINATION_DC.getErrorCode(),1);
            throw new Exception("Does not support Data Transfer to same dc via IDB across DC's poolName="+poolName+" Destination DC="+destinationDCId+" current DC="+DC.getDCId());
        }
        if(sourcePool.isOnDemand())
        {
            logger.log(Level.WARNING, "HB_ERR--> Given connpool is OnDemand. poolName={0}. Can't send to another DC", poolName);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_TO_DC_FAILED_ONDEMAND.getErrorCode(),1);
            throw new Exception("Does not support onDemand across DC's poolName="+poolName);
        }

        // The IDB pool is created on first use by double-checked locking: a read without the lock,
        // then a second read under the lock, so only one caller builds it.
        WCPServerConnPool idbConnPool = connPoolMap.get("idbconnpool");
        if(idbConnPool == null)
        {
            // Locks on an interned string literal, so this monitor is shared with any code in the
            // JVM that synchronizes on the same literal.
            synchronized("idbconnpool")
            {
                idbConnPool = connPoolMap.get("idbconnpool");
                if(idbConnPool == null)
                {
                    // Config for the IDB pool: the local server type, remote type idbserver,
                    // cluster idbserver-main, context intra_dc, NIO client, AR op code 1, and a
                    // URI of the file separator plus idb.
                    WCPConnPoolConfig conf = new WCPConnPoolConfig("idbconnpool", DC.getServertype(), "idbserver", "idbserver-main");
                    conf.setContext("intra_dc");
                    conf.setClientAsNIO();
                    conf.setArOpCode(1);
                    conf.setURI(File.separator +"idb");
                    conf.create();

                    // After create(), the pool is read back from connPoolMap and tuned to at most
                    // 7 connections per IP with LB technique rr.
                    idbConnPool = connPoolMap.get("idbconnpool");
                    idbConnPool.setMaxConnPerIp(7);
                    idbConnPool.setLBTechnique("rr");
                }
            }
        }
        try
        {
            // The same IDB event id is written to the inner packet and to the outer header. The
            // inner packet also gets this server's IP and the source pool's context. These headers
            // are added to the caller's packet object itself.
            String idbEventId = WCPSessionIDGenerator.getIDBEventId();
            packet.addHeader("x-idb-event-id", idbEventId);
            packet.addHeader("x-req-source-ip", WCPConfManager.getServerIp());
            packet.addHeader("x-req-source-context", connPoolMap.get(poolName).getContext());

            // The outer header names the source DC, pool and cluster, the destination DC, and the
            // event type taken from the inner packet type. The destination context is the source
            // pool's own context.
            Hashtable<String, String> idbHeader = new Hashtable<>();
            idbHeader.put("x-req-source-dc", DC.getDCId());
            idbHeader.put("x-req-source-pn", sourcePool.getPoolName());
            idbHeader.put("x-req-source-cluster", DC.getCluster());
            idbHeader.put("x-req-dest-context", sourcePool.getContext());
            idbHeader.put("x-req-dest-dc", destinationDCId);
            idbHeader.put("x-idb-event-id", idbEventId);
            idbHeader.put("x-idb-event-type", WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()));
            idbHeader.put("x-idb-data-type", "idb-data");
            if(rkey != null)
            {
                idbHeader.put("rkey", rkey);
            }
            // Without an explicit cluster, the destination cluster is the source pool's cluster
            // name.
            if(WCPUtil.isNull(cluster))
            {
                idbHeader.put("x-req-dest-cluster", sourcePool.getClusterName());
            }
            else
            {
                idbHeader.put("x-req-dest-cluster", cluster);
            }

            // The pool key for a destination DC is built on first use as
            // sourceDC@destDC@serverType, with the server type taken from that first send's
            // destination cluster, and is reused for every later send to that DC. Example: from
            // dc1 to dc2 with a cluster whose server type is typeA, the key is dc1@dc2@typeA.
            synchronized(idbPoolMap)
            {
                if(!idbPoolMap.containsKey(destinationDCId))
                {
                    idbPoolMap.put(destinationDCId, DC.getDCId()+"@"+destinationDCId+"@"+WCPUtil.getServerType(idbHeader.get("x-req-dest-cluster")));
                }
                idbHeader.put("idbconnpool", idbPoolMap.get(destinationDCId));
            }

            // The complete inner packet, headers included, becomes the payload of a type 9 packet
            // with data type 0.
            WCPPacket idbpacket = WCPPacketizer.getPacketFromData(0l, 9, 0l, idbHeader, 0, packet.getCompletePacketData());

            return idbConnPool.sendPacket(idbpacket);
        }
        catch (Exception e)
        {
            // Failures after the checks are logged, counted under SEND_DATA_FAILED and rethrown.
            logger.log(Level.SEVERE, "[Exception - WCPDispatcher][sendDataToDr]", e);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_DATA_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_DATA_FAILED","[poolName : "+poolName+"][method : sendPacketToIDB]");
            throw e;
        }
    }

    /**
      * This method to send processed data to initiator
     * @param  destination string as <poolName>@<remoteIP>@<requestId>
     * @param  dataType int
     * @param  data String
      */
    public static void sendCBNotifyData(String destination, int dataType, String data) throws Exception
    {
        // Delegates to the session manager; no pool lookup happens here.
        WCPSessionManager.sendCBNotifyData(destination, dataType, data);
    }

    /**
      * This method to send Response data for the request received from other server
     * @param  destination string as <poolName>@<remoteIP>@<requestId>
     * @param  dataType int
     * @param  data String
     * @param  rtcpSid String
      */
    public static void sendCBNotifyData(String destination, int dataType, String data, String rtcpSid) throws Exception
    {
        WCPSessionManager.sendCBNotifyData(destination, dataType, data, rtcpSid);
    }

    /**
      * This method to send request to server specified onpool
     * @param  poolName String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendRequest(String poolName, WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        // The request overloads fill in ip null, isFrwdRequest false, and no DC, rkey or cluster
        // before reaching the eight-argument sendRequest.
        return sendRequest(poolName, null, req, listener);
    }

    /**
      * This method to send request to server specified by onpool and remoteip
     * @param  poolName String
     * @param  ip String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendRequest(String poolName, String ip, WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        return sendRequest(poolName, ip, req, listener, false);
    }

    /**
      * This method to send request to server specified onpool
     * @param  poolName String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        return sendRequestToDR(poolName, req, listener, null);
    }

    /**
      * This method to send request to server specified onpool
     * @param  poolName String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req,  WCPResponseCBListener listener, String rkey) throws Exception
    {
        return sendRequestToDR(poolName, req, listener, rkey, null);
    }

    /**
      * This method to send request to server specified onpool
     * @param  poolName String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendRequestToDR(String poolName, WCPRequest req,  WCPResponseCBListener listener, String rkey, String cluster) throws Exception
    {
        // Uses the same pool path as sendRequest, with the DR DC id as target and no specific IP.
        return sendRequest(poolName, null, req, listener, false, DC.getDrDCId(), rkey, cluster);
    }

    /**
      * This method to send request to Destination specified onpool
      * @param  poolName String
      * @param  region Region
      * @param  req WCPRequest
      * @param  listener WCPResponseCBListener
      * @return WCPFuture
      */
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.Region region,  WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        // A region resolves to the id of its RW DC.
        return sendRequest(poolName, null, req, listener, false, region.getRWDC().getDCId(), null, null);
    }

    /**
      * This method to send request to Destination specified onpool
      * @param  poolName String
      * @param  dc DC
      * @param  req WCPRequest
      * @param  listener WCPResponseCBListener
      * @return WCPFuture
      */
    public static WCPFuture sendRequestToDc(String poolName, WMSDC.DC dc, WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        return sendRequest(poolName, null, req, listener, false, dc.getDCId(), null, null);
    }

    public static WCPFuture sendRequestToDc(String poolName, WMSDC.Region region,  WCPRequest req,  WCPResponseCBListener listener, String rkey, String cluster) throws Exception
    {
        return sendRequest(poolName, null, req, listener, false, region.getRWDC().getDCId(), rkey, cluster);
    }

    public static WCPFuture sendRequestToDc(String poolName, WMSDC.DC dc, WCPRequest req,  WCPResponseCBListener listener, String rkey, String cluster) throws Exception
    {
        return sendRequest(poolName, null, req, listener, false, dc.getDCId(), rkey, cluster);
    }

    /**
      * This method to send request to server specified by onpool and remoteip
     * @param  poolName String
     * @param  ip String
     * @param  req WCPRequest
     * @param  listener WCPResponseCBListener
     * @param  isFrwdRequest boolean
     * @return WCPFuture
      */

    protected static WCPFuture sendRequest(String poolName, String ip, WCPRequest req,  WCPResponseCBListener listener, boolean isFrwdRequest) throws Exception
    {
        return sendRequest(poolName, ip, req, listener, isFrwdRequest, null, null, null);
    }

    protected static WCPFuture sendRequest(String poolName, String ip, WCPRequest req,  WCPResponseCBListener listener, boolean isFrwdRequest, String dcName, String rkey, String cluster) throws Exception
    {
        // Central request path. It checks initialization, a non-null request and an existing pool,
        // then lets the pool send to the given IP or choose one. The forward flag and the DC, rkey
        // and cluster are passed through. The pool's WCPFuture is returned; failures are counted
        // and rethrown.
        if(!isInitialized)
        {
            throw new Exception("WCP not Initialized");
        }
        if(req == null)
        {
            throw new Exception("Invalid WCPRequest");
        }
        // An unknown pool is counted under CONNECTION_POOL_NOT_INITIALIZED before the try, so it
        // is not also counted as SEND_REQUEST_FAILED.
        if(connPoolMap.get(poolName) == null)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : "+poolName+"]");
            throw new Exception("WCPConnPool Not Initialized");
        }
        WCPFuture future  =null;
        try
        {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            if(ip != null)
            {
                future = connPool.sendRequest(req, listener, ip, isFrwdRequest, dcName, rkey, cluster);
            }
            else
            {
                future = connPool.sendRequest(req, listener, isFrwdRequest, dcName, rkey, cluster);
            }
            return future;
        }
        catch(Exception ex)
        {
            // Logged at INFO with only the message; the full stack trace goes to WCPUtil's debug
            // log.
            logger.log(Level.INFO,"[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED","[poolName : "+poolName+"][IP : "+ip+"]");
            throw ex;                
        }
    }

    /**
      * This method to send request to server which has registered for that api
     * @param  apiName String
     * @param  prd String
     * @param  wcpRequest WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendCBRequest(String apiName, String prd, WCPRequest wcpRequest,  WCPResponseCBListener listener) throws Exception
    {
        return sendCBRequest(apiName, prd, null, null, null, wcpRequest, listener);
    }

    /**
      * This method to send request to server which has registered for that api
     * @param  apiName String
     * @param  prd String
     * @param  setup
     * @param  ip
     * @param  poolName
     * @param  wcpRequest WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
      */
    public static WCPFuture sendCBRequest(String apiName, String prd, String setup, String ip, String poolName, WCPRequest wcpRequest,  WCPResponseCBListener listener) throws Exception
    {
        return WCPSessionManager.sendCBRequest(apiName, prd, setup, ip, poolName, wcpRequest, listener);
    }

    /**
      * This method to send request to server which has registered for that source
     * @param  source String
     * @param  wcpRequest WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
     * @deprecated To be used only for the backward compatibility. For recent client/server communications, prefer to use sendCBRequest(apiName, prd, wcpRequest, listener)
      */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static WCPFuture sendCBRequest(String source, WCPRequest wcpRequest,  WCPResponseCBListener listener) throws Exception
    {
        return sendCBRequest(source, null, null, wcpRequest, listener);
    }

    /**
      * This method to send request to server which has registered for that source
     * @param  source String
     * @param  ip
     * @param  poolName
     * @param  wcpRequest WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
     * @deprecated To be used only for the backward compatibility. For recent client/server communications, prefer to use sendCBRequest(apiName, prd, setup, ip, poolName, wcpRequest, listener);
      */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static WCPFuture sendCBRequest(String source, String ip, String poolName, WCPRequest wcpRequest,  WCPResponseCBListener listener) throws Exception
    {
        return sendCBRequest(source, null, ip, poolName, wcpRequest, listener);
    }

    /**
      * This method to send request to server which has registered for that source
     * @param  source String
     * @param  setup
     * @param  ip
     * @param  poolName
     * @param  wcpRequest WCPRequest
     * @param  listener WCPResponseCBListener
     * @return WCPFuture
     * @deprecated To be used only for the backward compatibility. For recent client/server communications, prefer to use sendCBRequest(apiName, prd, setup, ip, poolName, wcpRequest, listener);
      */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static WCPFuture sendCBRequest(String source, String setup, String ip, String poolName, WCPRequest wcpRequest,  WCPResponseCBListener listener) throws Exception
    {
        return WCPSessionManager.sendCBRequest(source, setup, ip, poolName, wcpRequest, listener);
    }

    /**
      * This method to forward the request to other server
     * @param  poolName String
     * @param  ip String
     * @param  req - WCPRequest
     * @param  res - WCPResponse
      */
    public static void forwardRequest(String poolName, String ip, WCPRequest req,  WCPResponse res) throws Exception
    {
        // The ForwardCBListener wraps the caller's response object, and isFrwdRequest is set to
        // true.
        sendRequest(poolName, ip, req, new ForwardCBListener(res), true);
    }

    /**
      * This method to forward the request packet to other server
     * @param  poolName String
     * @param  ip String
     * @param  packet - WCPPacket
     * @param  res - WCPResponse
      */
    public static WCPFuture forwardRequest(String poolName, String ip, WCPPacket packet,  WCPResponse res) throws Exception
    {
        if(!isInitialized)
        {
            throw new Exception("WCP not Initialized");
        }
        if(connPoolMap.get(poolName) == null)
        {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.CONNECTION_POOL_NOT_INITIALIZED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("CONNECTION_POOL_NOT_INITIALIZED", "[poolName : "+poolName+"]");
            throw new Exception("WCPConnPool Not Initialized");
        }
        WCPFuture future  =null;
        try
        {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // Forwards an already-built packet through the pool's forwardRequest and returns its
            // future, with the caller's response wrapped in a ForwardCBListener.
            future = connPool.forwardRequest(packet, ip, new ForwardCBListener(res));
            return future;
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"[Exception - WCPDispatcher][sendRequest] poolName={0} ip={1} errorMsg={2}", new Object[]{poolName, ip, ex.getMessage()});
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendRequest][" + poolName + "][" + ip + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_REQUEST_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_REQUEST_FAILED","[poolName : "+poolName+"][IP : "+ip+"]");
            throw ex;                
        }
    }

    /**
      * This method to forward the request to other server with the given listener
     * @param poolName
     * @param ip
     * @param req       WCPRequest
     * @param listener  WCPResponseCBListener
     * @throws Exception
     */
    public static void forwardRequest(String poolName, String ip, WCPRequest req,  WCPResponseCBListener listener) throws Exception
    {
        // Same as the response-based forward, except that the caller supplies the listener.
        sendRequest(poolName, ip, req, listener, true);
    }

    /**
      * This method to send request broadcast to all servers in specified pool
     * @param  poolName String
     * @param  req WCPRequest
     * @param  listener WCPBrdCstCBListnr
     * @return WCPBroadcastFuture
      */
    public static WCPBroadcastFuture sendBroadCastRequest(String poolName, WCPRequest req,  WCPBrdCstCBListnr listener) throws Exception
    {
        return sendBroadCastRequest(poolName, null, req, listener);
    }

    /**
      * This method to send request broadcast to the given DCs via specified pool
     * @param  poolName String
     * @param  dcNameList Set
     * @param  req WCPRequest
     * @param  listener WCPBrdCstCBListnr
     * @return WCPBroadcastFuture
      */
    public static WCPBroadcastFuture sendBroadCastRequestToDCs(String poolName, Set<WMSDC.DC> dcNameList, WCPRequest req,  WCPBrdCstCBListnr listener) throws Exception
    {
        // Broadcasts to a set of DCs through one pool. A null set throws; an empty set is passed
        // on as an empty id set.
        if(!isInitialized)
        {
            throw new Exception("WCP not Initialized");
        }
        if(req == null)
        {
            throw new Exception("Invalid WCPRequest");
        }
        if(dcNameList == null)
        {
            throw new Exception("Empty DC List");
        }
        if(connPoolMap.get(poolName) == null)
        {
            throw new Exception("WCPConnPool Not Initialized");
        }
        WCPBroadcastFuture bcFuture  =null;
        try
        {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // DC objects are reduced to their ids, so DCs that share an id collapse into one
            // entry.
            Set<String> dcListAsString = new HashSet<>();
            for(WMSDC.DC dc : dcNameList)
            {
                dcListAsString.add(dc.getDCId());
            }
            bcFuture = connPool.sendBroadCastRequestToDcs(req, listener, dcListAsString);
            return bcFuture;
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"[Exception - WCPDispatcher][sendBroadCastRequestToDCs] poolName={0} dcNameList={1} errorMsg={2}", new Object[]{poolName, dcNameList, ex.getMessage()});
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendBroadCastRequestToDCs][" + poolName + "][" + dcNameList + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_BROADCAST_REQUEST_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_BROADCAST_REQUEST_FAILED","[poolName : "+poolName+"][ipList : "+dcNameList+"]");
            throw ex;                
        }
    }


    /**
      * This method to send request broadcast to all servers in specified pool
     * @param  poolName String
     * @param  ipList Set
     * @param  req WCPRequest
     * @param  listener WCPBrdCstCBListnr
     * @return WCPBroadcastFuture
      */
    public static WCPBroadcastFuture sendBroadCastRequest(String poolName, Set<String> ipList, WCPRequest req,  WCPBrdCstCBListnr listener) throws Exception
    {
        if(!isInitialized)
        {
            throw new Exception("WCP not Initialized");
        }
        if(req == null)
        {
            throw new Exception("Invalid WCPRequest");
        }
        if(connPoolMap.get(poolName) == null)
        {
            throw new Exception("WCPConnPool Not Initialized");
        }
        WCPBroadcastFuture bcFuture  =null;
        try
        {
            WCPServerConnPool connPool = connPoolMap.get(poolName);
            if(connPool == null)
            {
                throw new Exception("WCPConnPool Not Initialized");
            }
            // Both branches pass ipList to the pool unchanged, null included.
            if(ipList != null)
            {
                bcFuture = connPool.sendBroadCastRequest(req, listener, ipList);
            }
            else
            {
                bcFuture = connPool.sendBroadCastRequest(req, listener, null);
            }
            return bcFuture;
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"[Exception - WCPDispatcher][sendBroadCastRequest] poolName={0} ipList={1} errorMsg={2}", new Object[]{poolName, ipList, ex.getMessage()});
            WCPUtil.printDebugLogs("[Exception - WCPDispatcher][sendBroadCastRequest][" + poolName + "][" + ipList + "][" + ex.getMessage() + "]",ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.SEND_BROADCAST_REQUEST_FAILED.getErrorCode(),1);
            WCPStats.addWCPErrorStats("SEND_BROADCAST_REQUEST_FAILED","[poolName : "+poolName+"][ipList : "+ipList+"]");
            throw ex;                
        }
    }

    /**
      * This method to get ServersList from admin server with Cluster name
     * @param clusterName String
     * @return Hashtable
      */
    @SuppressWarnings({"UseOfObsoleteCollectionType", "unchecked"})
    private static Hashtable<String,String> getSeedsMap(String clusterName, boolean isSelfConnEnabled)
    {
        // Returns an empty map for a null cluster, and null when the lookup keeps failing or finds
        // nothing. Otherwise it returns the lookup result with keys and values swapped.
        if(clusterName == null)
        {
            return new Hashtable<>();
        }
        try
        {
            Hashtable<String, String> ipPositionSeedsMap = new Hashtable<>();
            Hashtable<String,String> positionIpMap = null; 

            // The DC lookup is tried at most three times, with no wait between tries. Each failure
            // is logged with its try count, and the loop stops at the first success.
            int tryCount = 0;
            while(tryCount < 3)
            {
                try
                {
                    // isSelfConnEnabled is passed straight to the lookup, and the result is read
                    // under the cluster's name.
                    positionIpMap = (Hashtable<String,String>)DC.getIpsOfAClusterWithPosition(clusterName, false, isSelfConnEnabled).get(clusterName);
                    break;
                }
                catch(Exception e)
                {
                    logger.log(Level.WARNING, "Exception while getting seeds. clusterName="+clusterName+" retryCount="+tryCount, e);
                    tryCount++;
                }
            }
            // Three failed tries and an empty answer both end here: counted as SEEDS_EMPTY and
            // returned as null, which callers treat as a failed fetch.
            if(positionIpMap == null || positionIpMap.isEmpty())
            {
                logger.log(Level.INFO, "HB_ERR--> SeedsMap Empty for cluster={0}", clusterName);
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                    ComponentConstants.WCP_ENUM.SEEDS_EMPTY.getErrorCode(),1);
                WCPStats.addWCPErrorStats("SEEDS_EMPTY","[clusterName : "+clusterName+"]");
                return null;
            }
            // Keys and values are swapped. Example: {k1=v1, k2=v2} becomes {v1=k1, v2=k2}; if two
            // keys share a value, only one of them survives.
            for(String ip : positionIpMap.keySet())
            {
                ipPositionSeedsMap.put(positionIpMap.get(ip), ip);
            }
            return ipPositionSeedsMap;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "[Exception][WCPDispatcher - getSeedsMap] cluster=" + clusterName, ex);
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),
                ComponentConstants.WCP_ENUM.GETTING_SEEDS_MAP.getErrorCode(),1);
            WCPStats.addWCPErrorStats("EXCEPTION_IN_SEEDS_MAP","[clusterName : "+clusterName+"]");
            return null;
        }
    }

    /**
      * This method to enable onDemand connection for specified pool
     * @param poolName String
     * @return boolean
      */
    public static boolean enableOnDemandConnection(String poolName)
    {
        // Sets the on-demand flag on an existing pool and returns false for a null or unknown
        // name. After this, seed refreshes skip the pool and IDB sends from it throw.
        if(poolName != null && connPoolMap.get(poolName) != null)
        {
            connPoolMap.get(poolName).setOnDemand(true);
            return true;
        }
        return false;
    }

    /**
      * This method to enable debug logs
     * @param status boolean
      */
    public static void setDebugLogStatus(boolean status)
    {
        WCPConfManager.setDebugLogStatus(status);
    }

    /**
      * This method to set WCPMaxAcceptableDataSize
     * @param size long
      */
    public static void setWcpMaxAcceptableDataSize(long size)
    {
        WCPConfManager.setWcpMaxAcceptableDataSize(size);
    }

    /**
      * This method to get wcp Qstats
      */
    public static Hashtable<String,Hashtable<String, Hashtable<String, String>>> getWCPQStats()
    {
        // Collects each pool's queue stats under its pool name.
        Hashtable<String,Hashtable<String, Hashtable<String, String>>> connPoolStats = new Hashtable<>();
        Iterator<String> itr = connPoolMap.keySet().iterator();
        while(itr.hasNext())
        {
            String poolName = itr.next();
            connPoolStats.put(poolName, (connPoolMap.get(poolName)).getWCPQStats());
        }
        return connPoolStats;
    }

    /**
      * This method to get wcp Qstats of a pool
      */
    public static Hashtable<String, Hashtable<String, String>> getWCPQStats(String poolName)
    {
        if( (connPoolMap.get(poolName)) != null)
        {
            return (connPoolMap.get(poolName)).getWCPQStats();
        }
        return null;
    }

    /**
      * This method to get wcp Qstats
      */
    public static Hashtable<String, String> getWCPQStats(String poolName, String ip)
    {
        if( (connPoolMap.get(poolName)) != null)
        {
            return (connPoolMap.get(poolName)).getWCPQStats(ip);
        }
        return null;
    }

    /*
     * This method to check whether the wcp request request is expired or not
     */
    public static boolean isWCPReqExpired(String id)
    {
        // Ids have the form pool@request@expiryMillis, and only the third part is read here.
        // Example: with the clock at 1500, an id ending in @1000 is expired and one ending in
        // @2000 is not. An id that fails to parse, or has fewer than three parts, counts as
        // expired.
        try
        {
            String[] splt = id.split("@");
            long expTime = Long.parseLong(splt[2]);
            if(System.currentTimeMillis() > expTime)
            {
                return true; //expired
            }
            return false; //not expired            
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - isWCPReqExpired]["+id+"]", e);
        }
        return true; //expired
    }

    /*
     * This method to invalidate wcpRequest and its stats upto  the request timeout value
     */
    public static boolean invalidateWCPRequest(ArrayList<Object> list)
    {
        // Expired ids are invalidated in their pool, when the pool still exists, and removed from
        // the timeout tracker. Live ids are touched in the tracker under their expiry time. The
        // first exception stops the loop and leaves later ids unprocessed; true is returned in
        // every case.
        try
        {
            Iterator<Object> itr = list.iterator();
            while(itr.hasNext())
            {
                // Each element must be a String id in the pool@request@expiryMillis form; anything
                // else throws.
                String id = (String)itr.next();
                String[] splt = id.split("@");
                long expTime = Long.parseLong(splt[2]);
                if(System.currentTimeMillis() > expTime)
                {
                    if((connPoolMap.get(splt[0])) != null)
                    {
                        (connPoolMap.get(splt[0])).invalidateWCPRequest(splt[1]);
                    }
                    // The tracker entry is addressed by both the expiry time and the full id.
                    WCPReqTimeOutListener.TRACKER.remove(expTime, id);
                }
                else
                {
                    WCPReqTimeOutListener.TRACKER.touch(expTime, id);
                }
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"NSERR--> Error while invalidating WCPRequest. "+list,ex);
        }
        return true;
    }

    /*
     * This method to check whether the wcp request is valid or not
     */
    public static boolean isValidRequest(String id)
    {
        // An id is valid only if it has not expired, its pool exists and that pool still accepts
        // the request id. Parse errors count as invalid.
        try
        {
            String[] splt = id.split("@");
            long expTime = Long.parseLong(splt[2]);
            if(System.currentTimeMillis() > expTime)
            {
                return false; //in-valid
            }
            if((connPoolMap.get(splt[0])) != null)
            {
                return (connPoolMap.get(splt[0])).isValidRequest(splt[1]);
            }        
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - isValidRequest]["+id+"]", e);
        }
        return false; //in-valid    
    }

    public static boolean isInitialised()
    {
        return isInitialized;
    }

    public static int pauseDataStream() throws Exception
    {
        // The no-argument pause and resume forms use the uri srv.
        return pauseDataStream("srv");
    }

    public static int pauseDataStream(String uri) throws Exception
    {
        return WCPSessionManager.pauseDataStream(uri);
    }

    public static int resumeDataStream() throws Exception
    {
        return resumeDataStream("srv");
    }

    public static int resumeDataStream(String uri) throws Exception
    {
        return WCPSessionManager.resumeDataStream(uri);
    }

    public static int abortAR() throws Exception
    {
        // Resumes the srv data streams, then reopens the queue of every pool, and returns the
        // number of resumed sessions.
        int resumedSessionsCount = WCPSessionManager.resumeDataStream("srv");
        reopenClientConnections();
        return resumedSessionsCount;
    }

    /**
     * Polls until the queues of AR-enabled pools are empty or the time budget runs out, sleeping
     * retryInterval between polls; retryDuration is in the same unit. Example: duration 10 with
     * interval 2 gives five polls, at counts 0 to 4. Returns true as soon as the queues are empty;
     * otherwise a final pass decides.
     */
    public static boolean drain(long retryDuration, int retryInterval, TimeUnit timeUnit)
    {
        int size = 0;
        long retryCount = 0;
        int pendingResponseSize = 0;
        // With retryInterval 0 the bound never moves, so the loop ends only when the queues empty.
        // With retryDuration 0 or less, no poll runs and the final pass decides at once.
        while(retryCount*retryInterval < retryDuration)
        {
            size = 0;
            pendingResponseSize = 0;
            for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
            {
                WCPServerConnPool connPool = entry.getValue();
                // Pending responses are summed over every pool, AR-enabled or not, but they are
                // only logged and do not hold up the drain.
                pendingResponseSize += connPool.getPendingResponses();
                // Only AR-enabled pools add to the queue size.
                if(!connPool.isAREnabled())
                {
                    continue;
                }
                size += connPool.getTotalQueueSize();
            }
            if(size == 0)
            {
                logger.log(Level.INFO, "HB--> DRAIN completed. All queues are empty.");

                if(pendingResponseSize > 0)
                {
                    logger.log(Level.INFO, "HB--> DRAIN completed. totalQsize={0} completed. pendingResponses={1} retryCount={2} in TotalDuration={3}ms", new Object[]{size, pendingResponseSize, retryCount, retryDuration});
                }
                return true;
            }
            try
            {
                logger.log(Level.INFO, "HB--> DRAIN totalQsize={0} completed. pendingResponses={1} retryCount={2} in TotalDuration={3}ms", new Object[]{size, pendingResponseSize, retryCount, retryDuration});
                // The count is raised before the sleep, so an interrupted sleep still uses up one
                // poll.
                retryCount++;
                timeUnit.sleep(retryInterval);
            }
            catch(InterruptedException e)
            {
                logger.log(Level.FINE, "InterruptedException", e);
            }
        }
        if(pendingResponseSize == 0)
        {
            logger.log(Level.INFO, "HB--> Success. No Pending Responses.");
        }
        // Final pass after the timeout. Backlog in on-demand pools is logged but not counted, so a
        // drain left with only on-demand backlog still returns true.
        size = 0;
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            WCPServerConnPool connPool = entry.getValue();
            if(!connPool.isAREnabled())
            {
                continue;
            }
            int currPoolSize = connPool.getTotalQueueSize(); 
            if(currPoolSize > 0)
            {
                logger.log(Level.INFO, "HB--> DRAIN FAILED poolName={0} bqsize={1} isOnDemand={2}", new Object[]{entry.getKey(), currPoolSize, connPool.isOnDemand()});
                if(!connPool.isOnDemand())
                {
                    size += currPoolSize;
                }
            }
            int pendingResponses = connPool.getPendingResponses();
            if(pendingResponses > 0)
            {
                logger.log(Level.INFO, "HB--> DRAIN pendingResponses found. poolName={0} pendingResponsesCount={1} isOnDemand={2}", new Object[]{entry.getKey(), pendingResponses, connPool.isOnDemand()});
            }
        }
        if(size == 0)
        {
            return true;
        }
        return false;
    }

    public static int drainAndClose(long retryDuration, int retryInterval, TimeUnit timeUnit)
    {
        return drainAndClose(retryDuration, retryInterval, false, timeUnit);
    }

    /**
     * Runs drain, then counts the AR-enabled pools. It returns -1 only when proceedOnFailure is
     * true and the drain failed; otherwise it returns the count whether or not the drain
     * succeeded. No pool is closed here.
     */
    public static int drainAndClose(long retryDuration, int retryInterval, boolean proceedOnFailure, TimeUnit timeUnit)
    {
        int count = 0;
        boolean isDrained = drain(retryDuration, retryInterval, timeUnit);
        logger.log(Level.INFO, "HB--> DRAIN isDrained = {0} proceedOnFailure={1}", new Object[]{isDrained, proceedOnFailure});
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            WCPServerConnPool connPool = entry.getValue();
            if(connPool.isAREnabled())
            {
                count++;
                logger.log(Level.INFO, "HB--> AR Enabled ConnectionPool BQ, while AR. poolName = {0}", entry.getKey());
            }
        }
        if(proceedOnFailure && !isDrained)
        {
            logger.log(Level.INFO, "HB--> DRAIN Failed. ProceedOnFailure. drainedPools={0}", count);
            return -1;
        }
        return count;
    }

    public static int getConnectionPoolCount()
    {
       return connPoolMap.size();
    }

    /**
     * Counts the AR-enabled pools, the same set whose queues drain waits on.
     */
    public static int getARConnectionPoolCount()
    {
        int count = 0;
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            WCPServerConnPool connPool = entry.getValue();
            if(!connPool.isAREnabled())
            {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Calls openQueue on every registered pool and always returns true.
     */
    public static boolean reopenClientConnections()
    {
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            logger.log(Level.INFO, "HB--> reopen BQ. poolName = {0}", entry.getKey());
            WCPServerConnPool connPool = entry.getValue();
            connPool.openQueue();
        }
        return true;
    }

    /**
     * The session manager's status goes under Servers, followed by one entry per pool and then an
     * _order list of the keys in insertion order.
     */
    public static LinkedHashMap<String, Object> getStatus()
    {
        LinkedHashMap<String, Object> wcpServerConnPoolStatus = new LinkedHashMap<>();
        wcpServerConnPoolStatus.put("Servers", WCPSessionManager.getStatus());
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            wcpServerConnPoolStatus.put(entry.getKey(), entry.getValue().getStatus());
        }
        // The key list is captured before _order is added, so _order does not list itself.
        // Example: with pools p1 and p2 it holds Servers followed by the two pool names in the
        // map's iteration order.
        wcpServerConnPoolStatus.put("_order", new ArrayList<>(wcpServerConnPoolStatus.keySet()));
        return wcpServerConnPoolStatus;
    }

    public static LinkedHashMap<String, Object> getDetailedStatus()
    {
        LinkedHashMap<String, Object> wcpServerConnPoolStatus = new LinkedHashMap<>();
        wcpServerConnPoolStatus.put("Servers", WCPSessionManager.getDetailedStatus());
        for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
        {
            wcpServerConnPoolStatus.put(entry.getKey(), entry.getValue().getDetailedStatus());
        }
        wcpServerConnPoolStatus.put("_order", new ArrayList<>(wcpServerConnPoolStatus.keySet()));
        return wcpServerConnPoolStatus;
    }

    /**
     * An unknown name gets a map with a single Error entry instead of null.
     */
    public static LinkedHashMap<String, Object> getDetailedStatus(String poolName)
    {
        if(!connPoolMap.containsKey(poolName))
        {
            LinkedHashMap<String, Object> errorStatus = new LinkedHashMap<>();
            errorStatus.put("Error", "Invalid Connection Pool Name");
            return errorStatus;
        }
        return connPoolMap.get(poolName).getDetailedStatus();
    }
    
    /**
     * When initialized, adds the start time and running time from initTime, the pool count and
     * names, the session status and each pool's status, ending with _order. Otherwise the map
     * holds only a Not initialised entry.
     */
    static LinkedHashMap<String, Object> getInfo()
    {
        LinkedHashMap<String, Object> wcpStatusMap = new LinkedHashMap<>();
        if(isInitialized)
        {
            wcpStatusMap.put("WCP Status", "Enabled");
            wcpStatusMap.put("Initialised Time", WMSUtil.HumanReadable.getTime(initTime));
            wcpStatusMap.put("WCP running time", WMSUtil.HumanReadable.getDuration(System.currentTimeMillis() - initTime));
            wcpStatusMap.put("Connection Pools Created", connPoolMap.size());
            wcpStatusMap.put("Connection Pool List", connPoolMap.keySet());
            wcpStatusMap.put("Servers count", WCPSessionManager.getStatus());
            for(Map.Entry<String, WCPServerConnPool> entry : connPoolMap.entrySet())
            {
                wcpStatusMap.put(entry.getKey(), entry.getValue().getStatus());
            }
            wcpStatusMap.put("_order", new ArrayList<>(wcpStatusMap.keySet()));
        }
        else
        {
            wcpStatusMap.put("WCP Status", "Not initialised");
        }
        return wcpStatusMap;
    }

    public static boolean isValidPool(String poolName)
    {
        return connPoolMap.containsKey(poolName);
    }

    /**
     * Expects a registered pool name; the pool decides the result.
     */
    public static boolean blockIP(String poolName, String ip)
    {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.blockIP(ip);
    }

    public static String unblockIP(String poolName, String ip)
    {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.unblockIP(ip);
    }

    public static Hashtable<String, Object> getBlockedIPs(String poolName)
    {
        WCPServerConnPool connPool = connPoolMap.get(poolName);
        return connPool.getBlockedIPs();
    }

    /**
     * Gathers blocked IPs from every pool and keeps only pools with at least one entry. With no
     * pools, or before initialization, a single Error entry is returned.
     */
    public static Hashtable<String, Object> getBlockedIPs()
    {
        Hashtable<String, Object> blockedPools = new Hashtable<>();
        if(connPoolMap != null && connPoolMap.size() > 0)
        {
            for(String poolName : connPoolMap.keySet())
            {
                Hashtable<String, Object> blockedMap = getBlockedIPs(poolName);
                if(blockedMap.size() > 0)
                {
                    blockedPools.put(poolName, blockedMap);
                }
            }
        }
        else
        {
            blockedPools.put("Error", "No WCP connection pools");
        }
        return blockedPools;
    }

    /**
     * Registers the stats measurement definitions by key; each value is an array-style string
     * handed to StatsConf unchanged.
     */
    private static void initInfluxStatsConf()
    {
        Hashtable<String, String> statsDefs = new Hashtable<>();
        statsDefs.put("wcp_clientdata","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdata\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\",\"communication\"],[],[\"count\"]]");
        statsDefs.put("wcp_clientconn","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientconn\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"connstatus\",\"reason\"],[],[\"connecttime\",\"onconnect\",\"onclose\",\"connlife\"]]");
        statsDefs.put("wcp_clientdatasize_range","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdatasize_range\",false,true,0,,,,,3],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"status\"],[],[\"data_size\"]]");
        statsDefs.put("wcp_clientlivestats","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientlivestats\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"connections\",\"optimalconn\",\"bqrate\",\"bqsize\",\"notify_handler_qsize\",\"response_handler_qsize\",\"idb_notifier_qsize\",\"cb_response_handler_qsize\",\"meta_queue_size\",\"pending_responses\"]]");
        statsDefs.put("wcp_clientrtt","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\"],[],[\"rtt\",\"count\"]]");
        statsDefs.put("wcp_clientrtt_range","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt_range\",false,true,10,,,,,2],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\",\"packet_type\"],[],[\"rtt\"]]");
        statsDefs.put("wcp_serverrtt_range","[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverrtt_range\",false,true,1000,,,,,2],[\"servertype\",\"remote_servertype\",\"context\",\"remoteip\",\"packet_type\"],[],[\"rtt\"]]");
        statsDefs.put("wcp_serverdata","[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverdata\",false],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"context\",\"remoteip\",\"packet_type\",\"communication\"],[],[\"count\",\"bqtime\",\"nettime\",\"totaltime\"]]");
        statsDefs.put("wcp_server_api_data","[[\"qos\",\"qos_wcp\",\"\",\"wcp_server_api_data\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"api_name\",\"context\",\"packet_type\",\"communication\"],[\"remoteip\"],[\"count\",\"bqtime\",\"nettime\",\"totaltime\"]]");
        statsDefs.put("wcp_reconnect","[[\"qos\",\"qos_wcp\",\"\",\"wcp_reconnect\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"recconnect_count\"]]");
        statsDefs.put("wcp_force_close","[[\"qos\",\"qos_wcp\",\"\",\"wcp_force_close\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"close\"]]");
        statsDefs.put("wcp_listnr_process_time","[[\"qos\",\"qos_wcp\",\"\",\"wcp_listnr_time\",false],[\"listener_action\",\"servertype\",\"cluster_name\",\"remoteip\"],[],[\"process_time\",\"count\"]]");
        statsDefs.put("wcp_bqsize","[[\"qos\",\"qos_wcp\",\"\",\"wcp_bqsize\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"remoteip\"],[],[\"bqsize\"]]");
        statsDefs.put("wcp_frwd_misuse","[[\"qos\",\"qos_wcp\",\"\",\"wcp_frwd_misuse\",false],[\"servertype\"],[],[\"misuse_cnt\"]]");
        statsDefs.put("wcp_srv_hits","[[\"qos\",\"qos_wcp\",\"\",\"wcp_srv_hits\",false],[\"servertype\",\"remote_servertype\",\"remoteip\",\"servlet\",\"module\",\"submodule\",\"status\"],[],[\"count\",\"processtime\"]]");
        statsDefs.put("wcp_api_hits","[[\"qos\",\"qos_wcp\",\"\",\"wcp_api_hits\",false],[\"servertype\",\"prd\",\"servlet\",\"module\",\"submodule\",\"status\"],[\"remoteip\"],[\"count\",\"processtime\"]]");
        statsDefs.put("wcp_req_timeout","[[\"qos\",\"qos_wcp\",\"\",\"wcp_req_timeout\",false],[\"servertype\",\"remote_servertype\",\"poolname\",\"cluster_name\",\"remote_cluster_name\",\"remoteip\",\"servlet\",\"is_forward_req\",\"cause\"],[],[\"count\"]]");
        statsDefs.put("wcp_clientrtt_size","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientrtt_size\",false],[\"poolname\",\"uri\",\"servertype\",\"remote_servertype\",\"remote_clustername\",\"remoteip\",\"packet_type\"],[],[\"size\",\"in\",\"out\"]]");
        statsDefs.put("wcp_serverrtt_size","[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverrtt_size\",false],[\"context\",\"uri\",\"servertype\",\"remote_servertype\",\"remote_clustername\",\"remoteip\",\"packet_type\"],[],[\"size\",\"in\",\"out\"]]");
        statsDefs.put("wcp_cv_mismatch","[[\"qos\",\"qos_wcp\",\"\",\"wcp_cv_mismatch\",false],[\"cluster_name\"],[\"old_cv\",\"new_cv\"],[\"count\"]]");
        statsDefs.put("wcpapirebalancer","[[\"metric\",\"metric_wcp\",\"\",\"autorebalancer\",\"false\"],[\"cluster\",\"redirectip\",\"apiname\",\"prd\",\"remoteip\",\"status\"],[],[\"sidCount\"]]");
        statsDefs.put("wcp_controlpacket_err","[[\"qos\",\"qos_wcp\",\"\",\"wcp_controlpacket_err\",false],[\"poolname\"],[\"old_cv\",\"new_cv\"],[\"count\"]]");
        statsDefs.put("wcp_randomsid_res","[[\"qos\",\"qos_wcp\",\"\",\"wcp_randomsid_res\",false],[\"uri\"],[\"reqsource\",\"sid\"],[\"count\"]]");
        statsDefs.put("wcp_filter_fail","[[\"qos\",\"qos_wcp\",\"\",\"wcp_filter_fail\",false],[\"packet_type\",\"filter_type\",\"servlet_or_context\"],[\"remoteip\"],[\"count\"]]");
        statsDefs.put("wcp_servlet_notfound","[[\"qos\",\"qos_wcp\",\"\",\"wcp_servlet_notfound\",false],[\"remote_servertype\",\"servlet\",\"uri\"],[\"remoteip\"],[\"count\"]]");
        statsDefs.put("wcp_accesslogger","[[\"qos\",\"qos_wcp\",\"\",\"wcp_accesslogger\",false],[\"cluster_name\",\"servlet\",\"uri\"],[\"remoteip\"],[\"qsize\",\"log_time\",\"count\"]]");
        statsDefs.put("wcp_request_time","[[\"qos\",\"qos_wcp\",\"\",\"wcp_request_time\",false],[\"servertype\",\"cluster_name\",\"poolname\",\"destip\",\"servlet\",\"response_code\"],[],[\"totaltime\",\"count\"]]");
        statsDefs.put("wcp_serversession_stats","[[\"qos\",\"qos_wcp\",\"\",\"wcp_serversession_stats\",false],[\"servertype\",\"cluster_name\",\"operation\",\"uri\",\"source\",\"ip\",\"poolname\",\"context\"],[\"req_source\",\"sid\"],[\"listener_time\",\"count\"]]");
        statsDefs.put("wcp_frwd_requests","[[\"qos\",\"qos_wcp\",\"\",\"wcp_frwd_requests\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_clustername\",\"poolname\",\"remoteip\",\"destination_ip\",\"servlet\"],[\"frwdips\",\"reqid\"],[\"count\"]]");
        statsDefs.put("wcp_handler_processtime","[[\"qos\",\"qos_wcp\",\"\",\"wcp_handler_processtime\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"context\",\"handler_name\"],[],[\"processtime\",\"count\"]]");
        statsDefs.put("wcp_error_monitoring","[[\"qos\",\"qos_wcp\",\"\",\"wcp_errors\",false],[\"error_type\",\"servertype\",\"cluster\"],[\"message\"],[\"count\"]]");
        statsDefs.put("idbloadtest","[[\"qos\",\"qos_wcp\",\"\",\"idb_load_test\",false],[\"data_type\",\"destination_dc\",\"source_dc\",\"cluster\"],[\"batchid\"],[\"forward_time\",\"round_trip_time\",\"payload_size\",\"count\"]]");
        statsDefs.put("wcp_serverdata_size","[[\"qos\",\"qos_wcp\",\"\",\"wcp_serverdata_size\",false,true,0,,,,,3],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"context\",\"remoteip\",\"packet_type\"],[],[\"datasize\"]]");
        statsDefs.put("wcp_clientdata_size","[[\"qos\",\"qos_wcp\",\"\",\"wcp_clientdata_size\",false,true,0,,,,,3],[\"uri\",\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"destination_ip\",\"packet_type\"],[],[\"datasize\"]]");
        statsDefs.put("wcp_security_failure","[[\"qos\",\"qos_wcp\",\"\",\"wcp_security_failure\",false],[\"uri\",\"source\",\"cluster\",\"poolname\",\"context\",\"remoteip\",\"failed_status\"],[],[\"count\"]]");
        statsDefs.put("wcp_connpool_time","[[\"qos\",\"qos_wcp\",\"\",\"wcp_connpool_time\",false],[\"servertype\",\"remote_servertype\",\"clustername\",\"remote_clustername\",\"poolname\",\"context\"],[],[\"init_time\",\"count\"]]");
        statsDefs.put("wcp_req_proc_isolation","[[\"qos\",\"qos_wcp\",\"\",\"wcp_req_proc_isolation\",false],[\"servertype\",\"remote_servertype\",\"remoteip\",\"uri\"],[],[\"iso_started\",\"start_time\",\"isolation_ended\",\"iso_end_time\",\"iso_duration\",\"iso_req_in\",\"iso_req_out\"]]");
        statsDefs.put("wcp_block_info_api","[[\"qos\",\"qos_wcp\",\"\",\"wcp_block_info\",false],[\"uri\",\"servertype\",\"cluster_name\",\"apiname\",\"prd\",\"poolname\",\"remote_ip\",\"packet_type\"],[],[\"count\"]]");
        statsDefs.put("wcp_block_info_srv","[[\"qos\",\"qos_wcp\",\"\",\"wcp_block_info\",false],[\"uri\",\"servertype\",\"cluster_name\",\"remote_servertype\",\"remote_cluster_name\",\"poolname\",\"remote_ip\",\"packet_type\"],[],[\"count\"]]");
        statsDefs.put("wcp_multiple_sendresponse","[[\"qos\",\"qos_wcp\",\"\",\"wcp_multiple_sendresponse\",false],[\"servertype\",\"cluster_name\",\"remote_ip\",\"servlet_name\"],[\"reqid\",\"resid\"],[\"count\"]]");
        statsDefs.put("wcp_dropped_req","[[\"qos\",\"qos_wcp\",\"\",\"wcp_dropped_req\",false],[\"servertype\",\"cluster_name\",\"remote_servertype\",\"remote_ip\",\"servlet_name\",\"reason\"],[\"reqid\"],[\"origin_time\",\"expiry_time\",\"process_time\",\"count\"]]");
        statsDefs.put("deprecation_status","[[\"qos\",\"qos_wcp\",\"\",\"deprecation_status\",false],[\"servertype\",\"clustername\",\"feature\",\"servletname\",\"poolname\",\"version\"],[],[\"count\"]]");
        statsDefs.put("wcp_security_status","[[\"qos\",\"qos_wcp\",\"\",\"wcp_security_status\",false],[\"servertype\",\"clustername\",\"wcp_security\",\"wcp_api_security\",\"is_api_server\"],[],[\"count\"]]");
        statsDefs.put("nio_write_processing_time","[[\"qos\",\"qos_wcp\",\"\",\"nio_write_processing_time\",false],[\"servertype\",\"clustername\",\"remote_servertype\",\"remote_clustername\",\"nio_context\",\"poolname\",\"context\",\"remoteip\"],[],[\"processing_time\",\"count\"]]");
        statsDefs.put("nio_write_debug","[[\"qos\",\"qos_wcp\",\"\",\"nio_write_debug\",false],[\"servertype\",\"clustername\",\"remote_servertype\",\"remote_clustername\",\"nio_context\",\"poolname\",\"context\",\"remoteip\",\"process\"],[],[\"processing_time\",\"size\",\"count\"]]");
        statsDefs.put("wcp_ack_loss","[[\"qos\",\"qos_wcp\",\"\",\"wcp_ack_loss\",false],[\"servertype\",\"remote_servertype\",\"cluster_name\",\"remote_cluster_name\",\"poolname\",\"destination_ip\"],[\"sid\"],[\"percentage\",\"count\"]]");

        // StatsDB is initialized only when StatsConf reports that the definitions loaded.
        if(StatsConf.loadStatsKeyDef(statsDefs))
        {
            StatsDB.initialize();
            logger.log(Level.INFO, "[WCPDispatcher - Influx Stats Initialized!!]");
        }
    }

    /**
     * Refreshes the WebSockets of every pool. Each pool's count is returned as a string, plus
     * TOTAL_COUNT as their sum; for example, counts 3 and 2 give TOTAL_COUNT 5.
     */
    protected static Hashtable<String, String> refreshWebSocket() throws Exception
    {
        int count = 0;
        Hashtable<String, String> result = new Hashtable<>();
        for(String poolName : connPoolMap.keySet())
        {
            int countPerPool = refreshWebSocket(poolName);
            result.put(poolName, Integer.toString(countPerPool));
            count += countPerPool;
        }
        result.put("TOTAL_COUNT", Integer.toString(count));//No I18N
        return result;
    }

    /**
     * -1 marks an unknown pool; the aggregate form only passes registered names.
     */
    protected static int refreshWebSocket(String poolName) throws Exception
    {
        if(connPoolMap.containsKey(poolName))
        {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            int count = conn.refreshWebSocket();
            return count;
        }
        return -1;
    }

    public static boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Expects a registered pool name.
     */
    public static boolean isOnDemand(String poolName)
    {
        return (connPoolMap.get(poolName)).isOnDemand();
    }

    /**
     * An unknown pool is only logged.
     */
    public static void enableForceCloseConn(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).enableForceCloseConn();
        }
        else 
        {
            logger.log(Level.INFO, "HB_ERR--> enableForceCloseConn - poolName not found. poolName={0}", poolName);
        }
    }

    public static void enableForceCloseConn()
    {
        // Applies to every registered pool, and does nothing when there are none or before
        // initialization.
        if(connPoolMap != null && connPoolMap.size() > 0)
        {
            for(String poolName : connPoolMap.keySet())
            {
                enableForceCloseConn(poolName);
            }
        }
    }
    
    public static void disableForceCloseConn(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).disableForceCloseConn();
        }
        else 
        {
            logger.log(Level.INFO, "HB_ERR--> disableForceCloseConn - poolName not found. poolName={0}", poolName);
        }
    }
    public static void disableForceCloseConn()
    {
        if(connPoolMap != null && connPoolMap.size() > 0)
        {
            for(String poolName : connPoolMap.keySet())
            {
                disableForceCloseConn(poolName);
            }
        }
    }
    
    /**
     * A null IP returns -1 instead of a count.
     */
    public static int getSessionsCount(String remoteip)
    {
        if(remoteip != null)
        {
            return WCPSessionManager.getSessionsCount(remoteip);
        }
        return -1;
    }
    
    public static boolean isSessionAvailable(String remoteip)
    {
        if(remoteip != null)
        {
            return WCPSessionManager.isSessionAvailable(remoteip);
        }
        return false;
    }

    /**
     * True if any registered pool targets the cluster; refreshSeeds returns false early when none
     * does.
     */
    public static boolean isConnPoolAvailable(String clusterName)
    {
        if(clusterName != null)
        {
            for(String poolname : connPoolMap.keySet())
            {
                WCPServerConnPool connPool = connPoolMap.get(poolname);
                if(clusterName.equals(connPool.getClusterName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for an unknown pool. The self-connection flag decides which seed map the pool
     * gets on a cluster refresh.
     */
    public static void enableSelfConnection(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).enableSelfConnection();
        }        
    }

    public static void disableSelfConnection(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).disableSelfConnection();
        }        
    }

    /**
     * An unknown pool is ignored without logging.
     */
    public static void registerAccessTokenProvider(String poolName, AuthHandler accessTokenProvider)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).registerAccessTokenProvider(accessTokenProvider);
            logger.log(Level.INFO, "HB--> registerAccessTokenProvider. poolname={0} accessTokenProvider={1}", new Object[]{poolName, accessTokenProvider.getClass()});
        }
    }

    public static void enableSSL(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).enableSSL();
            logger.log(Level.INFO, "HB--> SSL enabled. poolname={0}", poolName);
        }
    }

    public static void disableSSL(String poolName)
    {
        if(connPoolMap.containsKey(poolName))
        {
            (connPoolMap.get(poolName)).disableSSL();
            logger.log(Level.INFO, "HB--> SSL disabled. poolname={0}", poolName);
        }
    }

    /**
     * The clearBQData forms default ip to null, meaning the whole pool, drainLimit to 0 and ccFlag
     * to false.
     */
    public static int clearBQData(String poolName)
    {
        return clearBQData(poolName, null, 0);
    }

    public static int clearBQData(String poolName, int drainLimit)
    {
        return clearBQData(poolName, null, drainLimit);
    }
    
    public static int clearBQData(String poolName, int drainLimit, boolean ccFlag)
    {
        return clearBQData(poolName, null, drainLimit, ccFlag);
    }
    
    public static int clearBQData(String poolName, String ip)
    {
        return clearBQData(poolName, ip, 0);
    }

    public static int clearBQData(String poolName, String ip, int drainLimit)
    {
        return clearBQData(poolName, ip, drainLimit, false);
    }
    /**
     * Clears buffered queue data for a whole pool, or for one IP within it, and returns the pool's
     * result. An unknown pool is logged and gives 1.
     */
    public static int clearBQData(String poolName, String ip, int drainLimit, boolean ccFlag)
    {
        if(connPoolMap.containsKey(poolName))
        {
            // An empty or null IP selects the whole-pool variant.
            if(CommonUtil.isEmpty(ip))
            {
                return (connPoolMap.get(poolName)).clearBQData(drainLimit, ccFlag);
            }
            else
            {
                return (connPoolMap.get(poolName)).clearBQData(ip,drainLimit,ccFlag);
            }
        }
        else 
        {
            logger.log(Level.INFO, "HB--> BufferedQueue - clearBQData - poolName not found. poolName={0}", poolName);
        }
        return 1;
    }

    /**
     * Builds one summary line per pool; pools whose config lookup returns null are skipped.
     */
    public static Hashtable<String, String> getConnPoolInfo()
    {
        Hashtable<String, String> info = new Hashtable<>();
        for(String poolname : connPoolMap.keySet())
        {
            WCPConnPoolConfig conf = getConnPoolConfig(poolname);
            if(conf == null)
            {
                continue;
            }
            // Example: a pool on cluster c1 with context ctx gives Remote Cluster:c1, a tab, then
            // Context:ctx.
            StringBuilder shortInfo = new StringBuilder();
            shortInfo.append("Remote Cluster:");
            shortInfo.append(conf.getClusterName());
            shortInfo.append("\tContext:");
            shortInfo.append(conf.getContext());

            info.put(poolname, shortInfo.toString());
        }
        return info;
    }

    /**
     * Unlike most lookups here, an unknown pool throws instead of returning null.
     */
    public static Hashtable<String, String> getConnPoolInfo(String poolName) throws Exception
    {
        if(connPoolMap.containsKey(poolName))
        {
            return getConnPoolConfig(poolName).getInfo();
        }
        throw new Exception("poolName is not Valid. poolName="+poolName);
    }

    /**
     * An unknown pool is ignored.
     */
    public static void closeAllConnectionOfPool(String poolName) throws Exception
    {
        if(connPoolMap.containsKey(poolName))
        {
             WCPServerConnPool conn = connPoolMap.get(poolName);
             conn.closeAllConnection();
        }
    }
    
    /**
     * Returns null for an unknown pool.
     */
    public static LinkedHashMap<String,Object> getWSStats(boolean humanReadable, String poolName, String param, String sid)
    {
        if(connPoolMap.containsKey(poolName))
        {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            return conn.getWSStats(humanReadable, param, sid);
        }       
        return null;
    }
    
    /**
     * Returns null for an unknown pool; the pool writes the packet for the given sid within
     * timeOut.
     */
    public static LinkedHashMap<String,Object> writeDummyPacket(String poolName, String sid, long timeOut) throws Exception
    {
        if(connPoolMap.containsKey(poolName))
        {
            WCPServerConnPool conn = connPoolMap.get(poolName);
            return conn.writeDummyPacket(sid,timeOut);
        }       
        return null;
    }

    /**
     * Expects a registered pool name; the aggregate form maps each pool name to this count.
     */
    protected static int prepareNIOQueue(String poolName)
    {
        WCPServerConnPool conn = connPoolMap.get(poolName);
        return conn.prepareNIOQueue();
    }

    protected static LinkedHashMap<String, Object> prepareNIOQueue()
    {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for(String poolName : connPoolMap.keySet())
        {
            int count = prepareNIOQueue(poolName);
            result.put(poolName, count);
        }
        return result;
    }
}
