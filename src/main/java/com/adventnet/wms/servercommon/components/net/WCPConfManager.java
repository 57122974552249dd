/*
 * Holds this server's WCP settings as static state shared by the whole process. A static block
 * loads the servlet properties file once and records the current cluster. setWCPProps then applies
 * a serialized map in one pass: API and cluster allow-lists, security flags, connection and
 * timeout limits, request-processing queue and pool sizes, and NIO thread counts, which it pushes
 * to WCPDispatcher. Allowed IPs are cached per cluster and reloaded from DC at most once every ten
 * seconds by updateAllowedIps. isAllowedIp drives those reloads. Until setWCPProps succeeds, the
 * cluster and API allow-lists are empty, so isAllowedCluster and isAllowedAPI return false for
 * every name.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fields assigned here without a declaration, such as logger, wcpPort, wcpURI and the nio thread
 * counts, are inherited from the base class, so writes here change the values the base class sees.
 */
public class WCPConfManager extends com.zoho.wms.wcp.common.WCPConfManager {
    /**
     * Resolved once at class load from the server.home system property; if that property is unset,
     * string concatenation yields a path starting with "null" and the load below fails.
     */
    private static String servletFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"wcpservlet.properties";
    /**
     * Stays empty when the file cannot be read, because the static block swallows the exception.
     */
    private static Properties servletProps = new Properties();
    /**
     * Directory under ServerUtil.dataHome, ending with a separator so callers can append file
     * names directly.
     */
    private static String wcpHome = ServerUtil.dataHome + "wcp" + File.separator;

    /**
     * Comma-separated default, replaced only when the incoming map carries a non-null domainlist
     * entry.
     */
    private static String domainList = "ct2-idb.wms.example,ct1-idb.wms.example";
    private static boolean isApiServletSecurityEnabled              = false;
    /**
     * Inverted by isWCPSecurityEnabled, so security is on by default until a config turns
     * iswcpsecurity-disabled-forsrv to true.
     */
    private static boolean isWCPSecurityDisabled                    = false;
    private static boolean isWCPSecurityEnabledForAPI               = false;
    /**
     * Milliseconds: 60*60*1000 = 3,600,000, one hour.
     */
    private static long accessTokenExpireTime                       = 60*60*1000;
    /**
     * Milliseconds: 6*60*60*1000 = 21,600,000, six hours.
     */
    private static long accessTokenExpireTimeForAPI                 = 6*60*60*1000;
    /**
     * Cluster name to the set of IPs accepted from that cluster, filled lazily by
     * updateAllowedIps.
     */
    private static Hashtable<String, HashSet<String>> allowedIps    = new Hashtable<String, HashSet<String>>();
    /**
     * Cluster name to the System.currentTimeMillis() value of its last IP reload; drives the
     * ten-second throttle in isAllowedIp and updateAllowedIps.
     */
    private static Hashtable<String, Long> lastUpdatedAllowedIpsTime    = new Hashtable<String, Long>();
    /**
     * Only the keys are consulted, by isAllowedCluster; each setWCPProps call replaces the whole
     * table.
     */
    private static Hashtable<String, String> allowedClusters        = new Hashtable<String, String>();
    /**
     * Only the keys are consulted, by isAllowedAPI.
     */
    private static Hashtable<String, String> allowedapis             = new Hashtable<String, String>();

    private static boolean isPRDBasedIsolation                      = false;
    /**
     * Forced to true by setWCPProps whenever either isolation flag is on.
     */
    private static boolean isReqProcessingBQEnabled                 = false;
    private static boolean isIsoEnabledInAPIReqProc                 = false;
    /**
     * The queue size, core pool and max pool defaults are overwritten from the three-element
     * api-req-proc-qsize-core-max-pool list when it parses.
     */
    private static int apiReqProcessingQueueSize = 1000;
    private static int apiReqProcessingCorePool = 10;
    private static int apiReqProcessingMaxPool = 50;
    /**
     * Isolation max pool and threshold come from the api-req-proc-iso-threshold-max-pool list, at
     * index 1 and index 0 respectively.
     */
    private static int apiReqProcessingIsolationMaxPool = 20;
    private static int apiReqProcessingIsolationThreshold = 1000;
    private static int apiReqProcessingMaxIsolationLimit = 500;

