/*
 * Holds this server's WCP networking and security settings as static state, and also fills fields
 * of the parent configuration class. A static initializer loads wcpservlet.properties and records
 * the local IP and the cluster. Later, setWCPProps decodes a serialized property table and
 * overwrites the security flags, allow lists, connection limits, NIO thread counts and request
 * pool sizes. It also pushes the NIO thread counts to WCPDispatcher and starts or stops the FTS
 * delete scheduler. isAllowedIp checks a per-cluster IP cache that is filled from DC and refreshed
 * at most once every 10 seconds per cluster, and the static getters expose the values to other
 * components.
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
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static, so every caller in the JVM reads the same configuration, which
 * setWCPProps and the setters replace in place.
 */
public class WCPConfManager extends com.zoho.wms.wcp.common.WCPConfManager {
	/**
	 * Resolved once at class load from the server.home system property. If that property is unset,
	 * the path begins with the text null, the load in the static block fails silently and
	 * servletProps stays empty.
	 */
	private static String servletFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "wcpservlet.properties";
    /**
     * Filled by the static initializer and not reloaded here.
     */
    private static Properties servletProps = new Properties(); //NO I18N
    /**
     * ServerUtil.dataHome is joined by plain concatenation, so it must end with a separator for
     * wcp to become a subdirectory.
     */
    private static String wcpHome = ServerUtil.dataHome + "wcp" + File.separator;	//NO I18N

    /**
     * Comma-separated default, replaced by the domainlist property only when WCPUtil.isNull
     * reports a value.
     */
    private static String domainList    = "node2.example,node1.example"; //NO I18N

    private static boolean isApiServletSecurityEnabled      = false;
    /**
     * Defaults to on. setWCPProps parses the flag with Boolean.parseBoolean, so a missing or
     * misspelled iswcpsecurity-enabled value turns it off.
     */
    private static boolean isWCPSecurityEnabled             = true;
    private static boolean isWCPSecurityEnabledForAPI	    = false;
    /**
     * One hour, 60*60*1000 = 3,600,000 ms, replaced by accesstoken-expiretime or
     * setAccessTokenExpireTime.
     */
    private static long accessTokenExpireTime               = 60*60*1000;//milliseconds will valid upto 1 hour
    /**
     * Six hours for API callers, 6*3,600,000 = 21,600,000 ms.
     */
    private static long accessTokenExpireTimeForAPI         = 6*60*60*1000L;//milliseconds will valid upto 6 hours
    /**
     * Maps a cluster name to its set of allowed IP strings, filled by updateAllowedIps from DC.
     */
    private static Hashtable<String, HashSet<String>> allowedIps  = new Hashtable<>();
    /**
     * Maps a cluster name to the System.currentTimeMillis of its last IP refresh. updateAllowedIps
     * writes it together with allowedIps, and both refresh paths use it to enforce the 10 second
     * window.
     */
    private static Hashtable<String, Long> lastUpdatedAllowedIpsTime  = new Hashtable<>();
    /**
     * Only the keys matter: isAllowedCluster tests them and setWCPProps iterates them to preload
     * IPs.
     */
    private static Hashtable<String, String> allowedClusters = new Hashtable<>();//NO I18N
    private static Hashtable<String, String> allowedapis 	 	  = new Hashtable<>();//NO I18N

    //Request Processing Thread Pool config

    private static boolean isReqProcessingBQEnabled                 = false;
    /**
     * The defaults below apply whenever the matching list position is missing or fails to parse in
     * getValueFromList.
     */
    private static boolean isIsoEnabledInAPIReqProc                 = false;
    private static int apiReqProcessingQueueSize                    = 1000;
    private static int apiReqProcessingCorePool                     = 10;
    private static int apiReqProcessingMaxPool                      = 50;
    private static int apiReqProcessingIsolationMaxPool             = 20;
    private static int apiReqProcessingIsolationThreshold           = 1000;
    private static int apiReqProcessingMaxIsolationLimit            = 500;

