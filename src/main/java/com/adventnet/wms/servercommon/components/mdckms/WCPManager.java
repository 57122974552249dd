/*
 * Asks the DR datacenter over WCP to register a key and turns the reply into an OwnershipObject.
 * The add methods write records straight through RedisManager. initialize sets up the dispatcher,
 * the session manager and a pool named mdckmsreq. It runs only until it succeeds once, so after a
 * failure the next register tries again.
 */
package com.adventnet.wms.servercommon.components.mdckms;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.mdckms.stats.MultiDCKeyMgmtStats;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPManager {

    private static final Logger LOGGER = Logger.getLogger(WCPManager.class.getName());
    private static boolean isInitialized = false;
    private static final String WCP_MDC_KMS_REQ = "mdckmsreq";
    private static final String WCP_MDC_KMS_CONTEXT = "mdckms";
    
    /**
     * synchronized so that concurrent first calls to register build the pool only once.
     */
    protected static synchronized void initialize() {
        if(isInitialized) {
            return;
        }
        try {
            WCPDispatcher.initialize();
            WCPSessionManager.initialize();
            // This server's type is given for both type parameters, with its cluster.
            WCPConnPoolConfig conf = new WCPConnPoolConfig(WCP_MDC_KMS_REQ, DC.getServertype(), DC.getServertype(), DC.getCluster());
            conf.setContext(WCP_MDC_KMS_CONTEXT);
            conf.enableAR(true);
            conf.create();
            isInitialized = true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while initializing WCP ", e);
        }
    }
    
    public static OwnershipObject register(String key, Set<String> dcList) throws Exception {
        // the pool to the DR side is made on first use
        initialize();
        long startTime = System.currentTimeMillis();
        OwnershipObject ownershipObject = null;
        // The path matches the servlet name mapped by MultiDCKeyMgmtConfHandler.
        WCPRequest request = new WCPRequest("/registermdckey");
        request.setData(key);
        WCPFuture futureObj = WCPDispatcher.sendRequestToDR(WCP_MDC_KMS_REQ, request, null, key);
        // Blocks until the reply arrives; no timeout is set here.
        WCPResponse wcpResponse = futureObj.get();
        // With no reply or no data, or an empty map, the result is null.
        if (wcpResponse != null && wcpResponse.getResponseData() != null) {
            ownershipObject = RedisManager.convertMapToOwnershipObject((Map<String, String>) HttpDataWraper.getObject(wcpResponse.getResponseData()));
        }
        // Timing is recorded even when the result is null, but not when an earlier step throws.
        MultiDCKeyMgmtStats.addWCPRegisterRequest(key, DC.getDrDCId(), System.currentTimeMillis()-startTime);
        return ownershipObject;
    }
    
    public static void add(String key, OwnershipObject ownershipObject) throws Exception {
    	RedisManager.add(key ,ownershipObject);
    }
    
    public static void add(String key, Map<String, String> ownershipObjectMap) throws Exception {
    	RedisManager.add(key ,ownershipObjectMap);
    }
}
