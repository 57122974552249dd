/*
 * Records session register and unregister events and hands them to GSRDispatcher for asynchronous
 * delivery to the sqmserver cluster. init must run first: it builds a named WCP connection pool,
 * starts GSRDispatcher's executor and maps the "sqm/gslistner" path to the given listener's class.
 * Only when all of that completes is the recorder marked ready. Each record call then packs its
 * arguments into a string map tagged with an "opr" value and queues it through GSRDispatcher.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalSessionRecorder {
    
    private static final Logger LOGGER = Logger.getLogger(GlobalSessionRecorder.class.getName());
    public static final String GSR_POOL_NAME = "gsr_sqm";
    public static final String GSR_SQM_CLUSTER = "sqmserver-main";
    /**
     * Set only at the end of a fully successful init; while false, both record methods log and
     * return without queuing anything.
     */
    private static boolean isInitialized = false;
    
    public static void init(AbsGSRListener gsrListener) {
        try {
            // The check only logs; init still goes on to create the pool when either WCP component
            // reports it is not initialised.
            if (!WCPDispatcher.isInitialised() || !WCPSessionManager.isInitialised()) {
                LOGGER.severe("[GSR][Not initialized]"
                    + "[WCPDispatcher init : " + WCPDispatcher.isInitialised()
                            + "][WCPSessionManager init : " + WCPSessionManager.isInitialised() + "]");
            }
            WCPConnPoolConfig conf = (WCPConnPoolConfig) new WCPConnPoolConfig(GSR_POOL_NAME,
                    DC.getServertype(), "sqmserver", GSR_SQM_CLUSTER)
                .setContext(DC.getServertype() + "_sqm_gsr");
            WCPDispatcher.createWCPConnPool(conf);
            GSRDispatcher.init();
            // Only the listener's class name is registered, not the passed instance; a null
            // listener throws here, so the error is logged and isInitialized stays false although
            // the pool and dispatcher already exist.
            WCPServletMapper.addServlet("sqm/gslistner", gsrListener.getClass().getName());
            isInitialized = true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[WCP_INIT][createWCPConnPool - GSR]", e);
        }
    }

    /**
     * 
     * @param sid => session ID
     * @param remoteIp => ip address of the client
     * @param prd => prod ID
     * @param zaid => zaid
     * @param orgId => org id
     */
    public static void recordRegister(String sid, String remoteIp, String prd, String zaid, String orgId) {
        if(!isInitialized){
            LOGGER.severe("[GSR][Not initialized][recordRegister]");
            return;
        }
        // Hashtable rejects null values, so a null argument throws NullPointerException to the
        // caller before anything is queued.
        Hashtable<String, String> sessionData = new Hashtable<String, String>();
        sessionData.put("sid", sid);
        sessionData.put("remote_ip", remoteIp);
        sessionData.put("prd", prd);
        sessionData.put("zaid", zaid);
        sessionData.put("orgid", orgId);
        // Only "opr" tells this map apart from recordUnRegister's, which also carries a "reason"
        // key.
        sessionData.put("opr", "register");
        GSRDispatcher.recordUsage(sessionData);
    }
    /**
     * Record unregister in SQM server
     * @param sid => session ID
     * @param remoteIp => ip address of the client
     * @param prd => prod ID
     * @param zaid => zaid
     * @param orgId => org id
     * @param unRegReason => reason for the unregister 
     */
    public static void recordUnRegister(String sid, String remoteIp, String prd, String zaid, String orgId, String unRegReason) {
        if(!isInitialized){
            LOGGER.severe("[GSR][Not initialized][recordUnRegister]");
            return;
        }
        Hashtable<String, String> sessionData = new Hashtable<String, String>();
        sessionData.put("sid", sid);
        sessionData.put("remote_ip", remoteIp);
        sessionData.put("prd", prd);
        sessionData.put("zaid", zaid);
        sessionData.put("orgid", orgId);
        sessionData.put("opr", "unregister");
        sessionData.put("reason", unRegReason);
        // Queued asynchronously: the call returns before the data is sent, and the map is dropped
        // silently if GSRDispatcher itself was never initialised.
        GSRDispatcher.recordUsage(sessionData);
    }

}