    /**
     * Server-side counterparts of the API pool settings above, read from the server-req-proc-*
     * properties.
     */
    private static boolean isIsoEnabledInServerReqProc              = false; //No i18N
    private static int serverReqProcessingQueueSize                 = 1000; //No i18N
    private static int serverReqProcessingCorePool                  = 10;
    private static int serverReqProcessingMaxPool                   = 50;
    private static int serverReqProcessingIsolationMaxPool          = 20;
    private static int serverReqProcessingIsolationThreshold        = 1000;
    private static int serverReqProcessingMaxIsolationLimit         = 500;
    
    //Socket Channel Reading Limitation
    
    private static int allowedByteTransferLength = 1024 * 1024;
    /**
     * Each setWCPProps call resets both flags, because parseBoolean of a missing key yields false.
     */
    private static boolean enableIDBLoadtestLog = false;
    private static boolean enableFTSDeleteFileScheduler = false;
    
    static {
        // Failures are swallowed, so a missing or unreadable file leaves servletProps empty
        // instead of failing class loading.
        try {
            try (FileInputStream servletIn = new FileInputStream(servletFile)) {
                servletProps.load(servletIn);
            }
        }
        catch(Exception ex) { }
        try {
            // serverIp and wcpSource are fields of the parent class. If the host lookup fails,
            // serverIp keeps its inherited value.
            serverIp = InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception ex) { }
        // Not inside a try, so an exception from DC.getCluster fails class initialization with
        // ExceptionInInitializerError.
        wcpSource = DC.getCluster();
    }

    public static Logger getLogger( ) {
        return logger;
    }

    public static String getWCPHome() {
        return wcpHome;
    }

    public static String getServletFile() {
        return servletFile;
    }
    
    /**
     * Returns the live instance, so changes a caller makes are seen by every other caller.
     */
    public static Properties getServletProps() {
        return servletProps;
    }

    public static boolean isApiServletSecurityEnabled() {
    	return isApiServletSecurityEnabled;
    }
    
    /**
     * Set from enable-nio-pingpong-logs in setWCPProps.
     */
    public static boolean isPingPongLogsForNIOEnabled() {
    	return enableNioPingPongLogs;
    }