    private static boolean isIsoEnabledInServerReqProc   = false;
    /**
     * Server-side counterparts of the API request-processing values, read from the
     * server-req-proc-* keys in the same way.
     */
    private static int serverReqProcessingQueueSize = 1000;
    private static int serverReqProcessingCorePool = 10;
    private static int serverReqProcessingMaxPool = 50;
    private static int serverReqProcessingIsolationMaxPool = 20;
    private static int serverReqProcessingIsolationThreshold = 1000;
    private static int serverReqProcessingMaxIsolationLimit = 500;

    /**
     * 1024*1024 = 1,048,576 bytes; changed only through setAllowedByteTransferLenth.
     */
    private static int allowedByteTransferLength     = 1024*1024;
    private static boolean enableIDBLoadtestLog      = false;
    private static boolean enableFTSDeleteFileScheduler = false;

    static {
        // Kept outside the try so the finally block can close the stream even if load throws.
        FileInputStream servletIn = null;
        try {
            servletIn = new FileInputStream(servletFile);
            // Any failure here, including a missing file, is ignored, leaving servletProps empty.
            servletProps.load(servletIn);
        } catch(Exception ex) {
        } finally {
            if(servletIn != null) {
                try { servletIn.close(); } catch(Exception ex) {}
            }
        }
        // Assigns the inherited wcpSource from DC, so it is set before any other method runs.
        wcpSource = DC.getCluster();
    }
    
