/*
 * Spreads PNS API keys and events across the pnserver instances reached over WCP, after setting up
 * the WCP dispatcher and its connection pools. initialize or initializeWCPDispatcher must run
 * first: it registers the listeners, creates four pools, then calls refreshPnsCluster, which fills
 * the shared servers map and serversSet from the main pool's seed list. getServer hands out
 * entries of serversSet in round-robin order, getServerHash groups keys by the server picked for
 * each, and splitEvent turns that grouping into one event copy per server. getAlternateServer
 * walks the same sorted map to give the preceding server. All state is static and shared by every
 * caller.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.zoho.pns.api.wcp.PnsWCPCallBackListener;
import com.zoho.pns.api.wcp.PnsWCPMetaListener;
import com.zoho.pns.api.wcp.PnsWCPResponseListener;
import com.zoho.wms.wcp.common.exception.WCPException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>DistributionManager</code> class handle the pnserver instance distribution.
 */
public class DistributionManager {
    private static final Logger LOGGER = Logger.getLogger(DistributionManager.class.getName());

    /**
     * Built once when the class is loaded, so ConfManager.initialize must already have set the prd
     * and the local address; otherwise both parts read as null.
     */
    private static String routePath = "PNSAPI_"+ConfManager.getPrd()+"_"+ConfManager.getLocalServer();
    /**
     * Set while refreshPnsCluster runs so a second call made meanwhile returns at once instead of
     * rebuilding the map again.
     */
    private static boolean isrefreshing = false;

    /**
     * Becomes true only after all four pools and the callback listener are set up; it gates
     * initialize and getPnsWcpCBListener.
     */
    private static boolean isWCPInitialized = false;
    private static PnsWCPMetaListener pnsWcpMetaListener = new PnsWCPMetaListener();
    private static PnsWCPCallBackListener pnsWcpCBListener = new PnsWCPCallBackListener(); 
    private static PnsWCPResponseListener pnsWcpResponseListener = new PnsWCPResponseListener();

    /**
     * Keys of servers in their sorted order, indexed by getServer; stays null until a refresh
     * finds a non-empty seed list.
     */
    private static List<String> serversSet = null;
    /**
     * Maps "seed:6060" to the seed's position in the list it came from; being a TreeMap, its keys
     * stay sorted, which getAlternateServer relies on.
     */
    private static  NavigableMap<String, Integer> servers = new TreeMap<>();
    /**
     * Round-robin cursor shared by all getServer calls.
     */
    private static AtomicInteger serversMapIndex = new AtomicInteger(0);