    /**
     * props must be a string that HttpDataWraper.getObject decodes into a String-to-String
     * Hashtable. If decoding or the allow-list setup fails, the outer catch resets both allow
     * lists to empty, so isAllowedCluster and isAllowedAPI return false. The inner try covers the
     * tuning values. An exception there is logged, but every value assigned before it stays in
     * effect, so settings can be partly applied.
     */
    public static void setWCPProps(String props) {
        try {
        	@SuppressWarnings("unchecked")
        	Hashtable<String, String> propsMap = (Hashtable<String, String>) HttpDataWraper.getObject(props);
        	
        	// CommonUtil.getHash turns the delimited value into a table keyed by name. An empty
        	// result is swapped for a fresh empty table below, before any lookup uses it.
        	allowedapis = CommonUtil.getHash(propsMap.get("allowedapis"));
            isWCPSecurityEnabled = Boolean.parseBoolean(propsMap.get("iswcpsecurity-enabled")); //No i18N
            isWCPSecurityEnabledForAPI = Boolean.parseBoolean(propsMap.get("iswcpsecurity-enabled-forapi")); //No i18N
            allowedClusters = CommonUtil.getHash(propsMap.get("allowedclusters")); //No i18N
            // Each listed cluster's IPs are fetched eagerly. updateAllowedIps skips clusters
            // refreshed within the last 10 seconds, so a quick second call does not query DC
            // again.
            if(CommonUtil.isEmpty(allowedClusters)) {
            	allowedClusters = new Hashtable<>(); 
            	logger.info("WCPERR--> AllowedCluster list is empty."); //No i18N
            }
            else {
            	for(String clusterName : allowedClusters.keySet()) {
                	updateAllowedIps(clusterName);	
                }
            }
            
            if(CommonUtil.isEmpty(allowedapis)) { 
            	allowedapis = new Hashtable<>();
            	logger.info("WCPERR--> AllowedApiName list is empty."); //No i18N
            }

            logger.info("WCPSecurityConf--> allowedClusters="+allowedClusters+" allowedapis="+allowedapis+" isWCPSecurityEnabled="+isWCPSecurityEnabled);
         
            try {
            	// Each numeric setting passes its current value as the default to WMSUtil.
            	// Repeated calls therefore start from the previous values rather than the
            	// compile-time defaults.
            	wcpPort = WMSUtil.getInteger(propsMap.get("port"), wcpPort);
            	// String settings are overwritten only when WCPUtil.isNull says a value is
            	// present, so a blank entry keeps the old string.
            	if(!WCPUtil.isNull(propsMap.get("domainlist"))) {
            		domainList = propsMap.get("domainlist"); //No i18N
            	}
                if(!WCPUtil.isNull(propsMap.get("uri"))) {
                    wcpURI = propsMap.get("uri");
                }
                if(!WCPUtil.isNull(propsMap.get("lb-technique"))) {
                	wcpLBTechnique = propsMap.get("lb-technique"); //No i18N    
                }
                wcpIPQueueSize = WMSUtil.getInteger(propsMap.get("ip-queuesize"), wcpIPQueueSize); //No i18N
                wcpMinConnPerIP = WMSUtil.getInteger(propsMap.get("minconnperip"), wcpMinConnPerIP); //No i18N
                wcpMaxConnPerIP = WMSUtil.getInteger(propsMap.get("maxconnperip"), wcpMaxConnPerIP); //No i18N
                wcpMaxDataPerConn = WMSUtil.getInteger(propsMap.get("maxdataperconn"), wcpMaxDataPerConn); //No i18N
                wcpMaxConnIdelTime = WMSUtil.getLong(propsMap.get("maxconnideltime"), wcpMaxConnIdelTime); //No i18N
                // The maxretrytime key feeds requestTimeOutInMillis.
                requestTimeOutInMillis = WMSUtil.getLong(propsMap.get("maxretrytime"), requestTimeOutInMillis); //No i18N
                bqAvgRateTime = WMSUtil.getInteger(propsMap.get("bqavgratetime"), bqAvgRateTime); //No i18N
                accessTokenExpireTime = WMSUtil.getLong(propsMap.get("accesstoken-expiretime"), accessTokenExpireTime); //No i18N
                accessTokenExpireTimeForAPI = WMSUtil.getLong(propsMap.get("accesstoken-expiretime-api"), accessTokenExpireTimeForAPI); //No i18N
                nioSelectorPoolFactoryThreadCount = WMSUtil.getInteger(propsMap.get("nio-selectorpool-threadcount"), nioSelectorPoolFactoryThreadCount); //No i18N
                
                //Request Processing Thread P0ol

                isReqProcessingBQEnabled = Boolean.parseBoolean(propsMap.get("req-proc-bq-enabled")); //No i18N

                // Values are positional. The first list is queue size, core pool, max pool, so
                // 2000,20,80 gives queue 2000, core 20, max 80. The second list is isolation
                // threshold, then isolation max pool.
                ArrayList<String> apiReqProcessingQSizeCoreMaxPool = CommonUtil.getList(propsMap.get("api-req-proc-qsize-core-max-pool")); //No i18N
                ArrayList<String> apiReqProcessingIsolationThresholdMaxPool = CommonUtil.getList(propsMap.get("api-req-proc-iso-threshold-max-pool")); //No i18N

                ArrayList<String> serverReqProcessingQSizeCoreMaxPool = CommonUtil.getList(propsMap.get("server-req-proc-qsize-core-max-pool")); //No i18N
                ArrayList<String> serverReqProcessingIsolaitonThresholdMaxPool = CommonUtil.getList(propsMap.get("server-req-proc-iso-threshold-max-pool")); //No i18N

                // Runs before the request pool assignments, so an exception from it or from
                // WCPDispatcher skips every setting after this line.
                initWCPNIOConf(propsMap);

                isIsoEnabledInAPIReqProc = Boolean.parseBoolean(propsMap.get("api-req-proc-iso-enabled")); //No i18N
                // A missing position keeps the current value. For example, a list holding only
                // 2000 sets the queue size and leaves the core and max pool unchanged.
                apiReqProcessingQueueSize           = getValueFromList(apiReqProcessingQSizeCoreMaxPool,0,apiReqProcessingQueueSize);
                apiReqProcessingCorePool            = getValueFromList(apiReqProcessingQSizeCoreMaxPool,1,apiReqProcessingCorePool);
                apiReqProcessingMaxPool             = getValueFromList(apiReqProcessingQSizeCoreMaxPool,2,apiReqProcessingMaxPool);
                apiReqProcessingIsolationThreshold  = getValueFromList(apiReqProcessingIsolationThresholdMaxPool,0,apiReqProcessingIsolationThreshold);
                apiReqProcessingIsolationMaxPool    = getValueFromList(apiReqProcessingIsolationThresholdMaxPool,1,apiReqProcessingIsolationMaxPool);
                apiReqProcessingMaxIsolationLimit   = WMSUtil.getInteger(propsMap.get("api-req-proc-max-iso-limit"), apiReqProcessingMaxIsolationLimit);

                isIsoEnabledInServerReqProc = Boolean.parseBoolean(propsMap.get("server-req-proc-iso-enabled"));  //No i18N
                serverReqProcessingQueueSize             = getValueFromList(serverReqProcessingQSizeCoreMaxPool,0,serverReqProcessingQueueSize);
                serverReqProcessingCorePool              = getValueFromList(serverReqProcessingQSizeCoreMaxPool,1,serverReqProcessingCorePool);
                serverReqProcessingMaxPool               = getValueFromList(serverReqProcessingQSizeCoreMaxPool,2,serverReqProcessingMaxPool);
                serverReqProcessingIsolationMaxPool      = getValueFromList(serverReqProcessingIsolaitonThresholdMaxPool,1,serverReqProcessingIsolationMaxPool);
                serverReqProcessingIsolationThreshold    = getValueFromList(serverReqProcessingIsolaitonThresholdMaxPool,0,serverReqProcessingIsolationThreshold);
                serverReqProcessingMaxIsolationLimit    = WMSUtil.getInteger(propsMap.get("server-req-proc-max-iso-limit"), serverReqProcessingMaxIsolationLimit);

                // Either isolation flag turns blocking-queue processing on, even when
                // req-proc-bq-enabled is false or absent.
                if(isIsoEnabledInAPIReqProc || isIsoEnabledInServerReqProc) {
                    isReqProcessingBQEnabled = true; //No i18N
                }
                enableIDBLoadtestLog = Boolean.parseBoolean(propsMap.get("enable-idb-loadtest-log")); //No i18N
                // Reset to true on each call, and set false only when enable-bio-for-wcp is
                // present and does not parse as true.
                enableBIOForWCP      = true;
                if(!CommonUtil.isEmpty(propsMap.get("enable-bio-for-wcp"))) {
	                enableBIOForWCP      = Boolean.parseBoolean(propsMap.get("enable-bio-for-wcp")); //No i18N
                }
                isApiServletSecurityEnabled = Boolean.parseBoolean(propsMap.get("enable-apiservlet-security")); //No i18N
                ackLossAlertPercentage = WMSUtil.getInteger(propsMap.get("ack-loss-alert-percentage"), ackLossAlertPercentage);
                pongTimeOutInterval = WMSUtil.getInteger(propsMap.get("pong-timeout-interval"), pongTimeOutInterval); //No i18N
                enableNIOPongTimeOut = Boolean.parseBoolean(propsMap.get("enable-nio-pong-timeout")); //No i18N
				enableNioPingPongLogs = Boolean.parseBoolean(propsMap.get("enable-nio-pingpong-logs")); //No i18N
            	enableFTSDeleteFileScheduler = Boolean.parseBoolean(propsMap.get("isdelete-file-scheduler-enabled")); //NO I18N
            	
            	// Start is called only when the flag is on and isDeleteOldFilesExecuted() is
            	// false. The else branch calls stop when the flag is off and isDeleteOldFilesExecuted() is true.
            	if(enableFTSDeleteFileScheduler && !FTS.isDeleteOldFilesExecuted()) {
            		FTS.startFTSDeleteFileScheduler();
            	}
            	else if(!enableFTSDeleteFileScheduler && FTS.isDeleteOldFilesExecuted()){
            		FTS.stopFTSDeleteFileScheduler();
            	}
                
                // Built after all assignments, so the summary shows the final state, including the
                // forced BQ flag.
                StringBuilder logInfo = new StringBuilder("WCPSecurityConf--> wcpPort=");//No i18N
                
                logInfo.append(wcpPort).append(" wcpURI=").append(wcpURI).append(" wcpLBTechnique=").append(wcpLBTechnique).append(" wcpIPQueueSize=").append(wcpIPQueueSize);//No i18N
                logInfo.append(" wcpMinConnPerIP=").append(wcpMinConnPerIP).append(" wcpMaxConnPerIP=").append(wcpMaxConnPerIP).append(" wcpMaxDataPerConn=").append(wcpMaxDataPerConn);//No i18N
                logInfo.append(" wcpMaxConnIdelTime=").append(wcpMaxConnIdelTime).append(" requestTimeOutInMillis=").append(requestTimeOutInMillis).append(" bqAvgRateTime=");//No i18N
                logInfo.append(bqAvgRateTime).append(" accessTokenExpireTime=").append(accessTokenExpireTime).append(" accessTokenExpireTimeForAPI=").append(accessTokenExpireTimeForAPI);//No i18N
                logInfo.append(" domainlist=").append(domainList).append(" nioSelectorPoolFactoryThreadCount=").append(nioSelectorPoolFactoryThreadCount);//No i18N

                logInfo.append(" isReqProcessingBQEnabled=").append(isReqProcessingBQEnabled).append(" isIsoEnabledInAPIReqProc=").append(isIsoEnabledInAPIReqProc);//No i18N
                logInfo.append(" apiReqProcessingQueueSize=").append(apiReqProcessingQueueSize).append(" apiReqProcessingCorePool=").append(apiReqProcessingCorePool);//No i18N
                logInfo.append(" apiReqProcessingMaxPool=").append(apiReqProcessingMaxPool).append(" apiReqProcessingIsolationThreshold=").append(apiReqProcessingIsolationThreshold);//No i18N
                logInfo.append(" apiReqProcessingIsolationMaxPool=").append(apiReqProcessingIsolationMaxPool).append(" apiReqProcessingMaxIsolationLimit=").append(apiReqProcessingMaxIsolationLimit);//No i18N
                logInfo.append(" isIsoEnabledInServerReqProc=").append(isIsoEnabledInServerReqProc).append(" serverReqProcessingQueueSize=").append(serverReqProcessingQueueSize);//No i18N
                logInfo.append(" serverReqProcessingCorePool=").append(serverReqProcessingCorePool).append(" serverReqProcessingMaxPool=").append(serverReqProcessingMaxPool);//No i18N
                logInfo.append(" serverReqProcessingIsolationMaxPool=").append(serverReqProcessingIsolationMaxPool).append(" serverReqProcessingIsolationThreshold=").append(serverReqProcessingIsolationThreshold);//No i18N
                logInfo.append(" serverReqProcessingMaxIsolationLimit=").append(serverReqProcessingMaxIsolationLimit).append(" enable-idb-loadtest-log=").append(enableIDBLoadtestLog);//No i18N
                logInfo.append(" enable-apiservlet-security=").append(isApiServletSecurityEnabled).append(" ack-loss-alert-percentage=").append(ackLossAlertPercentage);//No i18N
                logInfo.append(" pong-timeout-interval=").append(pongTimeOutInterval).append(" enable-nio-pong-timeout=").append(enableNIOPongTimeOut);//No i18N
                logInfo.append(" enable-nio-pingpong-logs=").append(enableNioPingPongLogs).append(" enable-bio-for-wcp=").append(enableBIOForWCP);//No i18N		
                logInfo.append("isdelete-file-scheduler-enabled=").append(enableFTSDeleteFileScheduler);//No i18N			 

                logger.info(logInfo.toString());
            }
            catch(Exception ex) {
                logger.log(Level.SEVERE,"Exception while setting props. props map = "+propsMap,ex); //No i18N
            }
        }
        catch(Exception ex) {
        	allowedapis = new Hashtable<>();
        	allowedClusters = new Hashtable<>();
            logger.log(Level.SEVERE,"Exception in initialiseSecurity. props="+props,ex); //No i18N
        }
    }
    