    public static Logger getLogger() {
        return logger;
    }
    public static String getWCPHome() {        
        return wcpHome;
    }
    public static String getServletFile() {
        return servletFile;
    }
    public static Properties getServletProps() {
        return servletProps;
    }
    public static boolean isApiServletSecurityEnabled() {
        return isApiServletSecurityEnabled;
    }
    public static boolean isPingPongLogsForNIOEnabled(){
        return enableNioPingPongLogs;
    }
    /**
     * Errors are handled on two levels. If the outer part fails (deserializing, or reading the
     * allow-lists), both allow-lists are reset to empty, so isAllowedCluster and isAllowedAPI then
     * return false for everything. If the inner part fails, the exception is only logged: the
     * allow-lists stay applied, and settings assigned before the failing line keep their new
     * values while the rest keep their old ones.
     */
    public static void setWCPProps(String props) {
        try {
            // The string is turned back into a Hashtable of string values; a ClassCastException
            // here falls to the outer catch.
            Hashtable propsMap = (Hashtable) HttpDataWraper.getObject(props);
            allowedapis = CommonUtil.getHash((String)propsMap.get("allowedapis")); // No I18N
            // Boolean.parseBoolean returns false for null, so each call resets this and the other
            // boolean flags to false when their key is absent, unlike the numeric settings, which
            // keep their previous value as the default.
            isWCPSecurityDisabled = Boolean.parseBoolean((String)propsMap.get("iswcpsecurity-disabled-forsrv")); // No I18N
            isWCPSecurityEnabledForAPI = Boolean.parseBoolean((String)propsMap.get("iswcpsecurity-enabled-forapi")); // No I18N
            allowedClusters = CommonUtil.getHash((String)propsMap.get("allowedclusters")); // No I18N
            // An empty result is replaced with a fresh table so later containsKey calls work on a
            // non-null map.
            if(CommonUtil.isEmpty(allowedClusters)) {
                allowedClusters = new Hashtable<String, String>();
                logger.info("WCPERR--> AllowedCluster list is empty.");
            } else {
                for(String clusterName :allowedClusters.keySet()){
                    // Preloads the IP cache for each allowed cluster; the ten-second throttle in
                    // updateAllowedIps skips clusters reloaded very recently.
                    updateAllowedIps(clusterName);
                }
            }
            if(CommonUtil.isEmpty(allowedapis)) {
                allowedapis = new Hashtable<String, String>();
                logger.info("WCPERR--> AllowedApiName list is empty."); // No I18N
            }
            logger.info("WCPSecurityConf--> allowedClusters="+allowedClusters+" allowedapis="+allowedapis+" isWCPSecurityDisabled="+isWCPSecurityDisabled);
            try{
                // Each numeric setting passes its current value as the default, so a missing or
                // unparsable key leaves that setting unchanged across calls.
                wcpPort = WMSUtil.getInteger((String)propsMap.get("port"), wcpPort); // No I18N
                if(!WCPUtil.isNull((String)propsMap.get("domainlist"))) {
                    domainList = (String)propsMap.get("domainlist"); // No I18N
                }
                if(!WCPUtil.isNull((String)propsMap.get("uri"))) {
                    wcpURI = (String)propsMap.get("uri"); // No I18N
                }
                if(!WCPUtil.isNull((String)propsMap.get("lb-technique"))) {
                    wcpLBTechnique = (String)propsMap.get("lb-technique");
                }
                wcpIPQueueSize = WMSUtil.getInteger((String)propsMap.get("ip-queuesize"), wcpIPQueueSize); // No I18N
                wcpMinConnPerIP = WMSUtil.getInteger((String)propsMap.get("minconnperip"), wcpMinConnPerIP); // No I18N
                wcpMaxConnPerIP = WMSUtil.getInteger((String)propsMap.get("maxconnperip"), wcpMaxConnPerIP); // No I18N
                wcpMaxDataPerConn = WMSUtil.getInteger((String)propsMap.get("maxdataperconn"), wcpMaxDataPerConn); // No I18N
                wcpMaxConnIdelTime = WMSUtil.getLong((String)propsMap.get("maxconnideltime"), wcpMaxConnIdelTime); // No I18N
                requestTimeOutInMillis = WMSUtil.getLong((String)propsMap.get("maxretrytime"), requestTimeOutInMillis); // No I18N
                bqAvgRateTime = WMSUtil.getInteger((String)propsMap.get("bqavgratetime"), bqAvgRateTime); // No I18N
                accessTokenExpireTime = WMSUtil.getLong((String)propsMap.get("accesstoken-expiretime"), accessTokenExpireTime); // No I18N
                accessTokenExpireTimeForAPI = WMSUtil.getLong((String)propsMap.get("accesstoken-expiretime-api"), accessTokenExpireTimeForAPI); // No I18N
                nioSelectorPoolFactoryThreadCount = WMSUtil.getInteger((String)propsMap.get("nio-selectorpool-threadcount"), nioSelectorPoolFactoryThreadCount); // No I18N
                // Read before the isolation flags because the check further down can turn it on
                // regardless of this key.
                isReqProcessingBQEnabled = Boolean.parseBoolean((String)propsMap.get("req-proc-bq-enabled"));

                // Lists are split here and read by index further down through getValueFromList,
                // which falls back to the current value for missing positions.
                ArrayList<String> apiReqProcessingQSizeCoreMaxPool = CommonUtil.getList((String)propsMap.get("api-req-proc-qsize-core-max-pool"));
                ArrayList<String> apiReqProcessingIsolationThresholdMaxPool = CommonUtil.getList((String)propsMap.get("api-req-proc-iso-threshold-max-pool"));
                
                ArrayList<String> serverReqProcessingQSizeCoreMaxPool = CommonUtil.getList((String)propsMap.get("server-req-proc-qsize-core-max-pool"));
                ArrayList<String> serverReqProcessingIsolaitonThresholdMaxPool = CommonUtil.getList((String)propsMap.get("server-req-proc-iso-threshold-max-pool"));

                // Runs before the isolation and flag settings, so an exception inside it skips
                // everything after this line in the inner try.
                initWCPNIOConf(propsMap);

                // The queue-size/core/max list is read at index 0 for the queue size, 1 for the
                // core pool and 2 for the max pool; for example ["2000","20","80"] gives 2000, 20
                // and 80.
                isIsoEnabledInAPIReqProc = Boolean.parseBoolean((String)propsMap.get("api-req-proc-iso-enabled")); 
                apiReqProcessingQueueSize = getValueFromList(apiReqProcessingQSizeCoreMaxPool, 0, apiReqProcessingQueueSize);
                apiReqProcessingCorePool  = getValueFromList(apiReqProcessingQSizeCoreMaxPool, 1, apiReqProcessingCorePool);
                apiReqProcessingMaxPool  = getValueFromList(apiReqProcessingQSizeCoreMaxPool, 2, apiReqProcessingMaxPool);
                // The threshold/max-pool list is read the other way round from its name order:
                // index 0 is the isolation threshold and index 1 is the isolation max pool.
                apiReqProcessingIsolationThreshold = getValueFromList(apiReqProcessingIsolationThresholdMaxPool, 0, apiReqProcessingIsolationThreshold);
                apiReqProcessingIsolationMaxPool = getValueFromList(apiReqProcessingIsolationThresholdMaxPool, 1, apiReqProcessingIsolationMaxPool);
                apiReqProcessingMaxIsolationLimit = WMSUtil.getInteger((String)propsMap.get("api-req-proc-max-iso-limit"), apiReqProcessingMaxIsolationLimit); // No I18N

                isIsoEnabledInServerReqProc = Boolean.parseBoolean((String)propsMap.get("server-req-proc-iso-enabled")); 
                serverReqProcessingQueueSize = getValueFromList(serverReqProcessingQSizeCoreMaxPool, 0, serverReqProcessingQueueSize);
                serverReqProcessingCorePool  = getValueFromList(serverReqProcessingQSizeCoreMaxPool, 1, serverReqProcessingCorePool);
                serverReqProcessingMaxPool  = getValueFromList(serverReqProcessingQSizeCoreMaxPool, 2, serverReqProcessingMaxPool);
                // Reads index 1 before index 0, which is harmless because each read is
                // independent.
                serverReqProcessingIsolationMaxPool  = getValueFromList(serverReqProcessingIsolaitonThresholdMaxPool, 1, serverReqProcessingIsolationMaxPool);
                serverReqProcessingIsolationThreshold = getValueFromList(serverReqProcessingIsolaitonThresholdMaxPool, 0, serverReqProcessingIsolationThreshold);
                serverReqProcessingMaxIsolationLimit = WMSUtil.getInteger((String)propsMap.get("server-req-proc-max-iso-limit"), serverReqProcessingMaxIsolationLimit); // No I18N

                isPRDBasedIsolation = Boolean.parseBoolean((String)propsMap.get("prd-based-isolation"));
                
                // Either isolation mode needs the request-processing queue, so enabling isolation
                // also enables it even when req-proc-bq-enabled is false or missing.
                if(isIsoEnabledInAPIReqProc || isIsoEnabledInServerReqProc) {
                    isReqProcessingBQEnabled = true;
                }

                enableIDBLoadtestLog = Boolean.parseBoolean((String)propsMap.get("enable-idb-loadtest-log"));
                // Reset to true on every call, so a later config without the key turns this back
                // on even if an earlier config had turned it off.
                enableBIOForWCP = true;  //Enabled unless enable-bio-for-wcp says otherwise
                // Only a non-empty value overrides; any value other than "true" (ignoring case)
                // turns it off.
                if(!CommonUtil.isEmpty((String)propsMap.get("enable-bio-for-wcp"))) enableBIOForWCP = Boolean.parseBoolean((String)propsMap.get("enable-bio-for-wcp"));
                isApiServletSecurityEnabled = Boolean.parseBoolean((String)propsMap.get("enable-apiservlet-security"));
                ackLossAlertPercentage = WMSUtil.getInteger((String)(propsMap.get("ack-loss-alert-percentage")), ackLossAlertPercentage);
                pongTimeOutInterval = WMSUtil.getInteger((String)(propsMap.get("pong-timeout-interval")), pongTimeOutInterval);
                enableNIOPongTimeOut = Boolean.parseBoolean((String)(propsMap.get("enable-nio-pong-timeout")));
                enableNioPingPongLogs = Boolean.parseBoolean((String)(propsMap.get("enable-nio-pingpong-logs")));
                enableFTSDeleteFileScheduler = Boolean.parseBoolean((String)propsMap.get("isdelete-file-scheduler-enabled"));
                // The scheduler starts only when the flag is on and FTS reports the deletion as
                // not yet executed. It is stopped when the flag is off and FTS reports it
                // executed.
                if(enableFTSDeleteFileScheduler && !FTS.isDeleteOldFilesExecuted()) {
                    FTS.startFTSDeleteFileScheduler();
                } else if(!enableFTSDeleteFileScheduler && FTS.isDeleteOldFilesExecuted()){
                    FTS.stopFTSDeleteFileScheduler();
                }
                // Logs the effective values after defaults are applied, not the raw map entries.
                StringBuilder logInfo = new StringBuilder("WCPSecurityConf--> "); // No I18N
                logInfo.append("wcpPort=").append(wcpPort).append(" wcpURI=").append(wcpURI).append(" wcpLBTechnique=").append(wcpLBTechnique).append(" wcpIPQueueSize=").append(wcpIPQueueSize); // No I18N
                logInfo.append(" wcpMinConnPerIP=").append(wcpMinConnPerIP).append(" wcpMaxConnPerIP=").append(wcpMaxConnPerIP).append(" wcpMaxDataPerConn=").append(wcpMaxDataPerConn);  // No I18N
                logInfo.append(" wcpMaxConnIdelTime=").append(wcpMaxConnIdelTime).append(" requestTimeOutInMillis=").append(requestTimeOutInMillis).append(" bqAvgRateTime=");  // No I18N
                logInfo.append(bqAvgRateTime).append(" accessTokenExpireTime=").append(accessTokenExpireTime).append(" accessTokenExpireTimeForAPI=").append(accessTokenExpireTimeForAPI); // No I18N
                logInfo.append(" domainlist=").append(domainList).append(" nioSelectorPoolFactoryThreadCount=").append(nioSelectorPoolFactoryThreadCount); // No I18N
                logInfo.append(" isReqProcessingBQEnabled=").append(isReqProcessingBQEnabled).append(" isIsoEnabledInAPIReqProc=").append(isIsoEnabledInAPIReqProc); // No I18N
                logInfo.append(" apiReqProcessingQueueSize=").append(apiReqProcessingQueueSize).append(" apiReqProcessingCorePool=").append(apiReqProcessingCorePool); // No I18N
                logInfo.append(" apiReqProcessingMaxPool=").append(apiReqProcessingMaxPool).append(" apiReqProcessingIsolationThreshold=").append(apiReqProcessingIsolationThreshold); // No I18N
                logInfo.append(" apiReqProcessingIsolationMaxPool=").append(apiReqProcessingIsolationMaxPool).append(" apiReqProcessingMaxIsolationLimit=").append(apiReqProcessingMaxIsolationLimit); // No I18N
                logInfo.append(" isIsoEnabledInServerReqProc=").append(isIsoEnabledInServerReqProc).append(" serverReqProcessingQueueSize=").append(serverReqProcessingQueueSize); // No I18N
                logInfo.append(" serverReqProcessingCorePool=").append(serverReqProcessingCorePool).append(" serverReqProcessingMaxPool=").append(serverReqProcessingMaxPool); // No I18N
                logInfo.append(" serverReqProcessingIsolationMaxPool=").append(serverReqProcessingIsolationMaxPool).append(" serverReqProcessingIsolationThreshold=").append(serverReqProcessingIsolationThreshold); // No I18N
                logInfo.append(" serverReqProcessingMaxIsolationLimit=").append(serverReqProcessingMaxIsolationLimit).append(" enable-idb-loadtest-log=").append(enableIDBLoadtestLog);// No I18N
                logInfo.append(" enable-apiservlet-security=").append(isApiServletSecurityEnabled).append(" ack-loss-alert-percentage=").append(ackLossAlertPercentage); // No I18N
                logInfo.append(" pong-timeout-interval=").append(pongTimeOutInterval).append(" enable-nio-pong-timeout=").append(enableNIOPongTimeOut); // No I18N
                logInfo.append(" enable-nio-pingpong-logs=").append(enableNioPingPongLogs).append(" enable-bio-for-wcp=").append(enableBIOForWCP); // No I18N
                logInfo.append("isdelete-file-scheduler-enabled=").append(enableFTSDeleteFileScheduler); // No I18n
                logger.info(logInfo.toString());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while setting props. props map = "+propsMap, ex);
            }
        } catch (Exception ex) {
            // Both allow-lists are emptied so that, after a failed load, no cluster or API name
            // passes the checks.
            allowedapis = new Hashtable<String, String>();
            allowedClusters = new Hashtable<String, String>();
            logger.log(Level.SEVERE, "Exception in initialiseSecurity. props="+props, ex);
        }
    }

