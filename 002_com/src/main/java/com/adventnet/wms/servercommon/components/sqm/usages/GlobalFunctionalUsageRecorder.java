/*
 * Records functional usage events, each a client address, product, category and sub-category, and
 * queues them through GFURDispatcher for asynchronous delivery to the sqmserver cluster. init sets
 * up a dedicated "gur_sqm" connection pool and the dispatcher's executor; unlike the session
 * recorder it registers no servlet. recordRegister does nothing but log until init has finished
 * without an exception.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GUR - This class is used to record the functional usage info of application
 *
 */
public class GlobalFunctionalUsageRecorder {

    private static final Logger LOGGER = Logger.getLogger(GlobalFunctionalUsageRecorder.class.getName());
    public static final String GUR_POOL_NAME = "gur_sqm";
    public static final String GUR_SQM_CLUSTER = "sqmserver-main";
    private static boolean isInitialized = false;

    public static void init() {
        try {
            // Only a warning; pool creation still proceeds.
            if (!WCPDispatcher.isInitialised() || !WCPSessionManager.isInitialised()) {
                LOGGER.severe("[GUR][Not initialized]"
                    + "[WCPDispatcher init : " + WCPDispatcher.isInitialised()
                            + "][WCPSessionManager init : " + WCPSessionManager.isInitialised() + "]");
            }
            WCPConnPoolConfig conf = (WCPConnPoolConfig) new WCPConnPoolConfig(GUR_POOL_NAME,
                    DC.getServertype(), "sqmserver", GUR_SQM_CLUSTER)
                .setContext(DC.getServertype() + "_sqm_gur");
            WCPDispatcher.createWCPConnPool(conf);
            GFURDispatcher.init();
            // Reached only if pool and dispatcher setup both succeed; any exception leaves
            // recordRegister a logged no-op.
            isInitialized = true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[WCP_INIT][createWCPConnPool - GUR]", e);
        }
    }

    public static void recordRegister(String remoteIp, String prd, String category, String subCategory) {
        if(!isInitialized){
            LOGGER.severe("[GUR][Not initialized][recordRegister]");
            return;
        }
        // No argument may be null, since Hashtable.put throws NullPointerException on a null
        // value. Unlike session records, the map has no "sid" or "opr" key.
        Hashtable<String, String> sessionData = new Hashtable<String, String>();
        sessionData.put("remote_ip", remoteIp);
        sessionData.put("prd", prd);
        sessionData.put("category", category);
        sessionData.put("sub_category", subCategory);
        GFURDispatcher.recordSession(sessionData);
    }

}