    /**
     * Reads eleven NIO thread settings, each falling back to its current value through
     * WCPUtil.parseInt. It then applies them together to NIO-CONTEXT through
     * WCPDispatcher.updateNIOThreads and logs them with the returned status. The raw Hashtable is
     * cast to String per value, so a non-string entry throws ClassCastException into the inner
     * catch of setWCPProps.
     */
    private static void initWCPNIOConf(Hashtable props) {
        nioMinWriteThread = WCPUtil.parseInt((String) props.get("nio-write-minthread"), nioMinWriteThread);
        nioMaxWriteThread = WCPUtil.parseInt((String) props.get("nio-write-maxthread"), nioMaxWriteThread);
        nioNetEventMinThread = WCPUtil.parseInt((String) props.get("nio-netevent-minthread"), nioNetEventMinThread);
        nioNetEventMaxThread = WCPUtil.parseInt((String) props.get("nio-netevent-maxthread"), nioNetEventMaxThread);
        nioMinReadThread = WCPUtil.parseInt((String) props.get("nio-read-minthread"), nioMinReadThread);
        nioMaxReadThread = WCPUtil.parseInt((String) props.get("nio-read-maxthread"), nioMaxReadThread);
        nioMinCBThreadCount = WCPUtil.parseInt((String) props.get("nio-callback-minthread"), nioMinCBThreadCount);
        nioMaxCBThreadCount = WCPUtil.parseInt((String) props.get("nio-callback-maxthread"), nioMaxCBThreadCount);
        nioMinHpCbThreadCount = WCPUtil.parseInt((String) props.get("nio-hp-callback-minthread"), nioMinHpCbThreadCount);
        nioMaxHpCbThreadCount = WCPUtil.parseInt((String) props.get("nio-hp-callback-maxthread"), nioMaxHpCbThreadCount);
        nioTPEKeepAliveTime = WCPUtil.parseInt((String) props.get("nio-tpe-keep-alive-time"), nioTPEKeepAliveTime);

        // Arguments go in the order netevent, read, write, callback, then high-priority callback
        // min/max pairs, then keep-alive. This is not the order in which they are parsed above.
        boolean status = WCPDispatcher.updateNIOThreads("NIO-CONTEXT", nioNetEventMinThread, nioNetEventMaxThread, nioMinReadThread, nioMaxReadThread, nioMinWriteThread, nioMaxWriteThread, nioMinCBThreadCount, nioMaxCBThreadCount, nioMinHpCbThreadCount, nioMaxHpCbThreadCount, nioTPEKeepAliveTime);

        StringBuilder logInfo = new StringBuilder("WCPNIOConf--> NIOCONTEXT=NIO-CONTEXT");//No i18N

        logInfo.append(" nio-write-minthread=").append(nioMinWriteThread).append(" nio-write-maxthread=").append(nioMaxWriteThread);//No i18N
        logInfo.append(" nio-netevent-minthread=").append(nioNetEventMinThread).append(" nio-netevent-maxthread=").append(nioNetEventMaxThread);//No i18N
        logInfo.append(" nio-read-minthread=").append(nioMinReadThread).append(" nio-read-maxthread=").append(nioMaxReadThread);//No i18N
        logInfo.append(" nio-callback-minthread=").append(nioMinCBThreadCount).append(" nio-callback-maxthread=").append(nioMaxCBThreadCount);//No i18N
        logInfo.append(" nio-hp-callback-minthread=").append(nioMinHpCbThreadCount).append(" nio-hp-callback-maxthread=").append(nioMaxHpCbThreadCount);//No i18N
        logInfo.append("nio-tpe-keep-alive-time=").append(nioTPEKeepAliveTime);
        // The status is only logged. A false result leaves the fields assigned above in place.
        logInfo.append(" STATUS=").append(status);//No i18N

        logger.info(logInfo.toString());

    }