    /**
     * Each NIO value is parsed with its current value as the default, then the net-event, read,
     * write, callback and high-priority callback min/max counts and the keep-alive time are handed
     * to WCPDispatcher for the NIO-CONTEXT context.
     */
    private static void initWCPNIOConf(Hashtable props) {
        nioMinWriteThread = WCPUtil.parseInt((String)props.get("nio-write-minthread"), nioMinWriteThread); // No I18N
        nioMaxWriteThread = WCPUtil.parseInt((String)props.get("nio-write-maxthread"), nioMaxWriteThread); // No I18N

        nioNetEventMinThread = WCPUtil.parseInt((String)props.get("nio-netevent-minthread"), nioNetEventMinThread); // No I18N
        nioNetEventMaxThread = WCPUtil.parseInt((String)props.get("nio-netevent-maxthread"), nioNetEventMaxThread); // No I18N

        nioMinReadThread = WCPUtil.parseInt((String)props.get("nio-read-minthread"), nioMinReadThread); // No I18N
        nioMaxReadThread = WCPUtil.parseInt((String)props.get("nio-read-maxthread"), nioMaxReadThread); // No I18N

        nioMinCBThreadCount = WCPUtil.parseInt((String)props.get("nio-callback-minthread"), nioMinCBThreadCount); // No I18N
        nioMaxCBThreadCount = WCPUtil.parseInt((String)props.get("nio-callback-maxthread"), nioMaxCBThreadCount); // No I18N

        nioMinHpCbThreadCount = WCPUtil.parseInt((String)props.get("nio-hp-callback-minthread"), nioMinHpCbThreadCount); // No I18N
        nioMaxHpCbThreadCount = WCPUtil.parseInt((String)props.get("nio-hp-callback-maxthread"), nioMaxHpCbThreadCount); // No I18N

        nioTPEKeepAliveTime = WCPUtil.parseInt((String)props.get("nio-tpe-keep-alive-time"), nioTPEKeepAliveTime); // No I18N

        // The isolation writer counts, write time, interval and limit parsed from here to the end
        // of this group are only stored in the inherited fields; the dispatcher call below does
        // not receive them.
        nioMinIsoThreadCount = WCPUtil.parseInt((String)props.get("nio-iso-write-minthread"), nioMinIsoThreadCount); // No I18N
        nioMaxIsoThreadCount = WCPUtil.parseInt((String)props.get("nio-iso-write-maxthread"), nioMaxIsoThreadCount); // No I18N
        nioMaxWriteTimeInMillis = WCPUtil.parseLong((String)props.get("nio-iso-max-writetime"), nioMaxWriteTimeInMillis); // No I18N
        nioIsoIntervalInMillis = WCPUtil.parseLong((String)props.get("nio-iso-interval"), nioIsoIntervalInMillis); // No I18N
        nioIsolationLimit = WCPUtil.parseInt((String)props.get("nio-iso-limit"), nioIsolationLimit); // No I18N

        // Whatever this returns is only logged as STATUS; a false result does not undo the field
        // updates above.
        boolean status = WCPDispatcher.updateNIOThreads("NIO-CONTEXT", nioNetEventMinThread, nioNetEventMaxThread, nioMinReadThread, nioMaxReadThread, nioMinWriteThread, nioMaxWriteThread, nioMinCBThreadCount, nioMaxCBThreadCount, nioMinHpCbThreadCount, nioMaxHpCbThreadCount, nioTPEKeepAliveTime); // No I18N

        StringBuilder logInfo = new StringBuilder("WCPNIOConf--> "); // No I18N
        logInfo.append("NIOCONTEXT=").append("NIO-CONTEXT"); 
        logInfo.append(", nio-write-minthread=").append(nioMinWriteThread).append(", nio-write-maxthread=").append(nioMaxWriteThread); 
        logInfo.append(", nio-netevent-minthread=").append(nioNetEventMinThread).append(", nio-netevent-maxthread=").append(nioNetEventMaxThread); 
        logInfo.append(", nio-read-minthread=").append(nioMinReadThread).append(", nio-read-maxthread=").append(nioMaxReadThread); 
        logInfo.append(", nio-callback-minthread=").append(nioMinCBThreadCount).append(", nio-callback-maxthread=").append(nioMaxCBThreadCount); 
        logInfo.append(", nio-hp-callback-minthread=").append(nioMinHpCbThreadCount).append(", nio-hp-callback-maxthread=").append(nioMaxHpCbThreadCount); 
        logInfo.append(", nio-tpe-keep-alive-time=").append(nioTPEKeepAliveTime).append(", nio-iso-write-minthread=").append(nioMinIsoThreadCount); 
        logInfo.append(", nio-iso-write-maxthread=").append(nioMaxIsoThreadCount).append(", nio-iso-max-writetime=").append(nioMaxWriteTimeInMillis); 
        logInfo.append(", nio-iso-interval=").append(nioIsoIntervalInMillis).append(", nio-iso-limit=").append(nioIsolationLimit); 
        logInfo.append(" STATUS=").append(status); 
        logger.info(logInfo.toString());
    }
    