	/**
	 * Initialize PNS distribution module.
    * <pre>
    * Steps performed as part of the initialization: 
    * </pre>
    * <li>
    * Register Meta Listener.
    * </li>
    * <li>
    * Register CB Listener.
    * </li> 
    * <li>
    * Initialise the wcp conn pool based on the pool name and its configuration.   
    * </li>
	 */
    public static void initialize() {
        // Returns early on repeat calls; a failed earlier attempt leaves the flag false, so
        // calling again retries the whole setup.
        if(isWCPInitialized) {
            LOGGER.info("[PNSAPI] VNR --> WCPDispatcher already initialised");  
            return; 
        }
        try {
            initializeWCPDispatcher();
        }
        catch(RuntimeException re) {
            // Rethrown so a fatal setup error, such as the invalid service name case in
            // initializeWCPDispatcher, reaches the caller; other exceptions are only logged.
            throw re;
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "[PNSAPI] VNR --> error initializing DistributionManager, error="+e.getMessage(), e);
        }
    }

    /**
     * Refresh the pns cluster seed list. Used in the module. 
     */
    public static void refreshPnsCluster(){
        if(isrefreshing) {
            LOGGER.info("[PNSAPI] VNR --> Routing cluster refreshing returinig...");
            return;
        }
        isrefreshing = true;
        try {
        // Seeds come from the main pnsapi pool, so that pool must be created before this runs.
        List<String> seedsMapList = WCPAPIDispatcher.getSeedsList(ConfManager.getWcpPoolName());
        if(!CommonUtil.isEmpty(seedsMapList)) {
            NavigableMap<String, Integer> serversMap = new TreeMap<>();
            for(int i=0; i<seedsMapList.size(); i++) {
                // Duplicate seeds collapse to one key holding the last index. Example: seeds [b,
                // a] give {a:6060=1, b:6060=0}, and serversSet becomes [a:6060, b:6060].
                serversMap.put(seedsMapList.get(i)+":6060", i);
            }
            // A new map is built and then swapped in, so readers see either the old or the new
            // set, never a half-filled one.
            servers = serversMap;
            serversSet  =new ArrayList<String>(servers.keySet()); 
        } else {
            // An empty or null list keeps the previous servers as they were.
            LOGGER.info("[PNSAPI] VNR --> seedsList is empty, hence not setting inside DistributionManager.");  
        }
        } finally {
            // Cleared in finally so an exception from the seed lookup does not block later
            // refreshes.
            isrefreshing = false;
        }
    }

	public static boolean initializeWCPDispatcher(){
        // With WCP switched off nothing is registered and no server list is built, so getServer
        // returns null.
        if(!ConfManager.useWCP()) {
            LOGGER.info("[PNSAPI] VNR --> WCP is disabled, so skipping initialization");  
            isWCPInitialized = false;
            return false;
        }
        LOGGER.info("[PNSAPI] VNR --> initializing WCPAPIDispatcher");  
        // A failed dispatcher start is only logged; the setup goes on to register listeners and
        // create pools.
        if(!WCPAPIDispatcher.initialize()){
            LOGGER.info("[PNSAPI] VNR --> unable to initialze WCPCallbackListener");  
        }
        LOGGER.info("[PNSAPI] VNR --> WCPAPIDispatcher initialized successfully");  

        WCPAPIDispatcher.registerMetaListener(ConfManager.getApiName(), pnsWcpMetaListener);
        LOGGER.info("[PNSAPI] VNR --> meta listener registered successfully, apiname="+ConfManager.getApiName());  

        try{
            // Four pools are built the same way, differing only in pool name and context: main,
            // on-demand direct, direct and cross. Each uses the admin host with the fixed
            // grid-details port, plus the queue size and load factor that ConfManager clamped.
            new WCPClientConnPoolConfig(ConfManager.getWcpPoolName(), ConfManager.getWcpContext(), ConfManager.getPrd(), ConfManager.getApiName())
                                            .setAdminURL(ConfManager.getAdminServerWithPortForServerConfig())
                                            .setBuildLog(ConfManager.getBlog())
                                            .setIpQueueSize(ConfManager.getWCPDispatchQueueSize())
                                            .setNewConnThreshold(ConfManager.getWCPDispatcherThreadLoadFactor())
                                            .create();
            LOGGER.info("[PNSAPI] VNR --> connectionPool created successfully, poolName="+ConfManager.getWcpPoolName()+", wcpContext="+ConfManager.getWcpContext()+", prd="+ConfManager.getPrd()+", wcpDispatchQueueSize="+ConfManager.getWCPDispatchQueueSize()+", wcpDispatchThreadLoadFactor="+ConfManager.getWCPDispatcherThreadLoadFactor());  

            new WCPClientConnPoolConfig(ConfManager.getOnDemandDirectNfPoolName(), ConfManager.getOnDemandDirectNfContext(), ConfManager.getPrd(), ConfManager.getApiName())
                                            .setAdminURL(ConfManager.getAdminServerWithPortForServerConfig())
                                            .setBuildLog(ConfManager.getBlog())
                                            .setIpQueueSize(ConfManager.getWCPDispatchQueueSize())
                                            .setNewConnThreshold(ConfManager.getWCPDispatcherThreadLoadFactor())
                                            .create();
            LOGGER.info("[PNSAPI] VNR --> connectionPool created successfully, poolName="+ConfManager.getOnDemandDirectNfPoolName()+", wcpContext="+ConfManager.getOnDemandDirectNfContext()+", prd="+ConfManager.getPrd()+", wcpDispatchQueueSize="+ConfManager.getWCPDispatchQueueSize()+", wcpDispatchThreadLoadFactor="+ConfManager.getWCPDispatcherThreadLoadFactor());  
            
            new WCPClientConnPoolConfig(ConfManager.getDirectNfPoolName(), ConfManager.getDirectNfContext(), ConfManager.getPrd(), ConfManager.getApiName())
                                            .setAdminURL(ConfManager.getAdminServerWithPortForServerConfig())
                                            .setBuildLog(ConfManager.getBlog())
                                            .setIpQueueSize(ConfManager.getWCPDispatchQueueSize())
                                            .setNewConnThreshold(ConfManager.getWCPDispatcherThreadLoadFactor())
                                            .create();
            LOGGER.info("[PNSAPI] VNR --> connectionPool created successfully, poolName="+ConfManager.getDirectNfPoolName()+", wcpContext="+ConfManager.getDirectNfContext()+", prd="+ConfManager.getPrd()+", wcpDispatchQueueSize="+ConfManager.getWCPDispatchQueueSize()+", wcpDispatchThreadLoadFactor="+ConfManager.getWCPDispatcherThreadLoadFactor());  
            
            new WCPClientConnPoolConfig(ConfManager.getCrossNfPoolName(), ConfManager.getCrossNfContext(), ConfManager.getPrd(), ConfManager.getApiName())
                                            .setAdminURL(ConfManager.getAdminServerWithPortForServerConfig())
                                            .setBuildLog(ConfManager.getBlog())
                                            .setIpQueueSize(ConfManager.getWCPDispatchQueueSize())
                                            .setNewConnThreshold(ConfManager.getWCPDispatcherThreadLoadFactor())
                                            .create();
            LOGGER.info("[PNSAPI] VNR --> connectionPool created successfully, poolName="+ConfManager.getCrossNfPoolName()+", wcpContext="+ConfManager.getCrossNfContext()+", prd="+ConfManager.getPrd()+", wcpDispatchQueueSize="+ConfManager.getWCPDispatchQueueSize()+", wcpDispatchThreadLoadFactor="+ConfManager.getWCPDispatcherThreadLoadFactor());  
  
            // The callback listener is registered only for the main WCP context.
            WCPAPIDispatcher.registerCBListener(ConfManager.getWcpContext(), pnsWcpCBListener);
            LOGGER.info("[PNSAPI] VNR --> CBListener registered successfully, wcpContext="+ConfManager.getWcpContext());  
            // Marked initialized before the refresh and stats setup, so failures in those later
            // steps do not undo it.
            isWCPInitialized = true;
            refreshPnsCluster();

            try{
                // StatsManager errors are caught and logged here, so they never make
                // initialization report failure.
                StatsManager.initialize();
                StatsManager.setSeedsList();
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "[PNSAPI] VNR --> error initializing StatsManager", e);
            }
        }
        catch(WCPException e){
            LOGGER.log(Level.SEVERE, "[PNSAPI] VNR --> unable to create connection pool",e);  
            // Only an invalid service name aborts with a RuntimeException; any other WCP error is
            // logged, and the method returns false if it came before the flag was set.
            if(e.getErrorCode() == WCPException.ErrorResponse.INVALID_IAM_SERVICE_NAME.getErrorCode()){
                throw new RuntimeException("PNS Init Failure - Unable to initialize WCP Connection Pools", e);
            }
        }
        catch(Exception exp) {
            LOGGER.log(Level.SEVERE, "[PNSAPI] VNR --> unable to create connection pool",exp);  
        }
        return isWCPInitialized;
    }

    /**
     * Returns null until the pools and listener are set up, so callers must check for null.
     */
    public static PnsWCPCallBackListener getPnsWcpCBListener() {
       if(isWCPInitialized)
		    return pnsWcpCBListener;
        else 
            return null;
	}

    public static boolean isWCPInitialized() {
        return isWCPInitialized;
    }

    /**
     * Unlike the callback listener, returned whether or not WCP is initialized.
     */
    public static PnsWCPResponseListener getPnsWcpResponseListener() {
        return pnsWcpResponseListener;
    }
    
    /**
     * Get the routing path for the server.
     *
     * @return String - routing path of the server.
     */
    public static String getRoutePath(){
        return routePath;
    }
    
    /**
     * Get the "server address:server port" that handles the given apikey.
     *
     * @param rkey apikey in PNS dashboard
     *
     * @return serverAddress:severPort
     */
    public static String getServer(String rkey){
        // The rkey plays no part in the choice; it is only logged on failure.
        try
        {
            // Increments before reading, so the first pick is index 1. Example with three servers:
            // the cursor goes 1, 2, then 3 is reset to 0, giving the order [1], [2], [0], [1] and
            // so on.
            int index = serversMapIndex.incrementAndGet();
            if(index >= serversSet.size()) {
                serversMapIndex.set(0); 
                index = 0;
            }

            // With serversSet still null or empty this throws, which the catch below turns into a
            // refresh and a null return.
            return serversSet.get(index);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"[PNSAPI] VNR --> exception in getServer, rkey="+rkey,e);
            //for multiple stickiness request, calling the refreshing cluster is enough.
            refreshPnsCluster();
        }
        return null;
    }

    /**
     * Method to get the fallback/redundant rs in case current rs is not working.
     */
    public static String getAlternateServer(String server){
        try
        {
            // headMap holds keys strictly below server. Example with a, b, c: b gives a; a has an
            // empty headMap and wraps to c, the last key.
            SortedMap<String,Integer> headMap = servers.headMap(server);
            if(headMap == null) return null;
            else if(headMap.isEmpty()) return servers.lastKey();
            else return headMap.lastKey();
        }
        catch(Exception exp) {
            // An empty map, where lastKey throws, or a null server ends here, and the given server
            // is returned unchanged.
            LOGGER.log(Level.SEVERE, "[PNSAPI] VNR --> exception in getAlternateServer, server="+server, exp);
        }
        return server;
    }
    
    /**
     * Get the routinghash value of the apikeys that handles the apikeys.
     *
     * @param rkeys "apikey1","apikey2","apikey3"
     *
     * @return {"rs1":"apikey1,apikey2", "rs2":"apikey3"}  For the above distribution, apikey1 and apikey2 is handed by rs1. and apikey3 is handed by rs2
     */
    public static Hashtable getServerHash(Hashtable rkeys) {
        // Keys of rkeys are grouped under the server getServer picks for each; values of rkeys are
        // ignored.
        Hashtable serverHash = new Hashtable();
        Enumeration e = rkeys.keys();
        while(e.hasMoreElements()) {
            String rkey = (String) e.nextElement();
            // Round-robin means keys of one call are spread over servers: with two servers and the
            // cursor at 0, the first and third keys land on serversSet[1] and the second on
            // serversSet[0].
            String server = getServer(rkey);
            if(server == null) {
                // Keys with no server are dropped from the result.
                continue;
            }
            String rlist = (String) serverHash.get(server);

            if(rlist==null) {
                rlist = rkey;
            } else {
                rlist += "," + rkey;
            }
            serverHash.put(server, rlist);
        }
        return serverHash;
    }
    
    /**
     * Get the routinghash value of the apikeys that handles the apikeys.
     *
     * @param rkeys apikey=apikey1,apikey2,apikey3
     *
     * @return {"rs1":"apikey1,apikey2", "rs2":"apikey3"}  For the above distribution, apikey1 and apikey2 is handed by rs1. and apikey3 is handed by rs2
     */
    public static Hashtable getServerHash(String rkeys){
        Hashtable serverHash = new Hashtable();
        // Same grouping as the Hashtable overload, over each element CommonUtil.enumerate yields
        // from the string.
        Enumeration e = CommonUtil.enumerate(rkeys);
        String rkey, server, rlist;
        while(e.hasMoreElements()){
            rkey = (String)e.nextElement();
            server = getServer(rkey);
            if(server == null){
                continue;
            }
            rlist = (String)serverHash.get(server);
            if(rlist == null){
                rlist = rkey;
            }
            else{
                rlist += ","+rkey;
            }
            serverHash.put(server, rlist);
        }
        return serverHash;
    }

    /**
     * This method will split the WmsEvent bases on the routinghash and return the servername and WmsEvent.
     *
     * @param event consists set of apikey.
     *
     * @return  <code>WmsEvent</code>.
     */
    public static Hashtable splitEvent(WmsEvent event)
    {
        // Builds server to comma-joined key list first, then replaces each list with an event.
        Hashtable serverHash = getServerHash(event.getRKey());
        Enumeration e = serverHash.keys();
        while(e.hasMoreElements()){
            String server = (String) e.nextElement();
            String rkeys = (String) serverHash.get(server);
            // Each server gets its own duplicate of the event carrying only its keys; putting onto
            // an existing key adds no entries, so each server is visited once.
            WmsEvent ev = event.duplicate();
            ev.setRKey(rkeys);
            serverHash.put(server, ev);
        }
        // The returned table maps server address to WmsEvent; keys that found no server are in
        // none of the events.
        return serverHash;
    }
}
