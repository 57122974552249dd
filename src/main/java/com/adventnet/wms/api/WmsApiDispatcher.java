/*
 * Sends WMS events and requests to the server over WCP connection pools, and opens plain HTTP
 * streams and connections for calls that go straight to a known host. The static initializer sets
 * up the WCP dispatcher, the sync and async pools, the listeners and API security once, when the
 * class loads. Every WCP call first checks the blocking rules held in blockingDataHash, which meta
 * notification 4 fills and notification 5 clears. Most calls also check ThrottleController, then
 * stamp route, version and IAM headers on the event and pick a pool through
 * WCPConfig.getPoolConfig. Responses with code 209 or 220 go through handleResponse, which
 * refreshes client props or the Redis cluster, before the code is judged.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.instrument.WCPMIInstrumentation;
import com.adventnet.wms.api.redis.WmsRedisManager;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.adventnet.wms.common.constants.WmsApiResponseCodes;
import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.wms.security.api.WMSAPISecurityManager;
import com.zoho.wms.security.common.exception.WMSSecurityException;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.exception.WCPException;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.WCPInstrumentation;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsApiDispatcher {

    private static final Logger logger = Logger.getLogger(WmsApiDispatcher.class.getName());
    /**
     * Set only after WCPAPIDispatcher.initialize succeeds, so a failed start leaves it false and a
     * later call to initializeWCPDispatcher tries again.
     */
    private static boolean isWCPDispatcherInitialised = false;
    /**
     * Maps a pool name to the time in milliseconds of its last seed refresh. Callers synchronize
     * on the map itself, because HashMap is not thread safe.
     */
    private static HashMap<String, Long> refreshPoolNameMap = new HashMap<String, Long>();
    /**
     * Minimum gap of 10000 ms (10 s) between two seed refreshes of the same pool.
     */
    private static final long WCP_SEEDS_REFRESH_INTERVAL = 10000;

    /**
     * Active blocking rules, keyed by their expiry time in milliseconds. Two rules with the same
     * expiry share one key, so the later one replaces the earlier. Meta type 5 reassigns the field
     * to a new map instead of clearing the old one.
     */
    private static ConcurrentHashMap<Long, BlockingData> blockingDataHash = new ConcurrentHashMap<Long, BlockingData>();

    /**
     * DATA and REQUEST are the category values matched against blocking rules and written into
     * stats; the next three constants are keys of a blocking rule's Hashtable.
     */
    private static final String DATA = "data";
    private static final String REQUEST = "request";
    private static final String CATEGORY = "category";
    private static final String SUBCATEGORY = "subcategory";
    private static final String ENTITYID = "entityid";

    /**
     * Four pool configs: the sync and async pools built in initializeWCPDispatcher, and two
     * dynamic pools built lazily by createDynamicConnPools. The constants read ConfManager when
     * the enum class initializes, so later config changes do not rename them.
     */
    public enum WCPConfig {
        SYNC_WMSAPI(ConfManager.getAPIName(), ConfManager.getWmsApiWCPSyncPoolName(), false),
        ASYNC_WMSAPI(ConfManager.getAPIName(), ConfManager.getWmsApiWCPAsyncPoolName(), false),
        /**
         * Dynamic pool names are derived from the API name: if it were "abc", WMSAPI uses pool
         * "abc_pool" and WMSAPI_CHANNEL uses API "abcchannel" with pool "abcchannel_pool".
         */
        WMSAPI(ConfManager.getAPIName(), ConfManager.getAPIName() + "_pool", true),
        WMSAPI_CHANNEL(ConfManager.getAPIName() + "channel", ConfManager.getAPIName() + "channel_pool", true);
        
        // Enabled if Dynamic WCP Conn Pool is enabled globally
        private static boolean isDynamicWCPConnPoolEnabled = false;
        
        // List of EntityIds for which WCP Dynamic Conn Pool is enabled
        private static HashSet<String> dynamicWCPConnPoolEnabledEntityIds = new HashSet<String>();
        
        // Set once the Dynamic WCP Conn Pools have been created; creation is done lazily on first use
        private static volatile boolean areDynamicWCPConnPoolsCreated = false;
        
        /**
         * Iterated by createDynamicConnPools; only the constants whose isDynamic flag is true get
         * pools there.
         */
        private static final Set<WCPConfig> ALL_CONFIGS = Collections.unmodifiableSet(EnumSet.allOf(WCPConfig.class));
        
        /**
         * Picks the fallback pool when dynamic pools are not used: DATA leads to ASYNC_WMSAPI and
         * REQUEST to SYNC_WMSAPI.
         */
        private enum WCPDataType{
            DATA,    //Async
            REQUEST  //Sync
        };
        
        private final String apiName;
        private final String poolName;
        private final boolean isDynamic;

        WCPConfig(String apiName, String poolName, boolean isDynamic) {
            this.apiName = apiName;
            this.poolName = poolName;
            this.isDynamic = isDynamic;
        }

        public String getApiName() {
            return apiName;
        }

        public String getPoolName() {
            return poolName;
        }

        public boolean isDynamic() {
            return isDynamic;
        }
        
        /**
         * Resolves the pool for one call. Example with dynamic pools enabled for "*": entityId
         * "42-PC" gives WMSAPI_CHANNEL and "42" gives WMSAPI. With them disabled, DATA gives
         * ASYNC_WMSAPI and REQUEST gives SYNC_WMSAPI.
         */
        public static WCPConfig getPoolConfig(WCPDataType dataType, String opr, String entityId){      
            // A cheap read of the volatile flag avoids taking the lock on every call;
            // createDynamicConnPools checks again under its own lock.
            if(!areDynamicWCPConnPoolsCreated){
                createDynamicConnPools();
            }
            // The flag is read again after the creation attempt. If dynamic pools are disabled
            // globally, creation returns without setting the flag, and the call falls through to
            // the static pools.
            if(areDynamicWCPConnPoolsCreated && sendViaDynamicWCPConnPool(opr,entityId)){  //Use Dynamic WCP conn Pools once they are created and enabled for this entityId
                // The null check is needed because the entity id can be null, for example when a
                // params table carries no rkey_header.
                if(entityId != null &&  entityId.endsWith("-PC")){ //Send data via separate channel conn pool for -PC wmsapi
                    return WCPConfig.WMSAPI_CHANNEL;
                }
                return WCPConfig.WMSAPI;
            }
            if(dataType == WCPDataType.DATA){  //It is Async
                return WCPConfig.ASYNC_WMSAPI;
            }
            else{  //It is Sync
                return WCPConfig.SYNC_WMSAPI;
            }
        }
        
        /**
         * Synchronized on the enum class so that concurrent first calls create the pools once. The
         * flag is set after the loop whether or not each pool was created, so creation is tried
         * only once.
         */
        static synchronized void createDynamicConnPools(){
            // Returning while the feature is disabled leaves the flag false. A later setConfig
            // that enables it therefore triggers creation on the next getPoolConfig.
            if(areDynamicWCPConnPoolsCreated || isDynamicWCPConnPoolEnabled() == false){
                return;
            }
            
            for(WCPConfig wcpConfig : ALL_CONFIGS){  //Create and initialize Dynamic WCP Conn Pools
                if(wcpConfig.isDynamic()){
                    try {
                        // Registers the listener under each dynamic API name, so meta
                        // notifications for these pools also reach ResetSeedList.
                        WCPAPIDispatcher.registerMetaListener(wcpConfig.getApiName(), new ResetSeedList());
                        
                        // Built like the static pools in initializeWCPDispatcher, differing only
                        // in pool and API name.
                        WCPClientConnPoolConfig connPool = new WCPClientConnPoolConfig(wcpConfig.getPoolName(), ConfManager.getWmsApiContextName(), ConfManager.getWmsProductId(), wcpConfig.getApiName());
                        connPool.setAdminURL(ConfManager.getWmsAdminServer());
                        connPool.setBuildLog(ConfManager.getBlog());
                        connPool.create();
                        connPool.setResponseHandlerPoolSize(5, 5);
                        
                        logger.log(Level.INFO, "WMS - Created WCP Conn Pool {0}", wcpConfig);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Unable to initialize WCP Connection Pools", e);
                    } 
                }
            }
            areDynamicWCPConnPoolsCreated = true;
        }

        //Check if Dynamic WCP Conn Pool enabled globally
        static boolean isDynamicWCPConnPoolEnabled(){
            return isDynamicWCPConnPoolEnabled;
        }
        
        //Check if we have to use Dynamic WCP Conn Pool for specific entityId
        static boolean sendViaDynamicWCPConnPool(String opr, String entityId){
            // The "*" entry enables dynamic pools for every entity id, null included; otherwise
            // the exact id must be in the set.
            return isDynamicWCPConnPoolEnabled && (dynamicWCPConnPoolEnabledEntityIds.contains("*") || dynamicWCPConnPoolEnabledEntityIds.contains(entityId));
        }
        
        //Set Dynamic WCP Conn Pool detais
        static void setConfig(String conf){
            logger.log(Level.INFO, "WMS - Updated Dynamic WCP Conn Pool Conf: {0}", conf);
            String confArr[] = conf.split(":");
            // Boolean.parseBoolean gives true only for "true", ignoring case; any other text
            // disables the feature.
            isDynamicWCPConnPoolEnabled = Boolean.parseBoolean(confArr[0]);  //First value is either "true","false" whether to enable or disable Dynamic WCP Pool globally
            if(confArr.length>1){
                dynamicWCPConnPoolEnabledEntityIds = CommonUtil.getHashSet(confArr[1]);   //Second value is List of entityIds for which need to send data or request through Dynamic WCP Pools
            }
            else{
                // Without an id part, the set is replaced by an empty one, so ids from an earlier
                // config do not linger.
                dynamicWCPConnPoolEnabledEntityIds = new HashSet<String>();
            }
        }
    }

    static {
        // The dispatcher starts before security. A RuntimeException thrown by
        // initializeWCPDispatcher escapes this block, and the class then fails to load with
        // ExceptionInInitializerError.
        initializeWCPDispatcher();
        initializeWmsApiSecurity();
    }
    
    /**
     * Idempotent and synchronized. StatsManager is initialized on every path that records a
     * failure, because stats may be written before anything else set it up.
     */
    public static synchronized void initializeWCPDispatcher() {
        try {
            if (isWCPDispatcherInitialised) {
                logger.info("WMSAPI--> WmsApiDispatcher already initialised");
                return;
            }
            // A false result means WCP could not start. It is recorded as a "wcpfailure" stat and
            // the flag stays false.
            if (WCPAPIDispatcher.initialize()) {
                WCPInstrumentation.registerImpl(ConfManager.getAPIName(), WCPMIInstrumentation.class);
                WCPAPIDispatcher.setProxy(WmsProxyManager.getProxy());
                // The listener for the main API name receives seed, props, Redis and blocking
                // notifications for the two static pools.
                WCPAPIDispatcher.registerMetaListener(ConfManager.getAPIName(), new ResetSeedList());

                // Both pools share one try block, so a failure creating the sync pool skips the
                // async pool.
                try{
                    WCPClientConnPoolConfig syncWCPConnPool = new WCPClientConnPoolConfig(ConfManager.getWmsApiWCPSyncPoolName(), ConfManager.getWmsApiContextName(), ConfManager.getWmsProductId(), ConfManager.getAPIName());
                    syncWCPConnPool.setAdminURL(ConfManager.getWmsAdminServer());
                    syncWCPConnPool.setBuildLog(ConfManager.getBlog());
                    syncWCPConnPool.create();
                    syncWCPConnPool.setResponseHandlerPoolSize(5, 5);
    
                    WCPClientConnPoolConfig aSyncWCPConnPool = new WCPClientConnPoolConfig(ConfManager.getWmsApiWCPAsyncPoolName(), ConfManager.getWmsApiContextName(), ConfManager.getWmsProductId(), ConfManager.getAPIName());
                    aSyncWCPConnPool.setAdminURL(ConfManager.getWmsAdminServer());
                    aSyncWCPConnPool.setBuildLog(ConfManager.getBlog());
                    aSyncWCPConnPool.create();
                    aSyncWCPConnPool.setResponseHandlerPoolSize(5, 5);
                }catch(WCPException e){
                    logger.log(Level.SEVERE, "Unable to initialize WCP Connection Pools", e);
                    if ( e.getErrorCode() == WCPException.ErrorResponse.INVALID_IAM_SERVICE_NAME.getErrorCode()) {
                        throw new RuntimeException("WMS Init Failure - Unable to initialize WCP Connection Pools.", e);
                    }
                }
                
                // The callback listener is keyed by the context name, not by a pool.
                WCPAPIDispatcher.registerCBListener(ConfManager.getWmsApiContextName(), new WmsApiWCPCallbackListener());
                
                logger.info("WMSAPI--> WCPAPI Dispatcher initialized successfully");
                isWCPDispatcherInitialised = true;
                if (!StatsManager.isStatsDBInitialized()) {
                    StatsManager.initialize(StatsManager.getStatsDefs());
                }
            } else {
                if (!StatsManager.isStatsDBInitialized()) {
                    StatsManager.initialize(StatsManager.getStatsDefs());
                }
                logger.warning("WMSAPIWARN--> WCPAPI Dispatcher initialization failed");
                StatsManager.addData("wcpfailure", ConfManager.getWmsProductId(), ConfManager.getLocalIP(), "WCPAPI Dispatcher initialization failed", 1);
            }
        }
        catch (RuntimeException re) {
            throw re;
        }
        catch (Exception ex) {
            if (!StatsManager.isStatsDBInitialized()) {
                StatsManager.initialize(StatsManager.getStatsDefs());
            }
            logger.log(Level.SEVERE, "Initializing WCPAPI Dispatcher failed.", ex);
            StatsManager.addData("wcpfailure", ConfManager.getWmsProductId(), ConfManager.getLocalIP(), "Initializing WCPAPI Dispatcher failed due to exception thrown", 1);
        }

    }
    
    /**
     * A security setup failure is recorded as a "conffailure" stat and logged, not thrown, so
     * class loading still completes.
     */
    private static void initializeWmsApiSecurity() { 
        try {
        	WMSAPISecurityManager.initialise(ConfManager.getAPIName(), ConfManager.getWmsProductId());
		} catch (WMSSecurityException e) {
			StatsManager.addData("conffailure", ConfManager.getWmsProductId(), "wmsapisecurity", ConfManager.getLocalIP(), e.getErrorCode(), 1 );
			logger.log(Level.SEVERE, "Exception: ", e);
		}
    }

    /**
     * Fire-and-forget send over the async pool. A blocked event is only logged and dropped, and
     * send failures are recorded and logged, so the caller never sees an error.
     */
    public static void dispatch(WmsEvent evt) {
        // Blocking is checked with category DATA and the operation as subcategory.
        if (!isValid(evt.getRKey(), DATA, evt.getOpr())) {
            WMSException exp = new WMSException("WMS THROTTLING - Request Throttled for RKEY : {0} OPR : {1}", evt.getRKey(), evt.getOpr());
            logger.log(Level.SEVERE, exp.getLocalizedMessage(), exp);
            return;
        }
        setEventHeaders(evt);
        // Unlike the sync paths, which set "prd" only when it is absent, this overwrites any value
        // the caller supplied.
        evt.putData("prd", ConfManager.getProductId());
        try {
            WmsApiDispatcher.WCPConfig poolConfig = WmsApiDispatcher.WCPConfig.getPoolConfig(WmsApiDispatcher.WCPConfig.WCPDataType.DATA, evt.getOpr(), evt.getRKey());
            WCPAPIDispatcher.sendData(poolConfig.getPoolName(), 0, HttpDataWraper.getString(evt), evt.getRKey());
            // These stats are recorded only after sendData returns without throwing.
            StatsManager.addData("async_calls", ConfManager.getProductId(), evt.getOpr(), "WCP", ConfManager.getLocalIP(), 1);
            StatsManager.addData("wcp_als_hits", ConfManager.getProductId(), poolConfig.getApiName(), poolConfig.getPoolName(), DATA, evt.getOpr(), ConfManager.getLocalIP(), 1);
        }
        catch (Exception ex) {
            StatsManager.addData("apifailure", ConfManager.getProductId(), evt.getOpr(), "WCP", ConfManager.getLocalIP(), ex.getClass(), 1);
            logger.log(Level.SEVERE, "WMSAPI--> Failed to dispatch | RKEY: " + evt.getRKey() + " | OPR: " + evt.getOpr(), ex);
        }
    }

    /**
     * Wraps a rule table from meta notification 4. It expects the category, subcategory and entity
     * id lists as ArrayLists and "expirytime" as a Long; other types throw ClassCastException.
     */
    static class BlockingData {
        private Hashtable data;

        BlockingData(Hashtable data) {
            this.data = data;
        }

        /**
         * The category is required: a rule without a category list matches nothing.
         */
        public boolean isCategoryExists(String category) {
            return data.containsKey(CATEGORY) && ((ArrayList) data.get(CATEGORY)).contains(category);
        }

        /**
         * A rule without a subcategory list matches every subcategory.
         */
        public boolean isSubCategoryEmptyOrExists(String subcategory) {
            return !data.containsKey(SUBCATEGORY) || ((ArrayList) data.get(SUBCATEGORY)).contains(subcategory);
        }

        /**
         * A rule without an entity list matches every entity. Otherwise it matches when its list
         * shares at least one element with CommonUtil.getList(entityid).
         */
        public boolean isEntityIdEmptyOrExists(String entityid) {
            return !data.containsKey(ENTITYID) || !Collections.disjoint((ArrayList) data.get(ENTITYID), CommonUtil.getList(entityid));
        }

        /**
         * The unboxing throws if "expirytime" is missing.
         */
        public long getExpiryTime() {
            return (Long) data.get("expirytime");
        }
    }

    /**
     * Rules are stored under their expiry time; expired ones are removed lazily by isValid.
     */
    public static void setBlockingInfo(Hashtable details) {
        BlockingData blockingData = new BlockingData(details);
        blockingDataHash.put(blockingData.getExpiryTime(), blockingData);
    }

    /**
     * Request-side check with category REQUEST and the URI as subcategory. It either returns true
     * or throws WMSApiException with the REQUEST_BLOCKED code.
     */
    private static boolean isValidRequest(String entityid, String subcategory) throws WMSApiException {
        if (!isValid(entityid, REQUEST, subcategory)) {
            throw new WMSApiException(String.valueOf(WmsApiResponseCodes.REQUEST_BLOCKED), "WMS THROTTLING - Request blocked for RKEY : " + entityid + " URI : " + subcategory, null);
        }
        return true;
    }

    /**
     * Returns false as soon as one unexpired rule matches category, subcategory and entity.
     * Example: a rule with category ["request"], subcategory ["/x"] and expiry one minute ahead
     * blocks ("e1", "request", "/x") but not ("e1", "request", "/y"). Once it expires, it is
     * dropped here.
     */
    private static boolean isValid(String entityid, String category, String subcategory) {
        if (blockingDataHash.isEmpty()) {
            return true;
        }

        // The iterator of a ConcurrentHashMap key set is weakly consistent. Concurrent puts do not
        // throw, and iterator.remove deletes the entry from the map.
        Iterator<Long> iterator = blockingDataHash.keySet().iterator();

        while (iterator.hasNext()) {
            Long expiryTime = iterator.next();
            if (expiryTime < System.currentTimeMillis()) {
                iterator.remove();
            } else {
                // This get can return null when the entry was removed meanwhile, or when meta type
                // 5 reassigned blockingDataHash while this loop still walks the old map's keys.
                BlockingData blockingData = blockingDataHash.get(expiryTime);
                if (blockingData != null && blockingData.isCategoryExists(category)) {
                    if (blockingData.isSubCategoryEmptyOrExists(subcategory) && blockingData.isEntityIdEmptyOrExists(entityid)) {
                        // Only the first matching rule is counted, because the method returns
                        // here.
                        StatsManager.addData("blocking_stats", ConfManager.getProductId(), category, subcategory, ConfManager.getLocalIP(), 1);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The timeout -1 means none is set on the request, since createWCPRequest applies only
     * positive values.
     */
    public static String dispatchWCPHandleResponseCode(WmsEvent event, String uri) throws Exception, WMSApiException {
        return dispatchWCPHandleResponseCode(event, uri, -1);
    }
    
    /**
     * Retries default to 0 and the interval to -1, so a 408 is never retried through this
     * overload.
     */
    public static String dispatchWCPHandleResponseCode(WmsEvent event, String uri, int timeOutInSeconds) throws Exception, WMSApiException {
        return dispatchWCPHandleResponseCode(event, uri, timeOutInSeconds, 0, -1);
    }
    
    /**
     * Synchronous call that waits for the response and turns its code into a result or an
     * exception. The blocking and throttle checks throw before anything is sent.
     */
    public static String dispatchWCPHandleResponseCode(WmsEvent event, String uri, int timeOutInSeconds, int retryMaxCount, int retryIntervalInSeconds) throws Exception, WMSApiException {
        isValidRequest(event.getRKey(), uri);
        ThrottleController.validateRequest(uri, event.getRKey());
        // Set only when absent, so a caller-supplied "prd" is kept.
        if (event.getData("prd") == null) {
            event.putData("prd", ConfManager.getProductId());
        }
        setEventHeaders(event);

        long starttime = System.currentTimeMillis();
        WCPRequest req = createWCPRequest(uri, event, timeOutInSeconds);
        WCPFuture wcpFuture = sendWCPRequest(uri, event.getRKey(), req);
        // Blocks the calling thread until the WCP response arrives.
        WCPResponse wcpResponse = wcpFuture.get();

        // Runs before the code check so that 209 and 220 still refresh props or Redis, even though
        // those codes count as success below.
        handleResponse(wcpResponse);
        StatsManager.addData("sync_calls", ConfManager.getProductId(), uri, "WCP", ConfManager.getLocalIP(), (System.currentTimeMillis() - starttime), 1);
        // A non-numeric response code throws NumberFormatException to the caller.
        int responseCode = Integer.parseInt(wcpResponse.getResponseCode());

        // The double negation means the code is one of 200, 202, 209 or 220. Even then, a
        // "wms-response-code" header turns the reply into a WMSApiException carrying that header.
        if(!(responseCode != 200 && responseCode != 202 && responseCode != 209 && responseCode != 220)){
            if(wcpResponse.getHeader("wms-response-code") != null) {
                throw new WMSApiException(wcpResponse.getHeader("wms-response-code"), wcpResponse.getResponseStr(), wcpResponse.getRequestId());
            }
            return wcpResponse.getResponseData();
        }
        
        // A 408 is retried at most three more times, because the count is capped at 3 on each
        // pass. Example: count 5 and interval 2 cap to 3, sleep 2 s and recurse with 2, then 1,
        // then 0, and the pass with 0 throws WMSCommunicationException. Each retry repeats the
        // blocking and throttle checks and builds a new request.
        if(wcpResponse.getResponseCode().equals("408")) {
            retryMaxCount = Math.min(retryMaxCount, 3);
            // An interval of -1 disables retries whatever the count; an interval of 0 retries
            // without sleeping.
            if(retryMaxCount > 0 && retryIntervalInSeconds != -1) {
                Thread.sleep(retryIntervalInSeconds * 1000L);
                // The logged count is the value before it is decremented for the recursive call.
                logger.log(Level.INFO, "WMSAPI --> Request Timeout retrying again for URI : {0} | Remaining retries : {1} | RKEY : {2} | REQID : {3}",
                    new Object[]{uri, retryMaxCount, event.getRKey(), wcpResponse.getRequestId()});
                return dispatchWCPHandleResponseCode(event, uri, timeOutInSeconds, retryMaxCount - 1, retryIntervalInSeconds);
            }
            String errorMessage = "WCP Request error. REQID: " + wcpResponse.getRequestId() + " STATUS: " + wcpResponse.getResponseCode() + " " + wcpResponse.getResponseStr() + " URI: " + uri + " RKEY: " + event.getRKey() + " OPR: " + event.getOpr();
            throw new WMSCommunicationException(responseCode, null, errorMessage);
        }

        // Any other code becomes a WMSApiException; the header value may be null when the server
        // did not set it.
        throw new WMSApiException(wcpResponse.getHeader("wms-response-code"), wcpResponse.getResponseStr(), wcpResponse.getRequestId());
    }
    
    /**
     * Returns without waiting. The caller must call get() and judge the response code itself.
     */
    public static WCPFuture dispatchWCP(WmsEvent event, String uri) throws Exception {
        return dispatchWCP(event, uri, -1);
    }

    /**
     * Prepares the event the same way as dispatchWCPHandleResponseCode. Blocking and throttle
     * exceptions escape unchanged, while send failures are wrapped in a WMSException that keeps
     * only the message.
     */
    public static WCPFuture dispatchWCP(WmsEvent event, String uri, int timeOutInSeconds) throws Exception {
        isValidRequest(event.getRKey(), uri);
        ThrottleController.validateRequest(uri, event.getRKey());
        if (event.getData("prd") == null) {
            event.putData("prd", ConfManager.getProductId());
        }
        setEventHeaders(event);
        WCPFuture future = null;
        try {
            long starttime = System.currentTimeMillis();
            WCPRequest req = createWCPRequest(uri, event, timeOutInSeconds);
            future = sendWCPRequest(uri, event.getRKey(), req);
            // The time recorded here covers building and queueing the request, not waiting for the
            // response.
            StatsManager.addData("sync_calls", ConfManager.getProductId(), uri, "WCP", ConfManager.getLocalIP(), (System.currentTimeMillis() - starttime), 1);
        }
        catch (Exception ex) {
            StatsManager.addData("apifailure", ConfManager.getProductId(), uri, "WCP", ConfManager.getLocalIP(), ex.getClass(), 1);
            logger.info("Failed to dispatch msg" + ex);
            throw new WMSException(ex.getMessage());
        }
        return future;
    }
    

    /**
     * The throttle check lives in this overload, not in the three-argument one.
     * dispatchNow(Hashtable, ...) runs its own check and then calls the three-argument form, so
     * each path checks once.
     */
    public static WCPFuture dispatchWCP(Hashtable params, String uri) throws Exception {
        ThrottleController.validateRequest(uri, (String)params.get("rkey_header"));
        return dispatchWCP(params, uri, -1);
    }

    /**
     * Sends a parameter table instead of a caller event. Each entry becomes a request parameter
     * serialized by HttpDataWraper and is also copied into the event's "details".
     */
    public static WCPFuture dispatchWCP(Hashtable params, String uri, int timeOutInSeconds) throws Exception {
        isValidRequest((String)params.get("rkey_header"), uri);
        // A fresh event carries no rkey, so the entity id for pool choice comes from the params
        // table instead.
        WmsEvent event = new WmsEvent();
        WCPFuture future = null;
        event.putData("prd", ConfManager.getProductId());
        setEventHeaders(event);
        try {
            long starttime = System.currentTimeMillis();
            WCPRequest req = new WCPRequest(uri);

            if(timeOutInSeconds > 0) {
                req.setTimeOut(timeOutInSeconds);
            }

            Hashtable details = new Hashtable();
            Enumeration e = params.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                req.addParam(key.toString(), HttpDataWraper.getString(params.get(key)));
                details.put(key, params.get(key));
            }

            // Redis headers are added only when a Redis IP is known.
            if (WmsRedisManager.getRedisIP() != null) {
                event.putHeader("redisip", WmsRedisManager.getRedisIP());
                event.putHeader("redisdb", String.valueOf(WmsRedisManager.getRedisDB()));
            }
            event.putData("details", details);
            // The request id must go into the event before the event is serialized on the next
            // line, or the server copy would lack it.
            event.putData("reqid",req.getReqId()); 
            req.addParam("event", HttpDataWraper.getString(event));
            req.addParam("prd", ConfManager.getProductId());

            // rkey_header is removed from the caller's table only after the loop, so it is still
            // among the request params and "details". The caller's Hashtable no longer holds it
            // after this call.
            if(params.get("rkey_header") != null) {
                req.setRkey(String.valueOf(params.get("rkey_header")));
                req.addHeader("rkey_header", String.valueOf(params.get("rkey_header")));
                params.remove("rkey_header");
            }
            // A missing signature is only logged; the request is sent without it.
            try {
                req.addParam("iscsignature", CommonIamUtil.getISCSignature());
            } catch(Exception ex) {
                logger.info("Exception while getting isc signature " + ex.getMessage());
            }

            // The entity id is read back from the header, so it is null when the table had no
            // rkey_header, and the static sync pool is used unless "*" is enabled.
            future = sendWCPRequest(uri, req.getHeader("rkey_header"), req);
            StatsManager.addData("sync_calls", ConfManager.getProductId(), uri, "WCP", ConfManager.getLocalIP(), (System.currentTimeMillis() - starttime), 1);
        }
        catch (Exception ex) {
            StatsManager.addData("apifailure", ConfManager.getProductId(), uri, "WCP", ConfManager.getLocalIP(), ex.getClass(), 1);
            logger.info("Failed to dispatch msg" + ex);
            throw new WMSException(ex.getMessage());
        }
        return future;
    }

    public static Object dispatchNow(WmsEvent event, String url) throws WMSException{
        return dispatchNow(event, url, -1);
    }

    /**
     * Synchronous send of an event that returns the deserialized response data. ThrottleController
     * is checked here and again inside dispatchWCP.
     */
    public static Object dispatchNow(WmsEvent event, String url, int timeOutInSeconds) throws WMSException {
        try {
            ThrottleController.validateRequest(url, event.getRKey());
            long starttime = System.currentTimeMillis();
            WCPFuture future = WmsApiDispatcher.dispatchWCP(event, url, timeOutInSeconds);
            WCPResponse resp = future.get();
            handleResponse(resp);
            // The status stat is recorded before the code check, so failed codes are counted too.
            StatsManager.addData("response_status", Integer.parseInt(resp.getResponseCode()), url, "WCP", ConfManager.getProductId(), ConfManager.getLocalIP(), resp.getResponseStr(), (System.currentTimeMillis() - starttime), 1);
            StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "WCP", (System.currentTimeMillis() - starttime));
            int responseCode = Integer.parseInt(resp.getResponseCode());
            // A 408 is not retried here, unlike dispatchWCPHandleResponseCode.
            if( responseCode != 200 && responseCode != 202 && responseCode != 209 && responseCode != 220) {
                String errorMessage = "WCP Request error. REQID: " + resp.getRequestId() + " STATUS: " + resp.getResponseCode() + " " + resp.getResponseStr() + " URI: " + url + " RKEY: " + event.getRKey() + " OPR: " + event.getOpr();
                throw new WMSCommunicationException(responseCode, null, errorMessage);
            } else {
                return HttpDataWraper.getObject(resp.getResponseData());
            }
        } catch (WMSCommunicationException wce){
           throw wce;
        } catch(Exception ex) {
            throw new WMSException(ex.getMessage());
        }
    }
    

    /**
     * Opens an HTTP stream straight to the given host, sending "details" and a "nop.nop" event
     * that carries route, product and version. The caller receives the open stream and must close
     * it.
     */
    public static InputStream getStream(String ip, Hashtable details, String url) throws WMSException {
        long starttime = System.currentTimeMillis();
        String rkey = "" + details.get("chid");

        HttpConnection con = new HttpConnection("http://" + ip + "/" + url);
        con.addParameter("details", details);
        WmsEvent evt = new WmsEvent();
        evt.setOpr("nop.nop");
        evt.updateRoute(DistributionManager.getRoutePath());
        evt.putData("details", details);
        evt.putData("prd", ConfManager.getProductId());
        evt.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
        con.addParameter("event", evt);
        try {
            con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
        } catch (Exception ex) {
            logger.info("Exception while getting isc signature " + ex.getMessage());
        }
        con.setProxy(WmsProxyManager.getProxy());
        InputStream stream = con.getStream();
        long endtime = System.currentTimeMillis();
        StatsManager.addData("sync_calls", ConfManager.getProductId(), url, "HTTP", ConfManager.getLocalIP(), (endtime - starttime), 1);
        StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "HTTP", (endtime - starttime));
        return stream;
    }
    
    /**
     * Like getStream, but "details" is serialized and URL-encoded as UTF-8 first, and "chid" is
     * also sent on its own when present. An encoding failure becomes a WMSException.
     */
    public static InputStream getAWSStream(String ip, Hashtable details, String url) throws WMSException {
        long starttime = System.currentTimeMillis();
        String rkey = "" + details.get("chid");

        HttpConnection con = new HttpConnection("http://" + ip + "/" + url);
        try{
            con.addParameter("details", URLEncoder.encode(HttpDataWraper.getString(details),"UTF-8"));
        }catch(Exception e){
            throw new WMSException(e.getMessage());
        }
        WmsEvent evt = new WmsEvent();
        evt.setOpr("nop.nop");
        evt.updateRoute(DistributionManager.getRoutePath());
        evt.putData("details", details);
        evt.putData("prd", ConfManager.getProductId());
        evt.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
        con.addParameter("event", evt);
        if(details.containsKey("chid")){
       	 con.addParameter("chid", details.get("chid"));
        }
        try {
            con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
        } catch (Exception ex) {
            logger.info("Exception while getting isc signature " + ex.getMessage());
        }
        con.setProxy(WmsProxyManager.getProxy());
        
        InputStream stream = con.getStream();
        long endtime = System.currentTimeMillis();
        StatsManager.addData("sync_calls", ConfManager.getProductId(), url, "HTTP", ConfManager.getLocalIP(), (endtime - starttime), 1);
        StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "HTTP", (endtime - starttime));
        return stream;
    }
    
    /**
     * A readTimeout of -1 uses the HttpConnection default, and connectTimeout is applied only when
     * readTimeout is set. For example, (5000, -1) uses the two-argument constructor. Failures
     * propagate unwrapped as Exception.
     */
    public static URLConnection getAWSConnection(String ip, Hashtable details, String url, int readTimeout, int connectTimeout) throws Exception{
        long starttime = System.currentTimeMillis();
        HttpConnection con = null;
        if(readTimeout != -1){
            if(connectTimeout != -1){
                con = new HttpConnection("http://" + ip + "/" + url, readTimeout, connectTimeout);
            } else {
                con = new HttpConnection("http://" + ip + "/" + url, readTimeout);
            }
        }
        else{
            con = new HttpConnection("http://" + ip + "/" + url);
        }
        con.addParameter("details", URLEncoder.encode(HttpDataWraper.getString(details),"UTF-8"));
        if(details.containsKey("chid")){
        	 con.addParameter("chid", details.get("chid"));
        }
        WmsEvent evt = new WmsEvent();
        evt.setOpr("nop.nop");
        evt.updateRoute(DistributionManager.getRoutePath());
        evt.putData("details", details);
        evt.putData("prd", ConfManager.getProductId());
        evt.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
        con.addParameter("event", evt);
        try {
            con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
        } catch (Exception ex) {
            logger.info("Exception while getting isc signature " + ex.getMessage());
        }
        con.setProxy(WmsProxyManager.getProxy());
        if ("gettranscript".equals(url)) {
            try {
                con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
            }
            catch (Exception ex) {
                logger.info("Exception while getting isc signature " + ex.getMessage());
            }
        }
        // The stats time runs until getConnection returns.
        URLConnection urlcon = con.getConnection(true);
        long endtime = System.currentTimeMillis();
        StatsManager.addData("sync_calls", ConfManager.getProductId(), url, "HTTP", ConfManager.getLocalIP(), (endtime - starttime), 1);
        StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "HTTP", (endtime - starttime));
        return urlcon;
    }
    
    /**
     * The -1 values make the five-argument overload use the plain HttpConnection constructor.
     */
    public static URLConnection getConnection(String ip, Hashtable details, String url) throws WMSException {
    	return getConnection(ip, details, url, -1, -1);
    }

    /**
     * Like getAWSConnection, but "details" is passed as an object without encoding, no separate
     * "chid" is sent, and failures surface as WMSException.
     */
    public static URLConnection getConnection(String ip, Hashtable details, String url, int readTimeout, int connectTimeout) throws WMSException{
        long starttime = System.currentTimeMillis();
        HttpConnection con = null;
        if (readTimeout != -1) {
            if (connectTimeout != -1) {
                con = new HttpConnection("http://" + ip + "/" + url, readTimeout, connectTimeout);
            } else {
                con = new HttpConnection("http://" + ip + "/" + url, readTimeout);
            }
        } else {
            con = new HttpConnection("http://" + ip + "/" + url);
        }
        con.addParameter("details", details);
        WmsEvent evt = new WmsEvent();
        evt.setOpr("nop.nop");
        evt.updateRoute(DistributionManager.getRoutePath());
        evt.putData("details", details);
        evt.putData("prd", ConfManager.getProductId());
        evt.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
        con.addParameter("event", evt);
        try {
            con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
        } catch (Exception ex) {
            logger.info("Exception while getting isc signature " + ex.getMessage());
        }
        con.setProxy(WmsProxyManager.getProxy());
        if ("gettranscript".equals(url) || "gettranscriptforstorage".equals(url)) {
            try {
                con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
            }
            catch (Exception ex) {
                logger.info("Exception while getting isc signature " + ex.getMessage());
            }
        }
        URLConnection urlcon = con.getConnection(true);
        long endtime = System.currentTimeMillis();
        StatsManager.addData("sync_calls", ConfManager.getProductId(), url, "HTTP", ConfManager.getLocalIP(), (endtime - starttime), 1);
        StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "HTTP", (endtime - starttime));
        return urlcon;
    }

    public static Object dispatchNow(Hashtable params, String url) throws WMSException{
        return dispatchNow(params, url, -1);
    }
    
    /**
     * Synchronous form of dispatchWCP(Hashtable, ...) that waits, judges the code and deserializes
     * the response data. Error handling is the same as in the event overload.
     */
    public static Object dispatchNow(Hashtable params, String url, int timeOutInSeconds) throws WMSException {

        try {
            ThrottleController.validateRequest(url, (String)params.get("rkey_header"));
            long starttime = System.currentTimeMillis();
            WCPFuture future = dispatchWCP(params, url, timeOutInSeconds);
            WCPResponse resp = future.get();
            handleResponse(resp);

            StatsManager.addData("response_status", Integer.parseInt(resp.getResponseCode()), url, "WCP", ConfManager.getProductId(), ConfManager.getLocalIP(), resp.getResponseStr(), (System.currentTimeMillis() - starttime), 1);
            StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "WCP", (System.currentTimeMillis() - starttime));

            int responseCode = Integer.parseInt(resp.getResponseCode());
            if (responseCode != 200 && responseCode != 202 && responseCode != 209 && responseCode != 220) {
                // The RKEY is read from the sent request, because dispatchWCP has already removed
                // rkey_header from params.
                String errorMessage = "WCP Request error. REQID: " + resp.getRequestId() + " STATUS: " + resp.getResponseCode() + " " + resp.getResponseStr() + " URI: " + url + " RKEY: " + future.getRequest().getRKey();
                throw new WMSCommunicationException(responseCode, null, errorMessage);
            } else {
                return HttpDataWraper.getObject(resp.getResponseData());
            }
        } catch (WMSCommunicationException wce){
            throw wce;
        } catch (Exception ex) {
            throw new WMSException(ex.getMessage());
        }
    }

    /**
     * HTTP response variant. 209 refetches client props and 220 refreshes the Redis cluster.
     * Errors are logged and never thrown, so the caller's own code check still runs.
     */
    public static void handleResponse(WmsResponse response) {
        try {
            int statuscode = response.getStatusCode();
            if (statuscode == 209) {
                logger.severe(" Client Props mismatch ....");
                StatsManager.addData("apifailure", ConfManager.getProductId(), statuscode, "HTTP", ConfManager.getLocalIP(), "Client Props mismatch", 1);
                ConfManager.fetchClientURLProps();
            }
            if (statuscode == 220) {
                logger.severe(" Redis IP mismatch ....");
                StatsManager.addData("apifailure", ConfManager.getProductId(), statuscode, "HTTP", ConfManager.getLocalIP(), "Redis IP mismatch", 1);
                WmsRedisManager.refreshRedisCluster();
            }
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while handling response. Response : " + response, exp);
        }
    }
    
    /**
     * WCP variant of the handler above. A non-numeric code string throws here and is caught and
     * logged.
     */
    public static void handleResponse(WCPResponse response) {
        try {
            int statuscode = Integer.parseInt(response.getResponseCode());
            if (statuscode == 209) {
                logger.severe(" Client Props mismatch ....");
                StatsManager.addData("apifailure", ConfManager.getProductId(), statuscode, "WCP", ConfManager.getLocalIP(), "Client Props mismatch", 1);
                ConfManager.fetchClientURLProps();
            }
            if (statuscode == 220) {
                logger.severe(" Redis IP mismatch ....");
                StatsManager.addData("apifailure", ConfManager.getProductId(), statuscode, "WCP", ConfManager.getLocalIP(), "Redis IP mismatch", 1);
                WmsRedisManager.refreshRedisCluster();
            }
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while handling response. Response : " + response, exp);
        }
    }

    /**
     * Handles WCP meta notifications: 1 refreshes seeds with a throttle, 2 refetches client props,
     * 3 refreshes Redis, 4 adds a blocking rule and 5 clears all rules. Other types are ignored.
     */
    static class ResetSeedList implements WCPMetaListener {
        @Override
        public void onNotification(String context, String poolName, int metaType, String data) {
            if (metaType == 1) {
                logger.log(Level.INFO, "WMSAPI--> Resetting SeedList context: {0} poolName: {1}", new Object[]{context, poolName});
                refreshWCPDispatcherSeedsList(poolName, context);
            }
            if (metaType == 2) {
                ConfManager.fetchClientURLProps();
            }
            if (metaType == 3) {
                logger.log(Level.INFO, "WMS - Redis cluster details changed. Updating now.");
                WmsRedisManager.refreshRedisCluster();
            }
            if (metaType == 4) {
                logger.log(Level.INFO, "WMSAPI - Send Data to Server Paused Data:{0}", data);
                // The data is a serialized Hashtable in the shape BlockingData expects.
                setBlockingInfo((Hashtable) HttpDataWraper.getObject(data));
            }
            if (metaType == 5) {
                logger.log(Level.INFO, "WMSAPI - Send Data to Server Resumed");
                // Assigning a new empty map clears every rule at once. A check already iterating
                // the old map finishes against it, and its lookups in the new map return null.
                blockingDataHash = new ConcurrentHashMap<Long, BlockingData>();
            }
        }

        @Override
        public String getISCSecuritySign() {
            try {
                return CommonIamUtil.getISCSignature();
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Error while getting ISCSignature", e);
                return null;
            }
        }

    }

    /**
     * Reflects only whether initializeWCPDispatcher succeeded, not whether the pools were created.
     */
    public static boolean getWCPDispatcherStatus() {
        return isWCPDispatcherInitialised;
    }

    /**
     * Lets each pool refresh at most once per WCP_SEEDS_REFRESH_INTERVAL. Example: a first call at
     * time t stores t and proceeds, a call at t+4000 returns early, and a call at t+12000
     * proceeds. A successful pass stores the new time and counts one success in "getapiseeds".
     */
    public static void refreshWCPDispatcherSeedsList(String poolName, String context) {
        synchronized (refreshPoolNameMap) {
            Long lastRefreshTime = refreshPoolNameMap.get(poolName);
            if (lastRefreshTime == null) {
                refreshPoolNameMap.put(poolName, System.currentTimeMillis());
            } else if ((System.currentTimeMillis() - lastRefreshTime) < WCP_SEEDS_REFRESH_INTERVAL) {
                return;
            }
            try {
                refreshPoolNameMap.put(poolName, System.currentTimeMillis());
                StatsManager.addData("getapiseeds", ConfManager.getProductId(), poolName, ConfManager.getLocalIP(), 1, 0, 1);
            } catch (Exception e) {
                StatsManager.addData("getapiseeds", ConfManager.getProductId(), poolName, ConfManager.getLocalIP(), 0, 1, 1);
                logger.log(Level.SEVERE, "WMSAPIERR--> EXCEPTION while resetting seeds; poolname=" + poolName + " context=" + context, e);
            }
        }
    }

    /**
     * Stamps the route and version on every outgoing WCP event. The IAM org and account ids are
     * added only when non-empty for the current context.
     */
    private static void setEventHeaders(WmsEvent event) {
        event.updateRoute(DistributionManager.getRoutePath());
        event.putHeader("wcv", Long.toString(ConfManager.getWCV()));

        String zsoid = CommonIamUtil.getCurrentServiceOrgId();
        if (!CommonUtil.isEmpty(zsoid)) {
            event.putHeader("iam_zsoid", zsoid);
        }
        String zaaid = CommonIamUtil.getCurrentAppAccountId();
        if (!CommonUtil.isEmpty(zaaid)) {
            event.putHeader("iam_zaaid", zaaid);
        }
    }

    /**
     * The event is serialized after its "reqid" is set, so the server sees this request's id. A
     * retry builds a new request and overwrites that id in the same event.
     */
    private static WCPRequest createWCPRequest(String uri, WmsEvent event, int timeOutInSeconds) {
        WCPRequest req = new WCPRequest(uri);
        event.putData("reqid",req.getReqId()); 
        req.addParam("event", HttpDataWraper.getString(event));
        try {
            req.addParam("iscsignature", CommonIamUtil.getISCSignature());
        } catch(Exception ex) {
            logger.info("Exception while getting ISC signature " + ex.getMessage());
        }

        if(timeOutInSeconds > 0) {
            req.setTimeOut(timeOutInSeconds);
        }
        String rkey = event.getRKey();
        // The rkey is set on the request and as a header only when non-empty.
        if (!CommonUtil.isEmpty(rkey)) {
            req.setRkey(rkey);
            req.addHeader("rkey_header", rkey);
        }

        return req;
    }

    /**
     * The REQUEST type sends to the sync pool unless dynamic pools apply to this entity. The hit
     * stat is recorded before sending, so attempts that throw are counted too.
     */
    private static WCPFuture sendWCPRequest(String servlet, String entityId, WCPRequest req) throws Exception {
        WmsApiDispatcher.WCPConfig poolConfig = WmsApiDispatcher.WCPConfig.getPoolConfig(WmsApiDispatcher.WCPConfig.WCPDataType.REQUEST, servlet, entityId);
        StatsManager.addData("wcp_als_hits", ConfManager.getProductId(), poolConfig.getApiName(), poolConfig.getPoolName(), REQUEST, servlet, ConfManager.getLocalIP(), 1);
        return WCPAPIDispatcher.sendRequest(poolConfig.getPoolName(), req, null);
    }
}