    /**
     * Returns the integer at the given position of a list of strings, or defaultVaule when the
     * list is null, too short or the entry is null, since all those exceptions are caught.
     */
    private static int getValueFromList(ArrayList<String> list, int index, int defaultVaule) {
        try {
            // Every character outside A-Z, a-z and 0-9 is stripped first, so an entry such as "
            // [1000" becomes "1000" before parsing; a minus sign is stripped too, so "-5" is read
            // as 5.
            return WMSUtil.getInteger(list.get(index).replaceAll("[^a-zA-Z0-9]",""), defaultVaule); // No I18n
        } catch(Exception ex) {}
        return defaultVaule;
    }
    
    /**
     * Hashtable.containsKey throws NullPointerException for a null key, so callers must pass a
     * non-null cluster name.
     */
    public static boolean isAllowedCluster(String clusterName) { 
        return allowedClusters.containsKey(clusterName);
    }
    
    /**
     * Same table lookup as isAllowedCluster; a null apiName throws the same way.
     */
    public static boolean isAllowedAPI(String apiName) {
        return allowedapis.containsKey(apiName);
    }
    
    /**
     * A hit in the cached set returns true at once. On a miss, the cache is reloaded only if the
     * last reload was at least ten seconds ago; otherwise false is returned at once. For example,
     * if the cache was reloaded 4,000 ms ago, an unknown IP is rejected without asking DC; at
     * 12,000 ms it triggers a reload and a second lookup.
     */
    public static boolean isAllowedIp(String clusterName, String ip) {
        boolean isAllowedIp = false;
        try {
            if (allowedIps.containsKey(clusterName)) {
                isAllowedIp = allowedIps.get(clusterName).contains(ip);
                if (!isAllowedIp) {
                    // Relies on a cached set always having a matching timestamp, which
                    // updateAllowedIps keeps by writing both together.
                    long time = lastUpdatedAllowedIpsTime.get(clusterName);
                    if (System.currentTimeMillis() - time < 10000) {
                        return false;
                    }
                    // May return early without reloading if another thread reloaded in the
                    // meantime; the lookup that follows then uses that thread's fresh set.
                    updateAllowedIps(clusterName);
                    isAllowedIp = allowedIps.get(clusterName).contains(ip);
                }
            } else {
                // A cluster never seen before is loaded first and the check then runs again
                // through the cached branch.
                updateAllowedIps(clusterName);
                return isAllowedIp(clusterName, ip);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in isAllowedIp. clusterName=" + clusterName + " ip=" + ip, e);
        }
        return isAllowedIp;
    }

    /**
     * Uses double-checked throttling: the timestamp is checked once without the lock so frequent
     * callers skip locking, and again inside the per-cluster lock so concurrent callers do not all
     * query DC after the first one has reloaded.
     */
    private static void updateAllowedIps(String clusterName) {
        try {
            if (lastUpdatedAllowedIpsTime.containsKey(clusterName)) {
                long time = lastUpdatedAllowedIpsTime.get(clusterName);
                if (System.currentTimeMillis() - time < 10000) {
                    return;
                }
            }
            // Locks only this cluster's object from WCPUtil, so reloads for different clusters do
            // not block each other.
            synchronized (WCPUtil.getLockForCluster(clusterName)) {
                if (lastUpdatedAllowedIpsTime.containsKey(clusterName)) {
                    long time = lastUpdatedAllowedIpsTime.get(clusterName);
                    if (System.currentTimeMillis() - time < 10000) {
                        return;
                    }
                }
                // If this throws, neither the set nor the timestamp is updated, so the next call
                // tries again without waiting ten seconds.
                List<String> ipList = DC.getAllowedIpsOfACluster(clusterName);
                if (CommonUtil.isEmpty(ipList)) {
                    logger.info("WCPERR--> AllowedIps list is empty.");
                }
                // An empty list still replaces the cached set, so the cluster then accepts no IP
                // until the next reload; a null list makes the HashSet constructor throw
                // NullPointerException.
                allowedIps.put(clusterName, new HashSet<String>(ipList));
                // Written after the set so a reader that sees the new timestamp also finds a set
                // for the cluster.
                lastUpdatedAllowedIpsTime.put(clusterName, System.currentTimeMillis());
                logger.info("HB--> updateAllowedIps. ipList=" + ipList + " of clusterName=" + clusterName); // No I18N
            }
        } finally {
            WCPUtil.releaseClusterLock(clusterName);
        }
    }

    /**
     * Overrides the value from setWCPProps until the next setWCPProps call with an
     * accesstoken-expiretime entry; the value is in milliseconds.
     */
    public static void setAccessTokenExpireTime(long expireTime) {
        accessTokenExpireTime = expireTime;
    }
    public static long getAccessTokenExpireTime() {
        return accessTokenExpireTime;
    }
    public static void setAccessTokenExpireTimeForAPI(long expireTime) {
        accessTokenExpireTimeForAPI = expireTime;
    }
    public static long getAccessTokenExpireTimeForAPI() {
        return accessTokenExpireTimeForAPI;
    }
    /**
     * Returns true unless the last config set iswcpsecurity-disabled-forsrv to true.
     */
    public static boolean isWCPSecurityEnabled() {
        return !isWCPSecurityDisabled;
    }
    public static boolean isWCPSecurityEnabledForAPI() {
        return isWCPSecurityEnabledForAPI;
    }
    public static int getNIOSelectorPoolFactoryThreadCount() {
        return nioSelectorPoolFactoryThreadCount;
    }
    public static void setNIOSelectorPoolFactoryThreadCount(int nioSelectorPoolFactoryThreadcount) {
        nioSelectorPoolFactoryThreadCount = nioSelectorPoolFactoryThreadcount;
    }
    public static String getDomainList() { 
        return domainList;
    }
    public static boolean isIsoEnabledInApiReqProc() { 
        return isIsoEnabledInAPIReqProc;
    }

    public static int getApiReqProcessingQueueSize() { 
        return apiReqProcessingQueueSize;
    }
    public static int getApiReqProcessingCorePool() { 
        return apiReqProcessingCorePool;
    }
    public static int getApiReqProcessingMaxPool() { 
        return apiReqProcessingMaxPool;
    }

    public static int getApiReqProcessingIsoMaxPool() { 
        return apiReqProcessingIsolationMaxPool;
    }

    public static boolean isIsoEnabledInServerReqProc() { 
        return isIsoEnabledInServerReqProc;
    }

    public static int getApiReqProcessingIsolationThreshold() {
        return apiReqProcessingIsolationThreshold;
    }

    public static int getApiReqProcessingMaxIsolationLimit() {
        return apiReqProcessingMaxIsolationLimit;
    }

    public static int getServerReqProcessingQueueSize() { 
        return serverReqProcessingQueueSize;
    }
    public static int getServerReqProcessingCorePool() { 
        return serverReqProcessingCorePool;
    }
    public static int getServerReqProcessingMaxPool() { 
        return serverReqProcessingMaxPool;
    }
    public static int getServerReqProcessingIsoMaxPool() {
        return serverReqProcessingIsolationMaxPool;
    }
    public static int getServerReqProcessingIsolationThreshold() {
        return serverReqProcessingIsolationThreshold;
    }
    public static int getServerReqProcessingMaxIsolationLimit() {
        return serverReqProcessingMaxIsolationLimit;
    }
    /**
     * True when req-proc-bq-enabled was set or when either isolation flag forced it on in
     * setWCPProps.
     */
    public static boolean isReqProcessingBQEnabled() { 
        return isReqProcessingBQEnabled;
    }
    public static boolean getEnableIDBLoadtestLog() {
        return enableIDBLoadtestLog;
    }
    public static int getAckLossAlertPercentage() {
        return ackLossAlertPercentage;
    }
    public static int getPongTimeOutInterval() {
        return pongTimeOutInterval;
    }
    public static boolean isNIOPongTimeOutEnabled(){
        return enableNIOPongTimeOut;
    }
    /**
     * Not touched by setWCPProps, so this value and the 1,048,576-byte default survive config
     * reloads.
     */
    public static void setAllowedByteTransferLenth(int allowedByteTransferLen){
       allowedByteTransferLength = allowedByteTransferLen; 
    } 
    public static int getAllowedByteTransferLenth() {
        return allowedByteTransferLength;
    }
    public static boolean isPRDBasedIsolation() {
        return isPRDBasedIsolation;
    }
}