    /**
     * Takes the entry at index, strips every character outside A-Z, a-z and 0-9, and parses the
     * rest with defaultVaule as the fallback. For example, " 20" becomes 20 and "-5" becomes 5. A
     * null list or an index past the end throws, and the catch turns that into defaultVaule.
     */
    private static int getValueFromList(ArrayList<String> list,int index,int defaultVaule){
        try{
        	int value = WMSUtil.getInteger(list.get(index).replaceAll("[^a-zA-Z0-9]", ""), defaultVaule);
            return value;
        }catch (Exception ex){
            return defaultVaule;
        }
    }
    
    /**
     * Checks keys only; the table's values are ignored. Hashtable.containsKey throws
     * NullPointerException for a null name.
     */
    public static boolean isAllowedCluster(String clusterName) {
        return allowedClusters.containsKey(clusterName);
    }
    
    public static boolean isAllowedAPI(String apiName) {
        return allowedapis.containsKey(apiName);
    }

    /**
     * Returns true when ip is in the cached set for clusterName. A miss refreshes from DC only if
     * the cluster's last refresh is at least 10 seconds old. For example, after a refresh at t=0,
     * a miss at t=4000 ms returns false at once, while a miss at t=12000 ms refetches and checks
     * again. Any exception is logged and returns the value found so far, normally false.
     */
    public static boolean isAllowedIp(String clusterName, String ip) {
    	boolean isAllowedIp = false;
        try {
        	if (allowedIps.containsKey(clusterName)) {
        		isAllowedIp = allowedIps.get(clusterName).contains(ip);
        		if(!isAllowedIp) {
        			long time = lastUpdatedAllowedIpsTime.get(clusterName);
            		if(System.currentTimeMillis() - time < 10000) {
            			return false;
            		}
        			updateAllowedIps(clusterName);
        			isAllowedIp = allowedIps.get(clusterName).contains(ip);
        		}
	            return isAllowedIp;
        	}
        	// For an unknown cluster, load its list first and then recurse. Once the load stores
        	// the cluster, the branch above answers.
        	updateAllowedIps(clusterName);
        	return isAllowedIp(clusterName, ip);
        }
        catch(Exception ex) { 
        	logger.log(Level.SEVERE, "Exception in isAllowedIp. clusterName="+clusterName+" ip="+ip, ex);
        	return isAllowedIp;
        }
    }

