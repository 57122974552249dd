/*
 * Takes Redis connection settings as a serialized Hashtable, copies them into a shared Properties
 * and hands that to RedisManager. It then adds the /registermdckey WCP servlet mapping if none
 * exists. Any exception in these steps is logged and swallowed, and the steps after it are
 * skipped.
 */
package com.adventnet.wms.servercommon.components.mdckms;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiDCKeyMgmtConfHandler {
    
    private static final Logger LOGGER = Logger.getLogger(MultiDCKeyMgmtConfHandler.class.getName());
    /**
     * Shared by all setProps calls; each call overwrites the same three keys.
     */
    private static Properties redisConfProps = new Properties();
    
    public static final String REDIS_CLUSTERIP = "clusterIP";
    public static final String REDIS_PORT = "port";
    public static final String REDIS_TIMEOUT = "timeout";
    public static final String WCP_REGISTER_MDCKEY_SERVLET_NAME = "/registermdckey";
    private static final String WCP_REGISTER_MDCKEY_SERVLET_MAPPING = "com.adventnet.wms.servercommon.components.mdckms.servlet.RegisterMDCkey";
    
    /**
     * Uses the given properties directly, not the stored redisConfProps.
     */
    protected static void initialize(Properties redisConfProps) throws Exception {
        RedisManager.initialize(redisConfProps);
    }

    private static void initializeRedis() throws Exception {
            RedisManager.reInitialize(redisConfProps);
    }

    @SuppressWarnings("unchecked")
    public static void setProps(String props) {
        try {
            Hashtable<String, String> propsMap = (Hashtable<String, String>) HttpDataWraper.getObject(props);
            // Properties rejects null values, so a missing key throws here and Redis is not
            // touched.
            redisConfProps.setProperty(REDIS_CLUSTERIP, propsMap.get(REDIS_CLUSTERIP));
            redisConfProps.setProperty(REDIS_PORT, propsMap.get(REDIS_PORT));
            redisConfProps.setProperty(REDIS_TIMEOUT, propsMap.get(REDIS_TIMEOUT));
            initializeRedis();
            // The check keeps repeated setProps calls from adding the mapping again.
            if (!WCPServletMapper.isValidServlet(WCP_REGISTER_MDCKEY_SERVLET_NAME)) {
                loadWcpServletMapping();
            }
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while setting props", e);
        }
    }

    private static void loadWcpServletMapping() throws Exception {
        WCPServletMapper.addServlet(WCP_REGISTER_MDCKEY_SERVLET_NAME, WCP_REGISTER_MDCKEY_SERVLET_MAPPING);
    }
}