    /**
     * Refreshes one cluster's IP set from DC at most once per 10 seconds. The window is checked
     * before taking the per-cluster lock so frequent callers skip locking. It is checked again
     * inside the lock so threads queued behind a refresh return without fetching again.
     * releaseClusterLock runs in the finally on every exit path.
     */
    private static void updateAllowedIps(String clusterName) {
    	try {
	    	if(lastUpdatedAllowedIpsTime.containsKey(clusterName)) {
	    		long time = lastUpdatedAllowedIpsTime.get(clusterName);
	    		if(System.currentTimeMillis() - time < 10000) {
	    			return;
	    		}
	    	}
	    	synchronized(WCPUtil.getLockForCluster(clusterName)) {
				if(lastUpdatedAllowedIpsTime.containsKey(clusterName)) {
		    		long time = lastUpdatedAllowedIpsTime.get(clusterName);
		    		if(System.currentTimeMillis() - time < 10000) {
		    			return;
		    		}
		    	}
		    	// An empty list is logged but still stored, so the cluster then rejects every IP
		    	// until a later refresh.
		    	List<String> ipList = DC.getAllowedIpsOfACluster(clusterName);
		    	if(CommonUtil.isEmpty(ipList)) {
		    		logger.info("WCPERR--> AllowedIps list is empty."); //No i18N
		    	}
		    	allowedIps.put(clusterName, new HashSet<>(ipList));
		    	// Stamped after the set is stored; this starts the next 10 second window.
		    	lastUpdatedAllowedIpsTime.put(clusterName, System.currentTimeMillis());
		    	logger.info("HB--> updateAllowedIps. ipList="+ipList+" of clusterName="+clusterName);
		    }
    	}
    	finally {
    		WCPUtil.releaseClusterLock(clusterName);
    	}
    }
    
    /**
     * A later setWCPProps call passes this value as the default for accesstoken-expiretime.
     */
    public static void setAccessTokenExpireTime(long expireTime){
        accessTokenExpireTime = expireTime;
    }

    /**
     * Value is in milliseconds.
     */
    public static long getAccessTokenExpireTime(){
        return accessTokenExpireTime;
    }
    
    public static void setAccessTokenExpireTimeForAPI(long expireTime) {
        accessTokenExpireTimeForAPI = expireTime;
    }

    public static long getAccessTokenExpireTimeForAPI(){
        return accessTokenExpireTimeForAPI;
    }

    public static boolean isWCPSecurityEnabled(){
        return isWCPSecurityEnabled;
    }    
    
    public static boolean isWCPSecurityEnabledForAPI(){
        return isWCPSecurityEnabledForAPI;
    }

    public static int getNIOSelectorPoolFactoryThreadCount(){
        return nioSelectorPoolFactoryThreadCount;
    }

    public static void setNIOSelectorPoolFactoryThreadCount(int nioSelectorPoolFactoryThreadcount){
        nioSelectorPoolFactoryThreadCount = nioSelectorPoolFactoryThreadcount;
    }

    /**
     * Returned as stored, comma-separated and not split.
     */
    public static String getDomainList() {
    	return domainList;
    }

    //Request Processing Thread P0ol

    public static boolean isIsoEnabledInApiReqProc(){
        return isIsoEnabledInAPIReqProc;
    }

    public static int getApiReqProcessingQueueSize(){
        return apiReqProcessingQueueSize;
    }

    public static int getApiReqProcessingCorePool(){
        return apiReqProcessingCorePool;
    }

    public static int getApiReqProcessingMaxPool(){
        return apiReqProcessingMaxPool;
    }

    public static int getApiReqProcessingIsoMaxPool(){
        return apiReqProcessingIsolationMaxPool;
    }

    public static boolean isIsoEnabledInServerReqProc(){
        return isIsoEnabledInServerReqProc;
    }

    /**
     * Position 0 of the api-req-proc-iso-threshold-max-pool list.
     */
    public static int getApiReqProcessingIsolationThreshold() {
        return apiReqProcessingIsolationThreshold;
    }
    
    public static int getApiReqProcessingMaxIsolationLimit() {
    	return apiReqProcessingMaxIsolationLimit;
    }
    
    public static int getServerReqProcessingQueueSize(){
        return serverReqProcessingQueueSize;
    }
    
    public static int getServerReqProcessingCorePool(){
        return serverReqProcessingCorePool;
    }

    public static int getServerReqProcessingMaxPool(){
        return serverReqProcessingMaxPool;
    }

    public static int getServerReqProcessingIsoMaxPool(){
        return serverReqProcessingIsolationMaxPool;
    }
    
    public static int getServerReqProcessingIsolationThreshold() {
        return serverReqProcessingIsolationThreshold;
    }
    
    public static int getServerReqProcessingMaxIsolationLimit() {
    	return serverReqProcessingMaxIsolationLimit;
    }
    /**
     * True when req-proc-bq-enabled was true or either isolation flag was on, as computed in
     * setWCPProps.
     */
    public static boolean isReqProcessingBQEnabled() {
        return isReqProcessingBQEnabled;
    }
    
    public static boolean getEnableIDBLoadtestLog(){
    	return enableIDBLoadtestLog;
    }
    
    /**
     * Read from ack-loss-alert-percentage as a plain integer; no range check is applied here.
     */
    public static int getAckLossAlertPercentage(){
    	return ackLossAlertPercentage;
    }
    
    public static int getPongTimeOutInterval(){
    	return pongTimeOutInterval;
    }
    
    /**
     * False unless enable-nio-pong-timeout was true on the last setWCPProps call.
     */
    public static boolean isNIOPongTimeOutEnabled(){
    	return enableNIOPongTimeOut;
    }
    
    /**
     * setWCPProps does not touch this value. Within this class, only this setter changes the 1 MiB
     * (1,048,576 byte) default.
     */
    public static void setAllowedByteTransferLenth(int allowedByteTransferLen){
    	allowedByteTransferLength = allowedByteTransferLen;
    }
    public static int getAllowedByteTransferLenth(){
    	return allowedByteTransferLength;
    }
}
