/*
 * Keeps a static registry of remote WCP sessions and routes packets in both directions through it.
 * registerStream and unRegisterStream maintain newUriMap, which is nested as uri, source, ip, pool
 * name and sid with the registration time. They also maintain a per-uri reqSourceMap of sids, the
 * sid-to-connection map sidConnMap and, for the "api" uri, the prd and remote-ip counts that the
 * rebalancer reads. Inbound data, notify, meta and request packets pass optional block rules and
 * the WCPFilter before they reach the listener or servlet registered for their context, and stats
 * are recorded along the way. Outbound meta, control, response, notify and callback-request
 * packets are resolved to a sid through the same maps and written on that sid's connection.
 * initialize must run first because it creates most of the maps, and a callback request stays in
 * wcpCBRequestMap until a failed send, a timeout or removeWCPFutureObj takes it out.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants.WCP_ENUM;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBResponseHandler;
import com.adventnet.wms.servercommon.components.net.servlet.WCPSrvResponseDispatcher;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPCBReqTimeOutListener;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.wcp.common.WCPData;
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.WCPFilterResponse;
import com.zoho.wms.wcp.common.WCPRequestInfo;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.ListOrderedMap;

/**
 * All state is static and shared by every caller in the process. The static synchronized methods,
 * such as registerStream, unRegisterStream, the block-rule editors and the broadcast senders, all
 * lock the class object, so they run one at a time with respect to each other.
 */
public class WCPSessionManager {
    
    private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
    /**
     * Becomes true at the end of the first initialize call that completes, and nothing in this
     * class resets it. Guarded entry points check it and then return early, return -1 or throw
     * when it is false.
     */
    private static boolean initialized = false;
    /**
     * Stays null until initialize. Each value holds overAllMap, nested as source to ip to pool
     * name to sid to registration time, and reqSourceMap, which maps a reqSource to a sorted
     * sid-to-time map. registerStream adds uri keys and nothing in this class removes them, so a
     * uri with no sessions left keeps an empty entry.
     */
    private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;
    /**
     * Only registerStream adds entries and only unRegisterStream removes them, and both hold the
     * class lock. A second registration of the same sid replaces the stored connection. Send paths
     * look the sid up here, and the broadcast loops skip any sid that is listed in overAllMap but
     * missing here.
     */
    private static Hashtable<String, WCPConnection> sidConnMap = null; //Map<sid, WCPConnection> 
    /**
     * Filled by registerListener, where a new listener for a context replaces the old one.
     * processDataPackets, returnErrorMsg and handleForward read it and treat a missing context as
     * having no listener.
     */
    private static Hashtable<String, WCPListener> listenerMap = new Hashtable<String, WCPListener>();
    /**
     * Filled by registerCBListener and read only by processNotifyPackets. A later registration for
     * the same context replaces the earlier one.
     */
    private static Hashtable<String, WCPCBListener> cbListenerMap = new Hashtable<String, WCPCBListener>();
    /**
     * reqid → response id, added when a request is handed to its servlet and removed in
     * sendResponsePacket, or when handleWCPRequest ends without a successful service call.
     */
    private static Hashtable<String, String> requestIdMap = null;   // Map<requestId, responseId> 
    /**
     * Maps a csid to an ssid. Only setServerSessionId and getServerSessionId write and read it,
     * and both ignore a null csid.
     */
    private static Hashtable<String, String> serverSidMap = new Hashtable<String, String>();
    /**
     * Holds the last pause or resume for each uri. A uri that was never paused is absent and reads
     * as not paused, while a resumed uri stays in the map with the value false.
     */
    private static Hashtable<String, Boolean> uriPauseStatus = new Hashtable<String, Boolean>();
    /**
     * Keyed by pool name. processMetaPackets drops meta for any pool that has no entry here.
     */
    private static Hashtable<String, WCPMetaListener> metaListnerMap = new Hashtable<String, WCPMetaListener>();
    /**
     * Per-thread flag. setCVMismatch stores true, and getCVMismatch only tests whether any value
     * is stored, so a pooled thread keeps reporting a mismatch until clearCVMismatch removes the
     * value.
     */
    private static ThreadLocal<Boolean> cvMismatchStatus = new ThreadLocal<Boolean>();
    /**
     * Maps an upper-cased prd to the remote ips of its api sessions, in the order each ip first
     * registered and with each ip listed once. The lists are plain ArrayLists, so the code locks
     * each list object while reading or changing it. A key is not removed when its list becomes
     * empty.
     */
    private static ConcurrentHashMap<String, List<String>> prdRemoteipMap = null;
    /**
     * Maps a remote ip to its api session details and keeps them in insertion order, so
     * getRemoteip can return the ip at a given position. In initialize the inner map is wrapped by
     * Collections.synchronizedMap and then decorated again by ListOrderedMap.
     */
    private static ListOrderedMap<String, APIRemoteIPSessionInfo> remoteIPSessions = null;
    /**
     * Set once by initialize and may be null. When it is null, every filter step in the data and
     * request paths is skipped.
     */
    private static WCPFilter wcpFilter = null;
    /**
     * Source of callback request ids. getAndIncrement hands out "0", "1", "2" and so on, each
     * unique for the life of the process.
     */
    private static AtomicLong wcpCBRequestId = new AtomicLong(0);
    /**
     * Maps a callback request id to the future that waits for its response. sendCBRequest adds the
     * entry before writing the packet and removes it again if the write fails.
     * invalidateWCPCBRequest and removeWCPFutureObj take it out later.
     */
    private static Hashtable<String, WCPFuture> wcpCBRequestMap;
    /**
     * Maps a lower-cased api source, such as "svc-p1-s1", to the reqSource of each registered api
     * stream. registerStream appends without checking, so a reqSource with two sessions appears
     * twice, and unRegisterStream removes one occurrence per session. getRandomReqSource picks
     * from this list.
     */
    private static Hashtable<String, ArrayList<String>> prdReqSourceMap;
    /**
     * Built when the class loads, so setCBResponseHandlerPoolSize works before initialize, but
     * only initialize starts it. receiveCBResponse hands it packets of type 15, keyed by
     * reqSource.
     */
    private static WCPCBResponseHandler cbResponseHandler = new WCPCBResponseHandler(WCPConfManager.getWCPHome() 
                                                                + "cbresponse" + File.separator, "cbresponse", 1000);
    /**
     * Set at most once, through registerSessionListener. Only streams on the "api" uri call its
     * onConnect and onClose.
     */
    private static WCPSessionListener sessionListener;
    /**
     * Set at most once, through registerBundleValidator. While it is null, both handleWCPRequest
     * variants look servlets up by the plain uri only.
     */
    private static WCPBundleValidator bundleValidator = null;
    /**
     * Block rules are stored as uri, then source, then a BlockInfo holding pool names, ips and
     * pool-ip pairs. addBlockInfo and removeBlockInfo edit it under the class lock, and doBlock
     * reads it for inbound data and requests.
     */
    private static ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>> blockInfo = new ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>>();
    /**
     * Lets processDataPackets and the newer handleWCPRequest skip doBlock cheaply. addBlockInfo
     * sets it, removeBlockInfo clears it once blockInfo is empty, and setBlockStatus can force it
     * either way.
     */
    private static boolean isBlocked = false;
    /**
     * Public and shared. getRandomReqSource draws from it to spread callback traffic over the
     * registered reqSources.
     */
    public static SecureRandom random = new SecureRandom();
    /**
     * Created in initialize, so it is null before then. Listener timings and servlet-not-found
     * counts go through it.
     */
    private static WCPStats wcpStats =null;

    /**
     * The three short overloads all funnel into initialize(filter, xmlFiles) and pass null for any
     * value not given. A null filter turns filtering off, and the xml argument goes to
     * WCPServletMapper.initialize unchanged.
     */
    public static boolean initialize() throws Exception {
        return initialize((WCPFilter)null);
    }
    
    public static boolean initialize(String xmlFiles) throws Exception {
        return initialize(null,xmlFiles);
    }
    
    public static boolean initialize(WCPFilter filter) throws Exception {
        return initialize(filter,null);
    }

    /**
     * A second call returns false and keeps the first call's filter and maps. The flag is set only
     * after the maps, stats, servlet mapper, rebalancer registration and response handler are in
     * place, so an exception from any of those steps propagates and leaves initialized false.
     */
    public static boolean initialize(WCPFilter filter,String xmlFiles) throws Exception {
        if(initialized) {
            logger.info("HB--> WCPSessionManager already Initialized.");
            return false;
        }
        newUriMap = new Hashtable<String, NewWCPServerSessionMap>();
        sidConnMap = new Hashtable<String, WCPConnection>();
        requestIdMap = new Hashtable<String, String>();
        prdRemoteipMap = new ConcurrentHashMap<>();
        // ListOrderedMap keeps insertion order. getRemoteip relies on this for lookups by
        // position, and getAPISessionCount relies on it for a stable report order.
        remoteIPSessions = ListOrderedMap.listOrderedMap(Collections.synchronizedMap(new ListOrderedMap<String, APIRemoteIPSessionInfo>()));
        wcpStats= new WCPStats("WCPSessionManager","WCPSesionManager");
        WCPServletMapper.initialize(xmlFiles);
        // "wcpapi" is the same key that registerStream and unRegisterStream pass to increment and
        // decrement, and that the data and request paths pass to addApiHits.
        AbsAutoReBalancer.register("wcpapi",new WCPApiHitsReBalancer());
        wcpFilter = filter;
        wcpCBRequestMap = new Hashtable<String, WCPFuture>();
        prdReqSourceMap = new Hashtable<String, ArrayList<String>>();
        cbResponseHandler.start();
        initialized = true;
        logger.info("[WCPSessionManager - Initilized!!]");
        return true;
    }
    
    /**
     * Passes the sizes straight to the handler without checking them.
     */
    public static void setCBResponseHandlerPoolSize(int corePoolSize, int maximumPoolSize) {
        cbResponseHandler.setPoolSize(corePoolSize, maximumPoolSize);
    }
    
    /**
     * Returns the stored flag, so a uri that was resumed reads false even though it is still in
     * the map. For a known uri the state is logged twice on each call, once by string
     * concatenation and once with parameters.
     */
    public static boolean isPaused(String uri) {
        if(uriPauseStatus.containsKey(uri))  {
            logger.info("HB--> uriPauseStatus, uri=" + uri + " uriPausedStatusMap=" + uriPauseStatus);
            logger.log(Level.INFO,"HB--> uriPauseStatus, uri={0} uriPausedStatusMap={1}", new Object[]{uri, uriPauseStatus});
            return uriPauseStatus.get(uri);
        }
        else { return false; }
    }
    
    /**
     * The flag is stored before any packet is sent, so isPaused reports true even when no session
     * receives the control packet. For "api" only the flag changes and 0 is returned. For other
     * uris, control type 1 goes to every live remote session of the uri through
     * sendControlPacketToAll, and its count, or -1 before initialize, is returned.
     */
    public static int pauseDataStream(String uri) throws Exception {
        uriPauseStatus.put(uri, true);
        logger.info("HB--> pauseDataStream " + uri + " = " + uriPauseStatus.get(uri));
        if("api".equals(uri)) { return 0; }
        return sendControlPacketToAll(1, uri, null);
    }
    
    /**
     * Mirrors pauseDataStream with control type 2. The flag becomes false first, "api" returns 0
     * without sending, and other uris get the broadcast.
     */
    public static int resumeDataStream(String uri) throws Exception {
        uriPauseStatus.put(uri, false);
        logger.info("HB--> resumeDataStream " + uri + " = " + uriPauseStatus.get(uri));
        if("api".equals(uri)) { return 0; }
        return sendControlPacketToAll(2, uri, null);
    }
    
    /**
     * Registers the session listener for calling onConnect() and onClose()
     *
     * @param sessionlistener Registers SessionListener
     */
    public static boolean registerSessionListener(WCPSessionListener sessionlistener) {
      if(sessionlistener == null){
          logger.info("WCPERR--> sessionlistener is null");
          return false;
      }
       if(sessionListener == null) {
           sessionListener = sessionlistener;
           logger.info("HB--> sessionListener registered successfully");
           return true;
       }
       else {
           logger.info("WCPERR--> registering sessionlistener failed, Already Registered.");
           return false;
       } 
    }

    /**
     * Registers the Meta listener
     *
     * @param metaListener Registers the listener to be called when meta is
     * received
     */
    public static boolean registerMetaListener(String poolName, WCPMetaListener metaListener) throws Exception {
        if (metaListener != null) {
            if (poolName != null) {
                metaListnerMap.put(poolName, metaListener);
                logger.info("[WCPSessionManager][NewMetaListener Registered][" + metaListener + "]");
                return true;
            }
            else {
                logger.info("WCPERR--> registerMetaListener failed. poolName is null.");
                return false;
            }
        } 
        else {
            logger.info("WCPERR--> registerMetaListener failed. metaListener is null.");
            return false;
        }
    }
    
    /**
     * Registers the context specific listener
     *
     * @param context Name of the context. Eg. when used with Servlet, context
     * given should be same as servlet name
     * @param listener Registers the listener to be called when data is received
     */
    public static boolean registerListener(String context, WCPListener listener) throws Exception {
        if (listener != null) {
            if (context != null) {
                listenerMap.put(context, listener);
                logger.info("[WCPSessionManager][NewListener Registered][" + context + "]");
                return true;
            }
            else {
                logger.info("WCPERR--> registerListener failed. context is null.");
            }
        }
        logger.info("WCPERR--> registerListener failed. listener is null.");
        return false;
    }

    /**
     * Registers the context specific listener
     *
     * @param context Name of the context. Eg. when used with Servlet, context
     * given should be same as servlet name
     * @param cbListener Registers the listener to be called when a
     * notification/data is received
     */
    public static boolean registerCBListener(String context, WCPCBListener cbListener) throws Exception {
        if (cbListener != null) {
            if (context != null) {
                cbListenerMap.put(context, cbListener);
                logger.info("[WCPSessionManager][New CBListener Registered][" + context + "]");
                return true;
            }
            else {
                logger.info("WCPERR--> registerCBListener failed. context is null.");
            }
        }
        logger.info("WCPERR--> registerCBListener failed. cbListener is null.");
        return false;
    }

    //Registers a new remote server session on this server
    public static synchronized boolean registerStream(String reqSource, String uri, String source, String ip, String poolName, String context, String sid, WCPConnection conn) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            throw new Exception("WCPSessionManager Not Initialized. uri="+ uri+" source=" + source +" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
        }
        // This is only a warning. The existing connection is overwritten in sidConnMap below, and
        // nothing here closes it.
        if(sidConnMap.get(sid) != null && sidConnMap.get(sid).isAlive()) {
            logger.log(Level.WARNING,"ServerSessionId has been already registered, removing existing connection. uri={0} source={1} ip={2} poolName={3} context={4} sid={5} conn={6}", new Object[]{uri, source, ip, poolName, context, sid, sidConnMap.get(sid)});
        }
        long sidInTime = System.currentTimeMillis();
        // These check-then-create steps for the uri, source and ip levels are not atomic by
        // themselves. They rely on the class lock, which unRegisterStream also holds.
        if(!newUriMap.containsKey(uri)) {
            newUriMap.put(uri, new NewWCPServerSessionMap());
        }
        NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
        if(!serverSessionMap.overAllMap.containsKey(source)) {
            serverSessionMap.overAllMap.put(source, new ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>());
        }
        if(!serverSessionMap.overAllMap.get(source).containsKey(ip)) {
            serverSessionMap.overAllMap.get(source).put(ip, new ConcurrentHashMap<String, Long>());
        }
        try {
            // The finally block calls releaseObjForRegister for the ip whether or not a step
            // inside throws, pairing it with getObjLockForRegister.
            synchronized (WCPUtil.getObjLockForRegister(ip)) {
                if(!serverSessionMap.overAllMap.get(source).get(ip).containsKey(poolName)) {
                    serverSessionMap.overAllMap.get(source).get(ip).put(poolName, new ConcurrentHashMap<String, Long>());
                }
                // unRegisterStream reads this registration time back to log the session's
                // lifetime.
                serverSessionMap.overAllMap.get(source).get(ip).get(poolName).put(sid, sidInTime);
                sidConnMap.put(sid, conn);

                if(!serverSessionMap.reqSourceMap.containsKey(reqSource)) {
                    // The synchronized wrapper only seeds the constructor, so the stored value is
                    // a plain TreeMap, and every access in this class locks on it explicitly.
                    // Because the map is sorted, writePacket and sendIDBCBPacket pick the
                    // lexicographically smallest sid, not the oldest.
                    serverSessionMap.reqSourceMap.put(reqSource, new TreeMap<String, Long>(Collections.synchronizedMap(new TreeMap<String, Long>())));
                }
                synchronized (serverSessionMap.reqSourceMap.get(reqSource)) {
                    serverSessionMap.reqSourceMap.get(reqSource).put(sid, sidInTime);
                }
                // Extra bookkeeping applies to the "api" uri only. It covers the rebalancer
                // counter and per-ip counts through addAPIRemoteIPInfo, the reqSource list keyed
                // by the lower-cased source, and the session listener's onConnect. An exception
                // from onConnect is logged, so the registration still completes.
                if("api".equals(uri)) {
                    // The connection's remote server type is used as the prd. If it is null,
                    // addAPIRemoteIPInfo increments the rebalancer counter, then logs an exception
                    // and skips the ip lists. unRegisterStream mirrors this by decrementing the
                    // counter directly.
                    addAPIRemoteIPInfo(uri, source, conn.getRemoteServerType(), ip, poolName, sid);
                    if(!prdReqSourceMap.containsKey(source.toLowerCase())) {
                        prdReqSourceMap.put(source.toLowerCase(), new ArrayList<String>());
                    }
                    prdReqSourceMap.get(source.toLowerCase()).add(reqSource);
                    if(sessionListener != null) {
                        try {
                            sessionListener.onConnect(source, ip, poolName, context);
                        }
                        catch (Exception e) {
                            logger.log(Level.SEVERE, "Exception in sessionListener onConnect", e);
                        }
                    }
                }

                logger.info("[WCPSessionManager][NewRegisterStream] uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid+" reqSource="+reqSource);
            }
        }
        finally {
            WCPUtil.releaseObjForRegister(ip);
        }
        // The recorded duration runs from sidInTime, so it includes any time spent waiting for the
        // per-ip lock.
        WCPStats.addServerSessionStats("register", reqSource, uri, source, ip, poolName, context, sid, (System.currentTimeMillis() - sidInTime));
        return true;
    }
    
    //unRegister a stream
    public static synchronized boolean unRegisterStream(String reqSource, String uri, String source, String ip, String poolName, String context, String sid) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            throw new Exception("WCPSessionManager Not Initialized uri="+ uri+" source=" + source +" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
        }
        if(newUriMap.get(uri) == null) {
            throw new Exception("URI is not registered. uri="+ uri+" source=" + source +" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
        }
        if(sidConnMap.get(sid) == null) {
            throw new Exception("ServerSessionId is not registered. uri="+ uri+" source=" + source +" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
        }
        NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
        boolean status = false;
        long sidInTime = 0;
        long listenerStartTime = System.currentTimeMillis();
        // This first source check runs before the per-ip lock is taken. The deeper levels are
        // checked under that lock.
        if(serverSessionMap.overAllMap.containsKey(source)) {
            try {
                synchronized (WCPUtil.getObjLockForRegister(ip)) {
                    if(serverSessionMap.overAllMap.get(source).containsKey(ip)) {
                        if(serverSessionMap.overAllMap.get(source).get(ip).containsKey(poolName)) {
                            if(serverSessionMap.overAllMap.get(source).get(ip).get(poolName).containsKey(sid)) {
                                // remove returns the stored registration time, which the lifetime
                                // log uses. When the sid is missing, sidInTime stays 0 and the
                                // logged lifeTime equals the current epoch time in milliseconds.
                                sidInTime = serverSessionMap.overAllMap.get(source).get(ip).get(poolName).remove(sid);
                                if(serverSessionMap.overAllMap.get(source).get(ip).get(poolName).isEmpty()) {
                                    serverSessionMap.overAllMap.get(source).get(ip).remove(poolName);
                                }
                                // The reqSource entry itself stays in place even when its sid map
                                // becomes empty. writePacket then finds the empty map and throws.
                                if(serverSessionMap.reqSourceMap.containsKey(reqSource)) {
                                    synchronized (serverSessionMap.reqSourceMap.get(reqSource)) {
                                        serverSessionMap.reqSourceMap.get(reqSource).remove(sid);
                                    }
                                }
                                if("api".equals(uri)) {
                                    // The prd is read from the connection while it is still in
                                    // sidConnMap, which is why the connection is removed only at
                                    // the end of this branch.
                                    String prd = sidConnMap.get(sid).getRemoteServerType();
                                    if(prd != null) {
                                        removeAPIRemoteIpInfo(prd, ip);
                                    }
                                    else {
                                        logger.info("HBERR--> remoteServerType(prd) is null. remoteIp="+ip);
                                        AbsAutoReBalancer.decrement("wcpapi");
                                    }
                                    // List.remove(Object) drops one occurrence, matching the one
                                    // that registerStream adds per session, and the key goes once
                                    // the list is empty. For example, a list holding the same
                                    // reqSource twice becomes one copy, and the next removal
                                    // deletes the key.
                                    prdReqSourceMap.get(source.toLowerCase()).remove(reqSource);
                                    if(prdReqSourceMap.get(source.toLowerCase()).isEmpty()) {
                                        prdReqSourceMap.remove(source.toLowerCase());
                                    }
                                    if(sessionListener != null) {
                                        try {
                                            sessionListener.onClose(source, ip, poolName, context);
                                        }
                                        catch (Exception e) {
                                            logger.log(Level.SEVERE, "Exception in sessionListener onClose", e);
                                        }
                                    }
                                }
                                // The connection is only taken out of the map; nothing here closes
                                // it.
                                WCPConnection wcpConnection = sidConnMap.remove(sid);
                                wcpConnection = null;
                                status = true;
                            }
                            else {
                                logger.info("SMERR--> sid not found in overAllMap. sid="+sid+" overAllMap="+serverSessionMap.overAllMap);
                                status = false;
                            }
                            // Pruning runs from the bottom up. An ip with no pools left is removed
                            // here, and a source with no ips left is removed just after. The uri
                            // entry in newUriMap is kept.
                            if(serverSessionMap.overAllMap.get(source).get(ip).isEmpty()) {
                                serverSessionMap.overAllMap.get(source).remove(ip);
                            }
                        }
                        else {
                            logger.info("SMERR--> poolName not found in overAllMap. poolName="+poolName+" overAllMap="+serverSessionMap.overAllMap);
                            status = false;
                        }
                        if(serverSessionMap.overAllMap.get(source).isEmpty()) {
                            serverSessionMap.overAllMap.remove(source);
                        }
                    }
                    else {
                        logger.info("SMERR--> ip not found in overAllMap. ip="+ip+" overAllMap="+serverSessionMap.overAllMap);
                        status = false;
                    }
                }
            }
            finally {
                WCPUtil.releaseObjForRegister(ip);
            }
        }
        else {
            logger.info("SMERR--> source not found in overAllMap. source="+source+" overAllMap="+serverSessionMap.overAllMap);
            status = false;
        }
        logger.info("[WCPSessionManager][NewUnRegisterStream] status="+status+" uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" reqSource="+reqSource+" sid="+sid+ " lifeTime=" +(System.currentTimeMillis() - sidInTime)+"ms");
        // This duration runs from listenerStartTime, which is taken before the lock, unlike the
        // lifetime in the log line above.
        WCPStats.addServerSessionStats("unregister", reqSource, uri, source, ip, poolName, context, sid, (System.currentTimeMillis() - listenerStartTime));
        return status;
    }

    /**
     * Counts api sessions per remote ip. The first session from an ip appends the ip to the prd's
     * list and stores its details. Later sessions only raise the session count, so the stored uri,
     * source, pool, sid and setup belong to the first session. Any exception, such as one from a
     * null prd, is logged and swallowed so registerStream carries on.
     */
    private static void addAPIRemoteIPInfo(String uri, String source,String prd, String remoteip, String poolName, String sid) {
        try {
        AbsAutoReBalancer.increment("wcpapi");
        // The prd is upper-cased so it matches the keys that getRemoteIp, isValidPrd and
        // removeAPIRemoteIpInfo read.
        prd = prd.toUpperCase();
        // containsKey followed by put is not atomic, but only registerStream calls this method,
        // and it holds the class lock.
        if(!prdRemoteipMap.containsKey(prd)){
            prdRemoteipMap.put(prd,new ArrayList<String>());
        }
        // The setup is the third "-" separated part of the source. "svc-p1-s1" gives "s1".
        // "svc-p1" has no third part, so the index exception is caught and the setup becomes
        // "default".
        String setup = null;
        try{
            setup = source.split("-")[2];
         }
        catch(Exception e){
           setup = "default"; 
        }
        // The lists are plain ArrayLists, so the list object itself is locked for the check and
        // the add, matching removeAPIRemoteIpInfo.
        synchronized (prdRemoteipMap.get(prd)) {
            if (!prdRemoteipMap.get(prd).contains(remoteip)) {
                prdRemoteipMap.get(prd).add(remoteip);
                remoteIPSessions.put(remoteip, new APIRemoteIPSessionInfo(uri, source, poolName, remoteip, sid, prd, setup));
            }
            else {
                APIRemoteIPSessionInfo obj = remoteIPSessions.get(remoteip);
                obj.incrementSessionsCount();
            }
        }
        }
        catch(Exception e) {
         logger.log(Level.SEVERE,"ARB-->Exception while adding api remoteip for [prd :"+prd+"] [uri :"+uri+"][pool :"+poolName+"][ip :"+remoteip+"][sid :"+sid+"]",e);
        }
    }

    /**
     * Reverses addAPIRemoteIPInfo. The rebalancer counter is decremented first. A session count
     * above one is then lowered, for example from 3 to 2, while a count of one removes both the
     * ip's details and the ip from the prd list. Exceptions are logged and swallowed.
     */
    private static void removeAPIRemoteIpInfo(String prd, String remoteip) {
        try {
        AbsAutoReBalancer.decrement("wcpapi");
        prd = prd.toUpperCase();
        if (prdRemoteipMap.containsKey(prd)) {
            synchronized (prdRemoteipMap.get(prd)) {
                if (prdRemoteipMap.get(prd).contains(remoteip)) {
                    if(remoteIPSessions.get(remoteip).getSessionsCount() > 1 ){
                      remoteIPSessions.get(remoteip).decrementSessionsCount();
                    }
                    else {
                    remoteIPSessions.remove(remoteip);
                    prdRemoteipMap.get(prd).remove(remoteip);
                }
            }
        }        
        }
        }
        catch(Exception e) {
          logger.log(Level.SEVERE,"ARB-->Exception while removing remoteip : " + remoteip+ " and prd : "+ prd,e);
        }        
    }
    
    /**
     * Builds one "ip-averageTime" string per registered connection. Any exception during the walk
     * ends it, and the entries collected so far are still logged and returned.
     */
    public static ArrayList<String> returnConnAvgMsgRcvTime() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            Iterator<String> itr = sidConnMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                WCPConnection conn = sidConnMap.get(key);
                list.add("" + conn.getRemoteIP() + "-" + conn.getAvgMsgRecieveTime());
            }
        }
        catch (Exception e) {
        }
        logger.info("[WCPSessionManager - AvgMsgRcvTime][" + Arrays.toString(list.toArray()) + "]");
        return list;
    }

    /**
     * Passes an error for a context to its listener's onError and records the time taken under the
     * cluster name. Exceptions from onError reach the caller, and an unknown or null context is
     * only logged.
     */
    public static void returnErrorMsg(String context, String cluster, int dataType, String data, String reason) {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (!WCPUtil.isNull(context) && listenerMap.get(context) != null) {
            long currTime = System.currentTimeMillis();
            WCPUtil.printDebugLogs("[WCPSessionManager - returnErrorMsg][" + context + "][" + cluster + "][" + reason + "]");
            listenerMap.get(context).onError(cluster, dataType, data, reason);
            wcpStats.addWCPListenerStats("on_error",cluster,(System.currentTimeMillis() - currTime));
        }
        else {
            logger.log(Level.WARNING, "No listener found for given context. context={0}", new Object[]{context});
        }
    }
    
    //Sends the packets to the registered context
    public static void processDataPackets(String context, String source, int dataType, String data) {
        processDataPackets(context, source, dataType, data.getBytes(), null);
    }
    /**
     * Returns the live map, not a copy, so callers see, and can change, the rules that doBlock
     * reads.
     */
    protected static ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>> getBlockInfo(){ return blockInfo;}

    /**
     * With neither pool nor ip, the whole source's rules are reset. With both, the pool-ip pair is
     * removed, and with only one, that pool or ip is removed. Afterwards an empty BlockInfo is
     * dropped, then an empty uri, and isBlocked is cleared once no rules remain anywhere. Returns
     * the result of the removal, or false when the uri or source is unknown.
     */
    protected static synchronized boolean removeBlockInfo(String uri, String source, String poolName, String ip){
        boolean removeStatus = false;
        if(blockInfo.containsKey(uri)){
            if(blockInfo.get(uri).containsKey(source)){
                if(CommonUtil.isEmpty(poolName)&& CommonUtil.isEmpty(ip)){
                    if(!blockInfo.get(uri).get(source).isEmpty()){
                    logger.log(Level.INFO,"HB--> force removing blockinfo for source={0} blockinfo={1}",new Object[]{source,blockInfo.get(uri).get(source)});
                    }
                    // A forced reset is reported as success without checking what was stored. The
                    // removal chain below does not run in this case, because both values are
                    // empty.
                    blockInfo.get(uri).get(source).reset();
                    removeStatus = true;
                }
                if(!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)){
                    logger.log(Level.INFO,"HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source,poolName,ip});
                    removeStatus = blockInfo.get(uri).get(source).removePoolNameAndIp(poolName,ip);
                }
                else if (!CommonUtil.isEmpty(poolName)){
                    logger.log(Level.INFO,"HB--> removeBlockInfo. uri={0} source={1} poolName={2}",new Object[]{uri,source,poolName});
                    removeStatus = blockInfo.get(uri).get(source).removePoolName(poolName);
                }else if(!CommonUtil.isEmpty(ip)){
                    logger.log(Level.INFO,"HB--> removeBlockInfo. uri={0} source={1} ip={2}",new Object[]{uri,source,ip});
                    removeStatus = blockInfo.get(uri).get(source).removeIp(ip);
                }
                // Pruning follows the same bottom-up order as in unRegisterStream: the source,
                // then the uri, then the global flag.
                if(blockInfo.get(uri).get(source).isEmpty()){
                    blockInfo.get(uri).remove(source);
                    logger.log(Level.INFO,"HB--> removeBlockInfo. remove source={0}",new Object[]{source});
                }
                if(blockInfo.get(uri).isEmpty()){
                    blockInfo.remove(uri);
                    logger.log(Level.INFO,"HB--> removeBlockInfo. remove uri={0}",new Object[]{uri});
                }
                if(blockInfo.isEmpty()) {
                    isBlocked = false;
                    logger.log(Level.INFO,"HB--> removeBlockInfo. isBlocked={0}",new Object[]{isBlocked});
                }
            }
            else{
                logger.log(Level.INFO,"HBERR--> removeBlockInfo source not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source,poolName,ip});
            }
        }
        else{
            logger.log(Level.INFO,"HBERR--> removeBlockInfo uri not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source,poolName,ip});
        }
        logger.log(Level.INFO,"HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source,poolName,ip});
        return removeStatus;
    }
    /**
     * Creates the uri and source levels as needed, then adds the pool-ip pair, the ip alone or the
     * pool alone. With neither given, the source entry is created with no rules; if that BlockInfo
     * is empty, doBlock blocks everything from the source. isBlocked is set in every case, and the
     * method returns true.
     */
    protected static synchronized boolean addBlockInfo(String uri, String source, String poolName, String ip){
        if(!blockInfo.containsKey(uri)){
            blockInfo.put(uri,new ConcurrentHashMap<String,BlockInfo>());
        }
        if(!blockInfo.get(uri).containsKey(source)){
            blockInfo.get(uri).put(source,new BlockInfo(uri,source));
        }
        if(!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)){
            blockInfo.get(uri).get(source).addPoolNameAndIp(poolName,ip);
        }
        else if(!CommonUtil.isEmpty(ip)){
            blockInfo.get(uri).get(source).addIp(ip);
        }
        else if (!CommonUtil.isEmpty(poolName)){
            blockInfo.get(uri).get(source).addPoolName(poolName);
        }
        isBlocked = true;
        logger.log(Level.INFO,"HB--> addBlockInfo uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source,poolName,ip});
        return true;
    }

    /**
     * Sends the data packets to the registered context. When a packet is
     * received by the client on an established socket connection, the server
     * session manager is responsible for notifying/sending the packet to the
     * registered context for further processing.
     *
     * @param context Name of the context to which the data has to be sent
     * @param source
     * @param payloadData Data that has to be sent
     */
    public static void processDataPackets(String context, String source, int dataType, byte[] payloadData,Hashtable<String, String> headers) {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        // The block check runs before setRequestInfo below, so it reads the client type, pool and
        // remote ip that the caller already put on the thread.
        if(isBlocked && doBlock("data")) {
            return;
        }
        try {
            // Every return inside this try still passes through the finally block that clears the
            // request info.
            WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
            // An "x-data-prd" header overrides the thread's own prd for this request; otherwise
            // the thread's prd is copied in.
            String prd = headers != null ? headers.get("x-data-prd") : null;
            if(!CommonUtil.isEmpty(prd)) {
                WCPThreadLocal.setRequestPrd(prd);
            }else {
                WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
            }
            if (wcpFilter != null) {
                if(!CommonUtil.isEmpty(headers)) {
                    try {
                        // The rkey filter runs only when a filter is set and the headers carry
                        // "rkey" or "rkeys". "rkeys", a serialised list read through
                        // HttpDataWraper, takes precedence when it is not null.
                        if (headers.containsKey("rkey") || headers.containsKey("rkeys")) {
                            WCPFilterResponse wcpFilterResponse = null;
                            if (!WCPUtil.isNull(headers.get("rkeys"))) {
                                ArrayList<String> rkeys = (ArrayList<String>) HttpDataWraper.getObject(headers.get("rkeys"));
                                WCPThreadLocal.setRKeys(rkeys);
                                wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, rkeys, WMSUtil.getInteger(headers.get("x-redirection-count"), 0), headers.get("rpath"));
                            } 
                            else if(!WCPUtil.isNull(headers.get("rkey"))) {
                                WCPThreadLocal.setRKey(headers.get("rkey"));
                                wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, headers.get("rkey"), WMSUtil.getInteger(headers.get("x-redirection-count"), 0),headers.get("rpath"));
                            }
                            // A null filter response means no decision, and the data continues to
                            // the listener.
                            if (wcpFilterResponse != null) {
                                String rpath=null;
                                int redirectionCount=0;
                                // The filter may change the data type. The new value is used both
                                // for redirected copies and for the local listener.
                                if(wcpFilterResponse.getDataType()!=null){
                                    dataType=wcpFilterResponse.getDataType();
                                }
                                if(wcpFilterResponse.isDroppedRequest()) {
                                    WCPStats.wcpFilterFailed("request", "New Filter Data", context, source);
                                    logger.fine("SH --> Dropping Data as per the new filter");
                                    return;
                                }
                                // A redirect appends this server's ip to the comma-separated
                                // "rpath" header and raises the redirection count by one. If this
                                // server is B, a packet that arrived with rpath "A" and count 1
                                // leaves with "A,B" and count 2. The filter receives both values
                                // on each hop.
                                if (wcpFilterResponse.doRedirect()) {
                                    if (headers.containsKey("rpath")) {
                                        headers.put("rpath", headers.get("rpath") + "," + WCPConfManager.getServerIp());
                                    }
                                    else {
                                        headers.put("rpath", WCPConfManager.getServerIp());
                                    }
                                    rpath = headers.get("rpath");
                                    redirectionCount = WMSUtil.getInteger(headers.get("x-redirection-count"), 0) + 1;
                                    // When the filter returns a map of pools to ip sets, one copy
                                    // goes to each pool and ip pair and carries the "rkeys"
                                    // header. The single pool and ip case below carries "rkey"
                                    // instead.
                                    if(wcpFilterResponse.getIps() != null) {
                                        Hashtable<String, Set<String>> connectionPoolMap = wcpFilterResponse.getIps();
                                        for (String poolName : connectionPoolMap.keySet()) {
                                            for (String ip : connectionPoolMap.get(poolName)) {
                                                WCPData wcpData = new WCPData()
                                                                            .setPoolName(poolName)
                                                                            .setIp(ip)
                                                                            .setDataType(dataType)
                                                                            .setData(payloadData)
                                                                            .setRPath(rpath)
                                                                            .setRkey(headers.get("rkeys"))
                                                                            .setRedirectCount(redirectionCount);
                                                WCPDispatcher.sendData(wcpData);
                                            }
                                        }
                                    }
                                    else if(wcpFilterResponse.getPoolName() != null && wcpFilterResponse.getIp() != null) {
                                        WCPData wcpData = new WCPData()
                                                                    .setPoolName(wcpFilterResponse.getPoolName())
                                                                    .setIp(wcpFilterResponse.getIp())
                                                                    .setDataType(dataType)
                                                                    .setData(payloadData)
                                                                    .setRPath(rpath)
                                                                    .setRkey(headers.get("rkey"))
                                                                    .setRedirectCount(redirectionCount);
                                        WCPDispatcher.sendData(wcpData);
                                    }
                                    else {
                                        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.MISSING_PARAMS_IN_DATA_FILTER.getErrorCode(), 1L);
                                        logger.log(Level.SEVERE,"WCPERR--> IP or PoolName is not given in filterResponse of doFilterForData.");
                                    }
                                    // After a redirect the data is not delivered locally, even
                                    // when the filter response named no target.
                                    return;
                                }
                                // Marks on the thread that the rkey filter passed, before the
                                // listener is called.
                                WCPThreadLocal.rKeyFilterPassed();
                            }
                        }
                    }
                    catch (Exception e) {
                        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter.", e);
                        return;
                    }
                }
            }
            
            if (WCPUtil.isNull(context) || listenerMap.get(context) == null) {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.LISTENER_NOT_FOUND.getErrorCode(), 1L);
                logger.log(Level.WARNING, "WCPERR--> Listener Not Found for the Context={0}", new Object[]{context});
                return;
            }
            long currTime = System.currentTimeMillis();
            WCPUtil.printDebugLogs("[WCPSessionManager - processDataPackets][" + context + "][" + source + "]");
            // The part before the first ":" keys the listener stats. For a source "h:1" the key is
            // "h", and a source with no ":" is used whole.
            String sourceIp = source.split(":")[0];
           
            // The presence of the "x-wcp-byte-data" key alone selects raw-byte delivery, together
            // with the meta info header. This branch skips UTF-8 decoding and the older string
            // filter.
            if(!CommonUtil.isEmpty(headers) && headers.containsKey("x-wcp-byte-data")){
                 try {
                    listenerMap.get(context).onMessageByte(source, dataType, payloadData,headers.get("x-wcp-byte-data-meta-info"));
                 }
                 catch (Exception e) {
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessageByte. context=" + context + " soucre=" + source, e);
                }
                 wcpStats.addWCPListenerStats("on_message",sourceIp,(System.currentTimeMillis() - currTime));
                return;
            }
            String data = null;
            // UTF-8 is a charset that every Java platform supports, so this catch is not expected
            // to run. If it did, data would stay null and still go to the filter and listener.
            try {
                data = new String(payloadData,"UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "WCPERR--> Error while parsing data. context=" + context + " soucre=" + source, e);
            }
            try {
                // The older filter sees the decoded string. A false result or an exception drops
                // the data.
                if (wcpFilter != null) {
                    try {
                        if(!wcpFilter.doFilterForData(context, source, dataType, data)) {
                            WCPStats.wcpFilterFailed("data", "Old Filter", context, sourceIp);
                            return;
                        }
                    }
                    catch (Exception e) {
                        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Error while handling WCPFilter. context=" + context + " soucre=" + source, e);
                        return;
                    }
                }
                // An exception from onMessage is recorded and logged by the catch below, and the
                // stats line still runs.
                listenerMap.get(context).onMessage(source, dataType, data);
            }
            catch (Exception e) {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessage. context=" + context + " soucre=" + source, e);
            }
            wcpStats.addWCPListenerStats("on_message",sourceIp,(System.currentTimeMillis() - currTime));
        }
        finally {
            WCPThreadLocal.clearRequestInfo();
        }
        // This line is reached only when the try finishes without returning. Blocked, filtered,
        // redirected, byte-path and listener-less packets therefore add no api hit.
        if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
            AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp()); 
        }
    }

  /**
   * Blocks when a rule exists for the thread's uri and source and one of these holds: the rule is
   * empty, the thread's pool and ip pair is listed, the pool is listed with an empty ip list, or
   * the ip is listed. Each block is counted under the packet type. An unknown uri is logged and
   * not blocked.
   */
  private static boolean doBlock(String packetType) {
    if(blockInfo.containsKey(WCPThreadLocal.getClientType().getURI())){
         if(blockInfo.get(WCPThreadLocal.getClientType().getURI()).containsKey(getSource())) {
              BlockInfo info = blockInfo.get(WCPThreadLocal.getClientType().getURI()).get(getSource());
             if(info==null|| info.isEmpty()){
                 WCPStats.addBlockInfo(packetType);
                 return true;
             }
             else if(info.containsPoolNameAndIp(WCPThreadLocal.getPoolName(),WCPThreadLocal.getRemoteIp())){
                 WCPStats.addBlockInfo(packetType);
                 return true;
             }
             else if((info.containsPoolName(WCPThreadLocal.getPoolName())&&info.getPoolNameList().get(WCPThreadLocal.getPoolName()).isEmpty())||info.contansIp(WCPThreadLocal.getRemoteIp())){
                 WCPStats.addBlockInfo(packetType);
                 return true;
             }
        }
    }
    else{ logger.log(Level.INFO,"HBERR--> URI Not available"); }
    return false;
 }
    /**
     * Api clients are keyed by "apiName-prd" lower-cased, without the setup part that registered
     * api sources carry; for example "Svc" and "P1" give "svc-p1". Other clients use the
     * lower-cased remote cluster name. Block rules therefore match only when they were added with
     * lower-case sources.
     */
    private static String getSource(){
     if(WCPThreadLocal.getClientType()==WCPConstants.ClientType.API){
         return (WCPThreadLocal.getApiName()+"-"+WCPThreadLocal.getPRD()).toLowerCase();
     }else{
        return WCPThreadLocal.getRemoteClusterName().toLowerCase();
     }
    }

    /**
     * Sends the notify packets to the registered context. When a packet is
     * received by the client on an established socket connection, the server
     * session manager is responsible for notifying/sending the packet to the
     * registered context for further processing.
     *
     * @param context Name of the context to which the notification has to be
     * sent
     * @param source
     * @param ip
     * @param data Notification data that has to be sent
     */
    public static void processNotifyPackets(String context, String source, String ip, String data) {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (!WCPUtil.isNull(context) && cbListenerMap.get(context) != null) {
            long currTime = System.currentTimeMillis();
            cbListenerMap.get(context).onNotify(source, ip, data);
            wcpStats.addWCPListenerStats("on_notify",source,(System.currentTimeMillis() - currTime));
        }
        else {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.CB_LISTENER_NOT_FOUND.getErrorCode(), 1L);
            logger.log(Level.WARNING, "WCPERR--> CB Listener Not Found for the Context={0}", new Object[]{context});
        }
    }
    
    /**
     * Sends the CBNotify packets(notify, response etc) to the corresponding server or
     * corresponding API.
     *
     * @param destination ip:sid
     * @param data Notification Data that has to be sent
     */
    public static void sendCBNotifyData(String destination, int dataType, String data ,String rtcpSid) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        String[] split = destination.split(":", 3);//identifier std is <internal identifier> : <destination sid> : <destination ip>
        String sid = split[1];
        if (sid != null) {
            WCPPacket packet = null;
            if(!CommonUtil.isEmpty(rtcpSid)){
                Hashtable<String, String> headers = new Hashtable<String, String>();
                packet = WCPPacketizer.getPacketFromData(-1L, 13, 0L, headers, -1, data);
                packet.addHeader("x-rtcp-idb-sid", rtcpSid);
                packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(4));
                if (sidConnMap.get(sid) != null) {
                    sidConnMap.get(sid).writeData(packet);
                 }else {
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1L);
                    WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : " + sid + "]");
                    throw new Exception("No Valid Session Present ip:sid=" + destination);
                }           
            }else {
                throw new Exception("RTCP Session ID is NULL: " + destination);
            }            
        }
        else {   
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1L);
            WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : " + destination + "]");
            throw new Exception("sid is null");
        }
    }
    
    
    /**
     * A two-part destination such as "x:s1" uses packet type 4. A third part switches to type 13
     * and is put in "x-req-source-ip"; because of the split limit, "x:s1:h:9" carries "h:9". A
     * missing connection or a null sid throws, and write failures from writeData reach the caller.
     */
    public static void sendCBNotifyData(String destination, int dataType, String data) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        String[] split = destination.split(":", 3);//identifier std is <internal identifier> : <destination sid> : <destination ip>
        String sid = split[1];
        String sourceIp = null;
        try {
            sourceIp = split[2];
        }
        catch (ArrayIndexOutOfBoundsException ex) { }
        if (sid != null) {
            int packetType = 4;
            Hashtable<String, String> headers = new Hashtable<String, String>();
            if (sourceIp != null) {
                packetType = 13;
                headers.put("x-req-source-ip", sourceIp);
            }
            WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, packetType, 0L, headers, dataType, data);
            if (sidConnMap.get(sid) != null) {
                sidConnMap.get(sid).writeData(packet);
            }
            else {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1L);
                WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : " + sid + "]");
                throw new Exception("No Valid Session Present ip:sid=" + destination);
            }
        }
        else{   
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1L);
            WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : " + destination + "]");
            throw new Exception("sid is null");
        }
    }
    
    /**
     * Finds an "idb" session by the reqSource "idb|cluster|ip|idbconnpool", taking the ip from
     * "x-req-source-ip" without its port; "h:7" with cluster "c" gives "idb|c|h|idbconnpool". The
     * smallest sid in that reqSource's sorted map gets the packet unchanged. Throws when no sid or
     * connection exists, and does nothing when no "idb" uri is registered. A missing
     * "x-req-source-ip" header fails with a NullPointerException.
     */
    public static void sendIDBCBPacket(WCPPacket idbCBPacket) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        String sourceIp = idbCBPacket.getHeader("x-req-source-ip");
        sourceIp = sourceIp.split(":")[0];
        String sourceCluster=idbCBPacket.getHeader("x-req-source-cluster");
        StringBuilder reqSource = new StringBuilder();
        reqSource.append("idb");
        reqSource.append("|");
        reqSource.append(sourceCluster);
        reqSource.append("|");
        reqSource.append(sourceIp);
        reqSource.append("|");
        reqSource.append("idbconnpool");
        StringBuilder clusterContextIp = new StringBuilder();
        clusterContextIp.append("idbserver-main");
        clusterContextIp.append("_");
        clusterContextIp.append("intra_dc");
        clusterContextIp.append("_");
        clusterContextIp.append(sourceIp);
        String sid = null;
        if(newUriMap.containsKey("idb")) {
            NewWCPServerSessionMap sessionMap = newUriMap.get("idb"); 
            TreeMap<String, Long> map = sessionMap.reqSourceMap.get(reqSource.toString());
            if(map != null) { synchronized (map) { sid = map.isEmpty() ? null : map.firstKey(); } }
            if(sid == null) {
                throw new Exception("No Valid Session Present. sid=" + sid + " sidMap=" + map + " sessionMap.reqSourceMap=" + sessionMap.reqSourceMap + " reqSource=" + reqSource.toString());
            }
            if(!sidConnMap.containsKey(sid)) {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1L);
                WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : " + sid + "]");
                throw new Exception("No Valid Session Present. sid=" + sid + " sidMap=" + map);
            }
            sidConnMap.get(sid).writeData(idbCBPacket);
        }
    }


    /**
     * Sends the Meta packets to the registered Meta listener.
     *
     * @param source
     * @param metaData Meta data that has to be sent
     */
    public static void processMetaPackets(String poolName, String source, int metaType, String metaData) {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (!WCPUtil.isNull(poolName) && metaListnerMap.containsKey(poolName)) {
            long currTime = System.currentTimeMillis();
            try {
                metaListnerMap.get(poolName).onNotification(poolName, source, metaType, metaData);
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "WCPERR--> Error in processMetaPackets. poolName="+poolName+" source="+source, e);
            }
            wcpStats.addWCPListenerStats("meta",source,(System.currentTimeMillis() - currTime));
        }
    }

    /**
     * Sends the ControlPacket to every session registered for the given uri,
     * skipping sessions from this server's own ip
     *
     * @param controlPacketType Type of which control packet that has to be sent
     * @param uri uri whose sessions receive the ControlPacket
     * @return number of sessions the ControlPacket was sent to
     */
    public static synchronized int sendControlPacketToAll(int controlPacketType, String uri, Hashtable<String, String> headers) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return -1;
        }
        int totalSessions = 0;
        if (newUriMap.containsKey(uri)) {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
            for(String source : serverSessionMap.overAllMap.keySet()) {
                int clusterWiseSidCount = 0;
                for (String ip : serverSessionMap.overAllMap.get(source).keySet()) {
                    if(ip.equals(WCPConfManager.getServerIp())){
                       continue;
                    }
                    for (String poolName : serverSessionMap.overAllMap.get(source).get(ip).keySet()) {
                        for(String sid: serverSessionMap.overAllMap.get(source).get(ip).get(poolName).keySet()) {
                            if(sidConnMap.containsKey(sid)) {
                                sendControlPacket(sid, controlPacketType, headers);
                                logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" sid="+sid+" controlType="+WCPConstants.CONTROL.getName(controlPacketType));
                                totalSessions++;
                                clusterWiseSidCount++;
                            }
                        }
                    }
                }
                logger.info("HB--> control packets count for cluster="+source+" count="+clusterWiseSidCount+" controlType="+WCPConstants.CONTROL.getName(controlPacketType)+" totalSessionSent="+totalSessions);
            }
        }
        if (totalSessions == 0){
            logger.info("HB--> No sessions found. [Control] uri="+uri+" Control PacketType="+WCPConstants.CONTROL.getName(controlPacketType));
        }
        return totalSessions;
    }

    /**
     * Sends the ControlPacket to the ServerSessionId or SID specified Used for
     * sending Control messages between both ends
     *
     * @param sid Receiver ServerSessionId to which the ControlPacket has to be
     * sent
     * @param controlPacketType Type of which control packet that has to be sent
     */
    public static void sendControlPacket(String sid, int controlPacketType) throws Exception {
        sendControlPacket(sid, controlPacketType, null);
    }

    /**
     * Sends the ControlPacket to the ServerSessionId or SID specified Used for
     * sending Control messages between both ends
     *
     * @param sid Receiver ServerSessionId to which the ControlPacket has to be
     * sent
     * @param controlPacketType Type of which control packet that has to be sent
     */
    public static void sendControlPacket(String sid, int controlPacketType, Hashtable<String, String> headers) throws Exception {
        if (sid != null) {
            WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 5, 0L, headers, controlPacketType, "control-data");
            if (sidConnMap.get(sid) != null) {
                if (!sidConnMap.get(sid).isAlive()) {
                    logger.log(Level.INFO, "WCPERR--> Error while sending controlPacket Connection isn't Alive. controlPacketType={0} packet. sid={1}", new Object[]{WCPConstants.CONTROL.getName(controlPacketType),sid});
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.CONNECTION_IS_NOT_ALIVE.getErrorCode(), 1L);
                    return;
                }
                try {
                    sidConnMap.get(sid).writeData(packet);
                    if((controlPacketType == 1 || controlPacketType == 5) && (CommonUtil.isEmpty(headers) || !headers.containsKey("x-wcp-isarb-control-packet"))) {
                        WCPARModule.addControlAck(sid);
                    }
                }
                catch (Exception e) {
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_CONTROL_PACKET_FAILED.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Error in connection while sending controlPacket. controlPacketType=" + WCPConstants.CONTROL.getName(controlPacketType) + " packet. sid=" + sid, e);
                }
            }
            else {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_CONTROL.getErrorCode(), 1L);
                WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_CONTROL", "[sid : " + sid + "]");
                throw new Exception("No Valid Session Present. sid=" + sid + " controlType=" + controlPacketType);
            }
        }
        else {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1L);
            WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[method : sendControlPacket]");
            throw new Exception("sid is null");
        }
    }
    
    /**
     * Sends meta type 1 to one session per pool on every ip of every api source, through
     * sendMetaPacketToAll.
     */
    protected static int notifySeedsChangeToAPI(String data) throws Exception {
        return sendMetaPacketToAll(1, data, "api");
    }

    /**
     * Narrows the same meta type 1 to one api source; the next overload also narrows it to one
     * remote ip. An unknown source throws.
     */
    protected static int notifySeedsChangeToAPI(String data, String source) throws Exception {
        return sendMetaPacket("api", 1, data, source, null);
    }

    protected static int notifySeedsChangeToAPI(String data, String source, String remoteIp) throws Exception {
        return sendMetaPacket("api", 1, data, source, remoteIp);
    }

    /**
     * Defaults the setup to "default", so it targets the source "apiName-prd-default".
     */
    public static int sendMetaPacketToApi(int metaType, String metaData, String apiName, String prd) throws Exception {
        return sendMetaPacketToApi(metaType, metaData, apiName, prd, "default");
    }

    /**
     * Builds the source exactly as registered api sources are named, so ("svc", "p1", "s1") gives
     * "svc-p1-s1". The match in sendMetaPacket is exact and case-sensitive.
     */
    public static int sendMetaPacketToApi(int metaType, String data, String apiName, String prd, String setup) throws Exception {
        StringBuilder source = new StringBuilder();
        source.append(apiName);
        source.append("-");
        source.append(prd);
        source.append("-");
        source.append(setup);
        return sendMetaPacket("api", metaType, data, source.toString(), null);
    }

    /**
     * Goes to every api source. Returns -1 before initialize or when no api stream has registered.
     */
    public static int sendMetaPacketToApi(int metaType, String metaData) throws Exception {
        return sendMetaPacketToAll(metaType, metaData, "api");
    }


    /**
     * Sends the metapacket to a particular srv server poolurl.
     *
     * @param destClusterName
     * @param data
     * @return int - no of sessions.
     */
    public static int sendMetaData(String poolName, String destClusterName, int metaType, String data) throws Exception {
        return sendMetaPacket("srv", metaType, data, destClusterName, null, poolName);
    }

    /**
     * Sends the metapacket to a particular srv server poolurl.
     *
     * @param destClusterName
     * @param ip
     * @param data
     * @return int - no of sessions.
     */
    public static int sendMetaData(String poolName, String destClusterName, String ip, int metaType, String data) throws Exception {
        return sendMetaPacket("srv", metaType, data, destClusterName, ip, poolName);
    }

    /**
     * Passes a null pool name, so every pool of the matching ips gets one copy.
     */
    protected static int sendMetaPacket(String uri, int metaType, String data, String source, String remoteIp) throws Exception {
        return sendMetaPacket("api", metaType, data, source, remoteIp, null);
    }

    /**
     * Same as above, but narrowed to one pool on the "api" uri.
     */
    protected static int sendMetaPacket(int metaType, String data, String source, String remoteIp, String connPoolName) throws Exception {
        return sendMetaPacket("api", metaType, data, source, remoteIp, connPoolName);
    }

    /**
     * Sends to one session per (ip, pool), namely the first sid that has a connection. remoteIp
     * narrows the ips and connPoolName the pools. Throws when the uri or the source is absent.
     */
    protected synchronized static int sendMetaPacket(String uri, int metaType, String data, String source, String remoteIp, String connPoolName) throws Exception {
        if(!initialized) { throw new Exception("WCP not Initialized"); }
        if (newUriMap.containsKey(uri)) {
            int sessions = 0;
            NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
            if(serverSessionMap.overAllMap.containsKey(source)) {
                // Walks every source but acts only on the one equal to the argument, whose
                // existence was already checked.
                for(String src : serverSessionMap.overAllMap.keySet()) {
                    if(src.equals(source)) {
                        for(String ip : serverSessionMap.overAllMap.get(src).keySet()) {
                            if(remoteIp == null) {
                                for(String poolName : serverSessionMap.overAllMap.get(src).get(ip).keySet()) {
                                    if(connPoolName == null) {
                                        for(String sid: serverSessionMap.overAllMap.get(src).get(ip).get(poolName).keySet()) {
                                            // The break after the first live sid sends one copy
                                            // per pool. The sid cannot vanish between this check
                                            // and the send, because only unRegisterStream removes
                                            // sidConnMap entries, and it needs the class lock that
                                            // is held here.
                                            if(sidConnMap.containsKey(sid)) {
                                                sendMetaData(sid, metaType, data);
                                                logger.info("HB--> sending meta packet.. source="+src+" ip="+ip+" poolName="+poolName+" sid="+sid);
                                                sessions++;
                                                break;
                                            }
                                        }
                                    }
                                    else if(poolName.equals(connPoolName)) {
                                        for(String sid: serverSessionMap.overAllMap.get(src).get(ip).get(poolName).keySet()) {
                                            if(sidConnMap.containsKey(sid)) {
                                                sendMetaData(sid, metaType, data);
                                                logger.info("HB--> sending meta packet.. source="+src+" ip="+ip+" poolName="+poolName+" sid="+sid);
                                                sessions++;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(ip.equals(remoteIp)) {
                                for(String poolName : serverSessionMap.overAllMap.get(src).get(ip).keySet()) {
                                    // When a remote ip is given, a pool name narrows the send
                                    // further by skipping other pools.
                                    if(connPoolName != null && !poolName.equals(connPoolName)) {
                                        continue;
                                    }
                                    for(String sid: serverSessionMap.overAllMap.get(src).get(ip).get(poolName).keySet()) {
                                        if(sidConnMap.containsKey(sid)) {
                                            sendMetaData(sid, metaType, data);
                                            logger.info("HB--> sending meta packet.. source="+src+" ip="+ip+" poolName="+poolName+" sid="+sid);
                                            sessions++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Returns a count of 0, without an exception, when the source exists but none of
                // its sids has a connection, or when nothing matched the ip and pool.
                logger.info("HB--> meta data sent to uri="+uri+". source="+source+" remoteIp="+remoteIp+" totalSessions="+sessions);
                return sessions;
            }
            throw new Exception("Session not found for source="+source);
        }
        throw new Exception("No Session found for uri=" + uri +". source="+source+" remoteIp="+remoteIp);
    }
    
    /**
     * Sends one copy per pool on every ip of every source of the uri, so two ips that each have
     * pools "a" and "b" give 4 sends. An exception on one pool is logged, and the loop moves on.
     * Returns -1 before initialize or for an unknown uri.
     */
    protected synchronized static int sendMetaPacketToAll(int metaType, String data, String uri) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return -1;
        }
        int totalSessions = 0;
        if (newUriMap.containsKey(uri)) {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
            for(String source : serverSessionMap.overAllMap.keySet()) {
                for (String ip : serverSessionMap.overAllMap.get(source).keySet()) {
                    for (String poolName : serverSessionMap.overAllMap.get(source).get(ip).keySet()) {
                        try {
                            for (String sid : serverSessionMap.overAllMap.get(source).get(ip).get(poolName).keySet()) {
                                if (sidConnMap.containsKey(sid)) {
                                    sendMetaData(sid, metaType, data);
                                    logger.info("HB--> sending meta packet.. uri=" + uri + " source=" + source + " ip=" + ip + " poolName=" + poolName + " sid=" + sid);
                                    totalSessions++;
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            logger.log(Level.INFO, "WCP-Exception while Sending MetaPacket to poolName={0} exception={1}", new Object[]{poolName, e});
                        }
                    }
                }
            }
            if (totalSessions == 0) { logger.info("HB--> No sessions found [Meta]"); }
            logger.info("HB--> meta data sent to all APi totalSessions="+ totalSessions);
            return totalSessions;
        }
        logger.info("WCPERR--> uri not found. uri="+uri+" newUriMap="+newUriMap);
        return -1;
    }
    
    /**
     * Matches sources whose first "-" part equals the api name, ignoring case, so "Svc" matches
     * both "svc-p1-s1" and "svc-p2-default". One copy goes to each pool of each matching ip. An
     * exception from a send is not caught here.
     */
    public synchronized static int sendMetaPacketToApi(int metaType, String metaData, String apiName) throws Exception{
       if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return -1;
        }
        int totalSessions = 0;
        if (newUriMap.containsKey("api")) {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("api");
            for(String source : serverSessionMap.overAllMap.keySet()) {
                if(apiName.equalsIgnoreCase(source.split("-")[0])){
                    for (String ip : serverSessionMap.overAllMap.get(source).keySet()) {
                        for (String poolName : serverSessionMap.overAllMap.get(source).get(ip).keySet()) {
                            for (String sid : serverSessionMap.overAllMap.get(source).get(ip).get(poolName).keySet()) {
                                if (sidConnMap.containsKey(sid)) {
                                    sendMetaData(sid, metaType, metaData);
                                    logger.info("HB--> sending meta packet to API..  source=" + source + " ip=" + ip + " poolName=" + poolName + " sid=" + sid);
                                    totalSessions++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (totalSessions == 0) { logger.info("HB--> No sessions found [Meta]"); }
            logger.info("HB--> meta data sent to all APi totalSessions="+ totalSessions);
            return totalSessions;
        }
        logger.info("WCPERR--> uri not found. uri=api newUriMap="+newUriMap);
        return -1;
    }

    /**
     * These short forms leave the source, and then the pool name, null, so the full form searches
     * every api source and pool for the ip.
     */
    public static void sendControlDataToApi(String remoteIp, int controlType,Hashtable<String, String> headers) throws Exception{
        sendControlDataToApi(null,remoteIp,controlType,headers);
    }
    public static void sendControlDataToApi(String source, String remoteIp, int controlType,Hashtable<String, String> headers) throws Exception{
        sendControlDataToApi(source,remoteIp,null,controlType,headers);
    }
    
    /**
     * Sends a control packet to the first live sid of each chosen pool on one remote ip of the
     * "api" uri. Without a source, every source that has the ip is used, with the named pool if it
     * exists and has sids, otherwise all pools. With a source, the source, ip and pool are looked
     * up directly, so an unknown one fails with a NullPointerException. An empty ip throws, and if
     * there is no api uri nothing is sent.
     */
    public synchronized static void sendControlDataToApi(String source, String remoteIp,String poolName, int controlType,Hashtable<String, String> headers) throws Exception{
        if(CommonUtil.isEmpty(remoteIp)){throw new Exception("remoteip is null or empty");}
        if (newUriMap.containsKey("api")) {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("api");
            if(CommonUtil.isEmpty(source)) {
                for(String src : serverSessionMap.overAllMap.keySet()) {
                    if(serverSessionMap.overAllMap.get(src).containsKey(remoteIp)){
                        // CommonUtil.isEmpty on the pool's sid map covers both an unknown pool and
                        // a pool with no sids, and either case falls back to all pools.
                        if(CommonUtil.isEmpty(poolName) || CommonUtil.isEmpty(serverSessionMap.overAllMap.get(src).get(remoteIp).get(poolName))){
                            for(String poolname: serverSessionMap.overAllMap.get(src).get(remoteIp).keySet()) {
                                for (String sid: serverSessionMap.overAllMap.get(src).get(remoteIp).get(poolname).keySet()) {
                                    if (sidConnMap.containsKey(sid)) {
                                        sendControlPacket(sid,controlType,headers);
                                        logger.info("HB--> case1 sending control packet to api source=" + source + " ip=" + remoteIp + " poolName=" + poolName + " sid=" + sid );
                                        break;
                                    }
                                }
                            }
                        }
                        else{
                            for (String sid: serverSessionMap.overAllMap.get(src).get(remoteIp).get(poolName).keySet()) {                            
                                if (sidConnMap.containsKey(sid)) {
                                    sendControlPacket(sid,controlType,headers);
                                    logger.info("HB--> case2 sending control packet to api source=" + source + " ip=" + remoteIp + " poolName=" + poolName + " sid=" + sid );
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                if(!CommonUtil.isEmpty(poolName)){
                    for (String sid: serverSessionMap.overAllMap.get(source).get(remoteIp).get(poolName).keySet()) {
                        if (sidConnMap.containsKey(sid)) {
                            sendControlPacket(sid,controlType,headers);
                            logger.info("HB--> case4 sending control packet to api source=" + source + " ip=" + remoteIp + " poolName=" + poolName + " sid=" + sid);
                            break;
                        }
                    }
                }
                else{
                    for(String poolname: serverSessionMap.overAllMap.get(source).get(remoteIp).keySet()) {
                        for (String sid: serverSessionMap.overAllMap.get(source).get(remoteIp).get(poolname).keySet()) {
                            if (sidConnMap.containsKey(sid)) {
                                sendControlPacket(sid,controlType,headers);
                                logger.info("HB--> case3 sending control packet to api source=" + source + " ip=" + remoteIp + " poolName=" + poolName + " sid=" + sid);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sends the control packet to the first live sid of each pool whose remote ip equals ip,
     * across every source of the uri. An unknown uri is only logged. Exceptions from
     * sendControlPacket are not caught here.
     */
    public synchronized static void sendControlData(String clusterName, String ip, int controlType, Hashtable<String, String> headers, String uri) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (newUriMap.containsKey(uri)) {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
            for(String source : serverSessionMap.overAllMap.keySet()) {
                for(String remoteIp : serverSessionMap.overAllMap.get(source).keySet()) {
                    if(remoteIp.equals(ip)) {
                        for(String poolName : serverSessionMap.overAllMap.get(source).get(remoteIp).keySet()) {
                            for(String sid : serverSessionMap.overAllMap.get(source).get(remoteIp).get(poolName).keySet()) {
                                if(sidConnMap.containsKey(sid)) {
                                    sendControlPacket(sid,controlType,headers);
                                    logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+remoteIp+" poolName="+poolName+" sid="+sid);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        else{ logger.info("WCPERR--> uri not found. uri=" + uri + " newUriMap=" + newUriMap); }
    }
    
    /**
     * Builds a type 3 packet with empty headers, the meta type as the data type and the data as
     * the body. A write failure is recorded and logged. A missing connection or a null sid records
     * an error and throws.
     */
    private static void sendMetaData(String sid, int metaType, String data) throws Exception {
        if (sid != null) {
            WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 3, 0L, new Hashtable<String, String>(), metaType, data);
            if (sidConnMap.containsKey(sid)) {
                try {
                    sidConnMap.get(sid).writeData(packet);
                    logger.info("HB--> metaPacket successfully sent. sid="+sid);
                }
                catch (Exception e) {
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_META_PACKET_FAILED.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Error in connection while sending metaPacket. sid=" + sid, e);
                }
            }
            else {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_META.getErrorCode(), 1L);
                WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_META", "[sid : " + sid + "]");
                logger.info("WCPERR--> sid=" + sid + " sidConnMap=" + sidConnMap);
                throw new Exception("No Valid Session Present");
            }
        }
        else{
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1L);
            WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[method : sendMetaData]");
            throw new Exception("Sid is null");
        }
    }

    //Used for sending response.
    public static void sendResponsePacket(String resid, String reqid, String data,String sourceIP,String rtcpSid) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        requestIdMap.remove(reqid);
        String reqSource = null;
        String sid = null;
        String uri = null;
        String[] splt = resid.split("&");
        if(splt.length > 1) {
            sid = splt[0];
            reqSource = splt[1];
            uri = reqSource.split("\\|")[0];
        }
        else  {
            String[] sidArray = resid.split("@");
            sid = sidArray[1];
        }
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("reqid", reqid);
        // The normal reply is packet type 8 with the reqid header, plus "x-req-source-ip" when a
        // source ip is given.
        WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 8, 0L, ht, -1, data);
        if(!CommonUtil.isEmpty(sourceIP)) { packet.addHeader("x-req-source-ip", sourceIP); }
         // With an rtcp sid, the packet is rebuilt as type 13 from ht, which holds the reqid and
         // the rtcp sid, and "x-rtcp-cb-packet-type" is set to "8".
         if(!CommonUtil.isEmpty(rtcpSid)){
            ht.put("x-rtcp-idb-sid",rtcpSid);
            packet = WCPPacketizer.getPacketFromData(-1L, 13, 0L, ht, -1, data);
            packet.addHeader("x-rtcp-idb-sid",rtcpSid);
            packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(8));
        }
        // When the original sid has no connection, writePacket sends through another session of
        // the same reqSource. For the "ip@sid" form, uri and reqSource are null, so writePacket
        // returns false and nothing is sent. A write IOException on the original sid is logged,
        // not thrown.
        if (sidConnMap.containsKey(sid)) {
            try {
                sidConnMap.get(sid).writeData(packet);
            }
            catch (IOException e) {
                logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e);
            }
        }
        else{
            writePacket(uri, reqSource, packet);
        }
    }

    /**
     * Older entry point with the same steps as the newer handleWCPRequest, with these differences.
     * There is no block check, and the initialize check comes before the thread's request info is
     * set. The response id is "remoteIp@sid", and a redirect reply uses "sid&remoteServerType". A
     * forwarded request takes its remote ip from the packet header only when present. The bundle
     * lookup uses only the api name, a deprecation stat is recorded, and no api hit goes to the
     * rebalancer.
     */
    @Deprecated
    public static void handleWCPRequest(String remoteServerType, String remoteIp, Hashtable<String, String> packetHeaders, String sid, byte[] byteArray,String uri) {
        String reqid = packetHeaders.get("reqid");
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
        
        //Set RequestPrd
        String prd = packetHeaders.get("x-request-prd");
        if(!CommonUtil.isEmpty(prd)) {
            WCPThreadLocal.setRequestPrd(prd);
        }else {
            WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
        }
        
        // The "uri" header names the servlet, while the uri parameter is the WCP stream uri, such
        // as "api". Expiry checks, access checks and module lookup run only when the header is
        // present.
        if(packetHeaders.containsKey("uri")){
            try{
                // An expired request is dropped only when this header exists and the servlet
                // mapper enables dropping for that servlet. With expiry 1000 and now 1500 the
                // request is dropped, and its process time is measured from the origin time, which
                // defaults to now minus the configured request timeout. An exception here is
                // logged and the request continues.
                if(packetHeaders.containsKey("x-wcp-req-exp-time")){
                             if(WCPServletMapper.dropExpired(packetHeaders.get("uri"))){
                            long expTime =WCPUtil.parseLong( packetHeaders.get("x-wcp-req-exp-time"),System.currentTimeMillis());
                            long originTime =WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"),System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis());
                            if(System.currentTimeMillis()>expTime){
                                WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "req-expired", reqid, originTime, expTime, (System.currentTimeMillis()-originTime));
                                logger.log(Level.INFO,"WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), expTime, originTime, (System.currentTimeMillis()-originTime)});
                                return;
                            }            
                        }
                 }
            }
            catch(Exception e){
                logger.log(Level.WARNING, "Exception while droping expired Request. remoteServerType="+remoteServerType+" remoteIp="+remoteIp+" sid="+sid+ " uri="+uri, e);
            }
            try{
                // With api servlet security on, an "api" stream may call only API servlets, and
                // every "api" request must come from a prd that the servlet allows. An exception
                // during these checks drops the request.
                if(WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(packetHeaders.get("uri"))) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "not-api-servlet", reqid, 0L, 0L, 0L);
                    logger.log(Level.INFO,"WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
                    return;
                }
                if(uri.equals("api") && !WCPServletMapper.isAllowedPrd(packetHeaders.get("uri"), WCPThreadLocal.getPRD())) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "prd-not-allowed", reqid, 0L, 0L, 0L);
                    logger.log(Level.INFO,"WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
                    return ;
                }   
                
            }
            catch(Exception e){
                logger.log(Level.WARNING, "Request has been dropped, exception while checking servlet access. remoteServerType="+remoteServerType+" remoteIp="+remoteIp+" sid="+sid+ " uri="+uri, e);
                return;
            }
             WCPThreadLocal.setModule(WCPServletMapper.getModule(packetHeaders.get("uri")));
             WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(packetHeaders.get("uri")));
        }
        // The rkey request filter can drop or redirect the request. A redirect forwards only when
        // the filter names a pool, and in both cases the method returns without running a local
        // servlet.
        if(wcpFilter != null && !CommonUtil.isEmpty(packetHeaders)) {
            try {
                if(packetHeaders.containsKey("rkey")) {
                    WCPThreadLocal.setRKey(packetHeaders.get("rkey"));
                    WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest(packetHeaders.get("uri"), packetHeaders.get("rkey"), WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0), packetHeaders.get("rpath"));
                    if(wcpFilterResponse != null) {
                        if(wcpFilterResponse.isDroppedRequest()) {
                            WCPStats.wcpFilterFailed("request", "New Filter", uri, remoteIp);
                            return;
                        }
                        if (wcpFilterResponse.doRedirect()){
                            if(wcpFilterResponse.getPoolName() != null) {
                                if (packetHeaders.containsKey("rpath")) {
                                    packetHeaders.put("rpath", packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                }
                                else {
                                    packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                }
                                packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0) + 1));
                                // The forwarded request carries a response whose id is
                                // "sid&remoteServerType", built from the server type rather than
                                // from a reqSource.
                                WCPResponse res = new WCPResponse(reqid, sid + "&" + remoteServerType, new WCPSrvResponseDispatcher());
                                res.setHeaders(packetHeaders);
                                res.addHeader("x-wcp-response-status", reqid);
                                res.addHeader("x-wcp-servlet-name", packetHeaders.get("uri"));
                                res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                // The forwarded packet is type 7 and reuses the updated packet
                                // headers together with the raw payload bytes.
                                WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 7, 0L, packetHeaders, -1, byteArray);
                                WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                            }
                            return;
                        }
                        WCPThreadLocal.rKeyFilterPassed();
                    }
                }
            }
            catch(Exception e) {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                logger.log(Level.SEVERE,"WCPERR--> Exception while handling filter. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri, e);
                return;
            }
        }
        String data = null;
        try {
            data = new String(byteArray, "UTF-8");
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "WCPERR--> Error while converting byte array to String. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri, e);
            return;
        }
        // The payload is a serialised Hashtable, which HttpDataWraper reads back and which is then
        // wrapped as the WCPRequest.
        Hashtable<String, String> ht = (Hashtable) HttpDataWraper.getObject(data);
        WCPRequest req = new WCPRequest(ht);
        if(!CommonUtil.isEmpty(packetHeaders.get("x-isforward-request"))) {
         req.addHeader("x-isforward-request", packetHeaders.get("x-isforward-request"));
        }
        if(!CommonUtil.isEmpty(packetHeaders.get("x-wcp-reqid"))) {
            req.addHeader("x-wcp-reqid", packetHeaders.get("x-wcp-reqid"));
        }
        if(!CommonUtil.isEmpty(packetHeaders.get("x-request-path"))) {
            req.addHeader("x-request-path", packetHeaders.get("x-request-path"));
        }
        if(!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))){
            WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
        }
        req.addHeader("wcpuri",uri);
        // A forwarded request keeps the original caller's ip from "x-request-origin-ip" when that
        // header is non-empty; otherwise the connection's ip is used.
        if(Boolean.valueOf(req.getHeader("x-isforward-request"))) {
            if(!CommonUtil.isEmpty(packetHeaders.get("x-request-origin-ip"))) {
                req.setRemoteIp(packetHeaders.get("x-request-origin-ip"));
            }
        }
        else {
            req.setRemoteIp(remoteIp);
        }
        // sendResponsePacket later splits this "ip@sid" id on "@" to find the sid.
        String resId = remoteIp + "@" + sid;
        WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher()); 
        res.addHeader("x-wcp-response-status", reqid);
        res.addHeader("x-wcp-servlet-name", req.getURI());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        String rtcpSid = packetHeaders.get("x-rtcp-idb-sid");
        if(!CommonUtil.isEmpty(rtcpSid)) {
            res.addHeader("x-rtcp-idb-sid", rtcpSid);
        }
        String sourceIp = packetHeaders.get("x-req-source-ip");
        if(!CommonUtil.isEmpty(sourceIp)) {
            res.addHeader("x-req-source-ip", sourceIp);
        }
        String idbEventId = packetHeaders.get("x-idb-event-id");
        if(!CommonUtil.isEmpty(idbEventId)) {
            req.addHeader("x-idb-event-id",idbEventId);
            // When an idb event id is present, the response's "x-req-source-ip" becomes
            // "sourceIp:eventId", overwriting the plain value set just above. A missing source ip
            // gives "null:eventId".
            res.addHeader("x-req-source-ip", (sourceIp + ":" + idbEventId));
        }
        requestIdMap.put(reqid,resId);
        String status = null;
        WCPServlet servlet = null;
        long currTime = System.currentTimeMillis();
        try {
            servlet = WCPServletMapper.getServlet(req.getURI());
            // When a validator is registered, a valid api name switches to the servlet registered
            // as "apiName/uri". An invalid name keeps the plain servlet and logs a warning.
            if(bundleValidator!=null){
                if(bundleValidator.isValidBundle(WCPThreadLocal.getApiName())){
                    servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName()+"/"+req.getURI());
                } else{
                    logger.log(Level.WARNING,"SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1}", new Object[]{req.getURI(), WCPThreadLocal.getApiName()});
                }
            }
            if (servlet != null) {
                WCPAccessLogger.log(req);
                if(wcpFilter != null) {
                    try {
                        if(!wcpFilter.doFilterForRequest(req, res)) {
                            WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
                            return;
                        }
                    }
                    catch(Exception e) {
                        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE,"WCPERR--> Exception while handling filter. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri, e);
                        return;
                    }
                }
                try {
                    if(servlet.doFilter(req, res)) {
                        servlet.wcpService(req, res);
                        status = "Success";
                    }
                    else {
                        status = "IgnoredOnFilter";
                    } 
                }
                catch(Exception e) {
                    // A servlet exception sends a 500 reply with "ServletException" as its body.
                    status = "ServletException";
                    res.setResponseStr(status);
                    res.setResponseCode("500");
                    res.sendResponse();
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri, e);
                }
            }
            else {
                // An unknown servlet is answered with 404 and "ServletNotFound".
                status = "ServletNotFound";
                wcpStats.servletNotFound(remoteServerType,remoteIp,req.getURI(),uri);
                res.setResponseStr(status);
                res.setResponseCode(404);
                res.sendResponse();
            }
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri, ex); 
        }
        finally {
            // The status is null when a filter rejected the request or the servlet lookup threw.
            // In that case the entry is removed and the stats record the null status.
            if (!"Success".equals(status)) { requestIdMap.remove(reqid); }
            WCPStats.addDeprecationStats("handleWCPReq",req.getURI(), null,"old");
            if(uri.equals("api")){
            WCPStats.addWCPAPIHits(DC.getServertype(),remoteServerType,remoteIp,req.getURI(),WCPThreadLocal.getModule(),WCPThreadLocal.getSubModule(),status,(System.currentTimeMillis() - currTime));
            }else {
             WCPStats.addWCPSrvHits(DC.getServertype(),remoteServerType,remoteIp,req.getURI(),WCPThreadLocal.getModule(),WCPThreadLocal.getSubModule(),status,(System.currentTimeMillis() - currTime));
            }
            WCPThreadLocal.clearRequestInfo();
        }
    }

    /**
     * Runs one inbound request on this thread. The steps are: block check, fresh request info and
     * prd, expiry and access checks, an rkey filter that may drop or redirect, payload decode,
     * request and response setup, servlet lookup with an optional bundle prefix, the older filter,
     * then the servlet's own doFilter and wcpService. The response id "sid&reqSource" lets
     * sendResponsePacket fall back to another session of the same reqSource. Stats are recorded in
     * finally, plus an api hit for "api" requests.
     */
    public static void handleWCPRequest(String uri, String reqSource, String remoteServerType, String remoteIp, Hashtable<String, String> packetHeaders, String sid, byte[] byteArray) {
        // The block check runs before the request info is reset and before the initialize check,
        // using what the caller already put on the thread.
        if(isBlocked && doBlock("request")) {
            return;
        }
        // reqid is read from the packet headers, so a null packetHeaders fails here with a
        // NullPointerException.
        String reqid = packetHeaders.get("reqid");
        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
        //Set RequestPrd
        String prd = packetHeaders.get("x-request-prd");
        // An "x-request-prd" header overrides the thread's prd for the access checks and stats
        // below.
        if(!CommonUtil.isEmpty(prd)) {
            WCPThreadLocal.setRequestPrd(prd);
        }else {
            WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
        }
        
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (packetHeaders.containsKey("uri")) {
            try {
                String servletName=packetHeaders.get("uri");
                // The expiry rule is the same as in the deprecated handler: dropping applies only
                // when the servlet mapper enables it. If the origin time cannot be parsed, it
                // falls back to now minus the configured timeout, and that value is used only for
                // stats and the log.
                if (packetHeaders.containsKey("x-wcp-req-exp-time")) {
                    if (WCPServletMapper.dropExpired(packetHeaders.get("uri"))) {
                        long expTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
                        long originTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"), (System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis()));
                        if (System.currentTimeMillis() > expTime) {
                            WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "req-expired", reqid, originTime, expTime, (System.currentTimeMillis() - originTime));
                            logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), expTime, originTime, (System.currentTimeMillis() - originTime)});
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while dropping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
            }
            try {
                // An "api" stream that reaches a non-API servlet while security is on, or that
                // comes from a prd the servlet does not allow, is dropped and counted. An
                // exception during these checks also drops the request.
                if (WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(packetHeaders.get("uri"))) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "not-api-servlet", reqid, 0L, 0L, 0L);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
                    return;
                }
                if (uri.equals("api") && !WCPServletMapper.isAllowedPrd(packetHeaders.get("uri"), WCPThreadLocal.getPRD())) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "prd-not-allowed", reqid, 0L, 0L, 0L);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
                    return;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Request has been dropped, exception while checking servlet access. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
                return;
            }
            // The module and sub-module are put on the thread so the hit stats in finally can
            // group by them.
            WCPThreadLocal.setModule(WCPServletMapper.getModule(packetHeaders.get("uri")));
            WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(packetHeaders.get("uri")));
        }
        if (wcpFilter != null && !CommonUtil.isEmpty(packetHeaders)) {
            try {
                if (packetHeaders.containsKey("rkey")) {
                    WCPThreadLocal.setRKey(packetHeaders.get("rkey"));
                    // The filter receives the servlet name, the rkey, the current redirection
                    // count and the rpath. A null response lets the request through without
                    // marking the rkey filter as passed.
                    WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest(packetHeaders.get("uri"), packetHeaders.get("rkey"), WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0), packetHeaders.get("rpath"));
                    if (wcpFilterResponse != null) {
                        if (wcpFilterResponse.isDroppedRequest()) {
                            WCPStats.wcpFilterFailed("request", "New Filter", uri, remoteIp);
                            logger.fine("SH --> Dropping request as per the new filter");
                            return;
                        }
                        if (wcpFilterResponse.doRedirect()) {
                            if (wcpFilterResponse.getPoolName() != null) {
                                // This is the same rpath rule as in processDataPackets: this
                                // server's ip is appended after a comma and the count goes up by
                                // one, so "A" with count 1 becomes "A,B" with count 2.
                                if (packetHeaders.containsKey("rpath")) {
                                    packetHeaders.put("rpath", packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                } else {
                                    packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                }
                                packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0) + 1));
                                // The response handed to forwardRequest uses the same
                                // "sid&reqSource" id form as the local path below.
                                WCPResponse res = new WCPResponse(reqid, sid + "&" + reqSource, new WCPSrvResponseDispatcher());
                                res.setHeaders(packetHeaders);
                                res.addHeader("x-wcp-response-status", reqid);
                                res.addHeader("x-wcp-servlet-name", packetHeaders.get("uri"));
                                res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                // The forwarded packet is type 7 with the updated headers and the
                                // raw payload. If the filter response names no pool, the request
                                // is dropped without a reply.
                                WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 7, 0L, packetHeaders, -1, byteArray);
                                WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                                logger.fine("SH --> Redirecting as per the new filter");
                            }
                            return;
                        }
                        WCPThreadLocal.rKeyFilterPassed();
                    }
                }
            } catch (Exception e) {
                StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                return;
            }
        }
        String data = null;
        try {
            data = new String(byteArray, "UTF-8");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WCPERR--> Error while converting byte array to String. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
            return;
        }
        // The payload must be a serialised Hashtable; HttpDataWraper turns it back into the map
        // that the WCPRequest is built from.
        Hashtable<String, String> ht = (Hashtable) HttpDataWraper.getObject(data);
        WCPRequest req = new WCPRequest(ht);
        if (!CommonUtil.isEmpty(packetHeaders.get("x-isforward-request"))) {
            req.addHeader("x-isforward-request", packetHeaders.get("x-isforward-request"));
        }
        if (!CommonUtil.isEmpty(packetHeaders.get("x-wcp-reqid"))) {
            req.addHeader("x-wcp-reqid", packetHeaders.get("x-wcp-reqid"));
        }
        if (!CommonUtil.isEmpty(packetHeaders.get("x-request-path"))) {
            req.addHeader("x-request-path", packetHeaders.get("x-request-path"));
        }
        if (!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))) {
            WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
        }
        req.addHeader("wcpuri", uri);
        // For a forwarded request, the remote ip comes from the request's own
        // "x-request-origin-ip" header and is set even when that header is missing. Otherwise the
        // connection's ip is used.
        if (Boolean.valueOf(req.getHeader("x-isforward-request"))) {
            req.setRemoteIp(req.getHeader("x-request-origin-ip"));
        } else {
            req.setRemoteIp(remoteIp);
        }
        String resId = sid + "&" + reqSource;
        WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher());
        res.addHeader("x-wcp-response-status", reqid);
        res.addHeader("x-wcp-servlet-name", req.getURI());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        String rtcpSid = packetHeaders.get("x-rtcp-idb-sid");
        if (!CommonUtil.isEmpty(rtcpSid)) {
            res.addHeader("x-rtcp-idb-sid", rtcpSid);
        }
        String sourceIp = packetHeaders.get("x-req-source-ip");
        if (!CommonUtil.isEmpty(sourceIp)) {
            res.addHeader("x-req-source-ip", sourceIp);
        }
        String idbEventId = packetHeaders.get("x-idb-event-id");
        if (!CommonUtil.isEmpty(idbEventId)) {
            req.addHeader("x-idb-event-id", idbEventId);
            // As in the deprecated handler, an idb event id replaces "x-req-source-ip" with
            // "sourceIp:eventId".
            res.addHeader("x-req-source-ip", (sourceIp + ":" + idbEventId));
        }
        // Recorded before the servlet runs; sendResponsePacket removes it, or the finally block
        // below when the servlet did not complete successfully.
        requestIdMap.put(reqid, resId);
        String status = null;
        WCPServlet servlet = null;
        long currTime = System.currentTimeMillis();
        try {
            servlet = WCPServletMapper.getServlet(req.getURI());
            if (bundleValidator != null) {
                String bundleName = null;
                // A valid api name on the thread takes precedence. Otherwise the bundle name
                // derived from the thread's pool name is tried. If both fail, the unprefixed
                // servlet stays and a warning is logged. For api name "svc" and uri "x", the
                // servlet is looked up as "svc/x".
                if(!CommonUtil.isEmpty(WCPThreadLocal.getApiName()) && bundleValidator.isValidBundle(WCPThreadLocal.getApiName())){
                    servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName()+"/"+req.getURI());
                } else if(bundleValidator.isValidBundle(bundleName = WCPUtil.getBundleName(WCPThreadLocal.getPoolName()))) {
                    servlet = WCPServletMapper.getServlet(bundleName+"/"+req.getURI());
                } else {
                    logger.log(Level.WARNING, "SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1} poolName={2}", new Object[]{req.getURI(), WCPThreadLocal.getApiName(), WCPThreadLocal.getPoolName()});
                }
            }
            if (servlet != null) {
                WCPAccessLogger.log(req);
                if (wcpFilter != null) {
                    try {
                        if (!wcpFilter.doFilterForRequest(req, res)) {
                            WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
                            // Returning here still runs finally, where the null status removes the
                            // requestIdMap entry and records the hit with a null status.
                            return;
                        }
                    } catch (Exception e) {
                        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                        return;
                    }
                }
                // A servlet exception is logged, counted and answered with a 500.
                try {
                    if (servlet.doFilter(req, res)) {
                        servlet.wcpService(req, res);
                        status = "Success";
                    } else {
                        status = "IgnoredOnFilter";
                    }
                } catch (Exception e) {
                    status = "ServletException";
                    StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                    res.setResponseStr(status);
                    res.setResponseCode("500");
                    res.sendResponse();
                }
            } else {
                status = "ServletNotFound";
                // The 404 reply body is "ServletNotFound", and the miss is counted with both the
                // servlet name and the stream uri.
                wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI(), uri);
                res.setResponseStr(status);
                res.setResponseCode(404);
                res.sendResponse();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, ex);
        } finally {
            if (!"Success".equals(status)) { requestIdMap.remove(reqid); }
            // Api requests add a hit for the thread's prd and remote ip to the "wcpapi"
            // rebalancer, while srv requests only record stats.
            if (uri.equals("api")) {
                WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
                AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
            } else {
                WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
            }
            WCPThreadLocal.clearRequestInfo();
        }
    }

    
    /**
     * Lets the context's listener decide where forwarded data goes. The "frwdinfo" header is
     * deserialised and passed to the listener's handleForward. A null result means the data is
     * delivered locally through the string form of processDataPackets. Otherwise the data goes on
     * to the pool, and to the ip if one is given, both taken out of the returned map, as long as
     * the "route" header has fewer than 5 "|" parts. A null context or a missing listener throws.
     */
    public static void handleForward(String context, String source, int dataType, Hashtable headers, byte[] data) throws Exception {
        if(!initialized) {
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        // The "" + concatenation turns a missing header into the string "null" before it is
        // deserialised.
        Hashtable frwdinfo = (Hashtable) HttpDataWraper.getObject("" + headers.get("frwdinfo"));
        if (!WCPUtil.isNull(context) && listenerMap.get(context) != null) {
            long currTime = System.currentTimeMillis();
            frwdinfo = listenerMap.get(context).handleForward(source, frwdinfo);
            wcpStats.addWCPListenerStats("handle_forward",source,(System.currentTimeMillis() - currTime));
            if (frwdinfo == null) {
            	String newData = null;
            	try {
            		// A decoding failure is swallowed and leaves newData null.
            		newData = new String(data, "UTF-8");
            	} catch (Exception e) {}
                processDataPackets(context, source, dataType, newData);
                return;
            }
            // The hop count is the number of "|" parts in "route". "a|b|c" gives 3 and is
            // forwarded, while "a|b|c|d|e" gives 5, is refused and is counted as forward misuse. A
            // missing route header fails here with a NullPointerException, after the listener has
            // already run.
            int frwdcnt = ((String) headers.get("route")).split("\\|").length;
            if (frwdcnt < 5) {
                // poolName and ip are removed from the map, so only the remaining entries travel
                // as forward info. With no ip, the pool-only frwdData overload is used.
                String poolName = (String) frwdinfo.remove("poolName");
                String ip = (String) frwdinfo.remove("ip");
                if (poolName != null) {
                    try {
                        if(ip != null) {
                            WCPDispatcher.frwdData(poolName, ip, dataType, data, frwdinfo, headers);
                        }
                        else {
                            WCPDispatcher.frwdData(poolName, dataType, data, frwdinfo, headers);
                        }
                    }
                    catch (Exception e) {
                        logger.log(Level.SEVERE, "WCPERR--> [Exception - frwdData][" + poolName + "][" + ip + "][" + dataType + "][" + frwdinfo + "][" + headers + "]", e);
                    }
                }
                else {
                    logger.info("[WCPSessionManager][handleForward][poolName - null][" + poolName + "]");
                }
            }
            else {
                logger.info("[WCPSessionManager][handleForward][Forward count exceeds][" + frwdcnt + "][" + headers.get("route") + "]");
                WCPStats.addWCPForwardMisuse(DC.getServertype());
            }
        }
        else {
            throw new Exception("Context is null. source=" + source);
        }
    }

    /**
     * Sends on the smallest sid in the reqSource's sorted map within the uri's reqSourceMap. A
     * null uri or reqSource returns false. If there is no sid, or no connection for it, the method
     * throws, and an IOException on write returns false. A uri with no entry in newUriMap fails
     * with a NullPointerException.
     */
    protected static boolean writePacket(String uri, String reqSource, WCPPacket packet) throws Exception {
        if(uri == null || reqSource == null) { 
            logger.info("Invalid uri/reqSource. uri="+uri + " reqSouce="+reqSource); 
            return false; 
        }
        NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
        TreeMap<String, Long> map = serverSessionMap.reqSourceMap.get(reqSource);
        String sid = null;
        if(map != null) { synchronized (map) { sid = map.isEmpty() ? null : map.firstKey(); } }
        if(sid == null) {
            throw new Exception("No Valid Session Present, reqSourceMap is empty or null. uri=" + uri + " reqSouce=" + reqSource + " packetType=" + WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()));
        }
        if(sidConnMap.containsKey(sid)) {
            try {
                // For packet type 14, the reqid header is rewritten as "reqSource@sid@reqid", for
                // example "api|svc-p1-s1|h|pool1@s1@7". This is the same three-part form that
                // receiveCBResponse splits on "@".
                if(packet.getPacketType() == 14) {
                    String reqid = packet.getHeader("reqid");
                    reqid = reqSource + "@" + sid + "@" + reqid;
                    packet.addHeader("reqid", reqid);
                }
                sidConnMap.get(sid).writeData(packet);
                // Counts which sid was picked for this uri and reqSource.
                WCPStats.sendRandomSidCount(uri,reqSource,sid);
                return true;
            }
            catch (IOException e) {
                logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e);
                return false;
            }
        }
        StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.NO_VALID_SESSION_FOUND_ON_RESPONSE.getErrorCode(), 1L);
        WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_RESPONSE", "[sid : " + sid + "]");
        throw new Exception("No Valid Session Present - writePacket. uri="+uri+" reqSouce="+reqSource);
    }
    
    /**
     * Returns false before initialize, while sidConnMap is still null, and for a null or empty
     * sid.
     */
    public static boolean hasConnection(String sid) {
        if(sidConnMap == null || CommonUtil.isEmpty(sid)) { return false; }
        return sidConnMap.containsKey(sid);
    }
    
    /**
     * Unlike hasConnection, this method has no null check, so calling it before initialize throws
     * a NullPointerException.
     */
    public static WCPConnection getConnection(String sid) {
        return sidConnMap.get(sid);
    }
    
    /**
     * A null csid returns null without a lookup, since Hashtable throws on a null key.
     */
    public static String getServerSessionId(String csid) {
        if(csid != null) {
            return serverSidMap.get(csid);
        }
        return null;
    }
    
    /**
     * A null csid is ignored. A null ssid would make Hashtable.put throw.
     */
    public static void setServerSessionId(String csid, String ssid) {
        if(csid != null) {
            serverSidMap.put(csid, ssid);
        }
    }
    
    public static void setCVMismatch() {
        cvMismatchStatus.set(true);
    }
    
    /**
     * True once setCVMismatch has run on this thread and clearCVMismatch has not run since.
     */
    public static boolean getCVMismatch() {
        return cvMismatchStatus.get() != null;
    }
    
    public static void clearCVMismatch() {
        cvMismatchStatus.remove();
    }

    /**
     * Takes a snapshot of uri to source to the list of remote ips. The lists are new copies of the
     * key sets, so later registrations do not change them.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> getStatus() {
        NewWCPServerSessionMap serverSessionMap = null;
        ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>>();
        
        for (String uri : newUriMap.keySet()){
            status.put(uri, new ConcurrentHashMap<String, ArrayList<String>>());
            serverSessionMap = newUriMap.get(uri);
            for (String source : serverSessionMap.overAllMap.keySet()) {
                status.get(uri).put(source, new ArrayList<String>(serverSessionMap.overAllMap.get(source).keySet()));
            }
        }
        return status;
    }

    /**
     * Does the same walk as getStatus, but one level deeper, giving the number of sids per pool.
     * An ip whose pool "a" holds 2 sids and pool "b" holds 1 reports {a=2, b=1}.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> getDetailedStatus(){
        NewWCPServerSessionMap serverSessionMap = null;
        ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>>();
        
        for (String uri : newUriMap.keySet()){
            status.put(uri, new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>());
            serverSessionMap = newUriMap.get(uri);
            for (String source : serverSessionMap.overAllMap.keySet()){
                status.get(uri).put(source, new ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>());
                
                ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>> ipMap = serverSessionMap.overAllMap.get(source);

                for(String ip : ipMap.keySet()){
                    status.get(uri).get(source).put(ip, new ConcurrentHashMap<String, Integer>());
                    
                    ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> poolNameMap = serverSessionMap.overAllMap.get(source).get(ip);
                    
                    for(String poolName : poolNameMap.keySet()){
                        status.get(uri).get(source).get(ip).put(poolName, poolNameMap.get(poolName).size());
                    }
                }
            }
        } 
        return status;
    }
    
    /**
     * ListOrderedMap.get(int) returns the key at that position, so 0 gives the earliest-registered
     * ip among those still present. An out-of-range position returns null through the catch.
     */
    protected static String getRemoteip(int sessionOrder) {
        try {
            return remoteIPSessions.get(sessionOrder);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * True while at least one api session from the ip is registered.
     */
    protected static boolean isValidRemoteIp(String remoteIp) {
        return remoteIPSessions.containsKey(remoteIp);
    }
    
    /**
     * Upper-cases the prd to match the stored keys. A prd whose ips have all gone still returns
     * true, because its key is kept with an empty list.
     */
    protected static boolean isValidPrd(String prd) {
        return prdRemoteipMap.containsKey(prd.toUpperCase());
    
    }
    /**
     * Returns the prd stored for the ip's first session, which is upper-case, or null for an
     * unknown ip.
     */
    protected static String getPrd(String remoteIp){
        if(remoteIPSessions.containsKey(remoteIp)){
            return remoteIPSessions.get(remoteIp).getPrd();
        }
        return null;
    }

    protected static String getApiName(String remoteIp){
        if(remoteIPSessions.containsKey(remoteIp)){
            return remoteIPSessions.get(remoteIp).getApiName();
        }
        return null;
    }
    
    protected static String getPoolName(String remoteIp){
        if(remoteIPSessions.containsKey(remoteIp)){
            return remoteIPSessions.get(remoteIp).getPoolName();
        }
        return null;
    }
    
    /**
     * Returns 0 for an ip with no api sessions.
     */
    protected static int getSessionsCount(String remoteip){
      if(remoteIPSessions.containsKey(remoteip)){
        return remoteIPSessions.get(remoteip).getSessionsCount();
      }
      return 0;
    }
    
    protected static boolean isSessionAvailable(String remoteip){
      return remoteIPSessions.containsKey(remoteip);
    }
    
    /**
     * Builds a report per prd: a map from setup to ip to session count, plus "Total IPs for P",
     * "Total Sessions for P" and an "_order" entry listing those two names. The totals are
     * rewritten on each entry, so after the walk they hold the sums. For example, two ips of prd
     * P, one with 2 sessions in setup s1 and one with 1 session in s2, give totals of 2 ips and 3
     * sessions.
     */
    protected static LinkedHashMap<String,Map<String,Object>> getAPISessionCount() {
      LinkedHashMap<String, Map<String,Object>> sessionCountIpWise = new LinkedHashMap<>();
      Hashtable<String, AtomicInteger> prdIPCountMap = new Hashtable<>();
      Hashtable<String,Integer> prdSessionMap = new Hashtable<>();
      for(Map.Entry<String, APIRemoteIPSessionInfo> entry: remoteIPSessions.entrySet()){
          String prd = entry.getValue().getPrd();
          String setup = entry.getValue().getSetup();
          if(!sessionCountIpWise.containsKey(prd)) {
            Map<String, Object> setupWiseCount = new HashMap<>();
            sessionCountIpWise.put(prd,setupWiseCount );
          }
          if (!sessionCountIpWise.get(prd).containsKey(setup)) {
              sessionCountIpWise.get(prd).put(setup, new Hashtable<String,Integer>());
          }
          if(!prdIPCountMap.containsKey(prd)) {
            prdIPCountMap.put(prd,new AtomicInteger());
          }
          if(!prdSessionMap.containsKey(prd)) {
            prdSessionMap.put(prd,0);
          }
          prdSessionMap.put(prd,(prdSessionMap.get(prd)+entry.getValue().getSessionsCount()));
          prdIPCountMap.get(prd).incrementAndGet();
          ((Map<String, Integer>) sessionCountIpWise.get(prd).get(setup)).put(entry.getKey(), entry.getValue().getSessionsCount());
          sessionCountIpWise.get(prd).put("_order", "[\"Total IPs for "+prd+"\",\"Total Sessions for "+prd+"\"]" );
          sessionCountIpWise.get(prd).put("Total IPs for "+prd,prdIPCountMap.get(prd));
          sessionCountIpWise.get(prd).put("Total Sessions for "+prd,prdSessionMap.get(prd));
      }
      return sessionCountIpWise;
    }
    
    /**
     * Matches the prd exactly as stored, which is upper-case, so a lower-case argument finds
     * nothing. Adds a "totalsessions" entry with "Session Count" and "IP Count", and both are 0
     * when nothing matches.
     */
    protected static Hashtable<String,Hashtable<String,Integer>> getAPISessionCount(String prd) {
      Hashtable<String,Hashtable<String,Integer>> sessionCountIpWise = new Hashtable<String,Hashtable<String,Integer>>();
      int totalSessionsCount = 0; int ipCount = 0;
      for(Map.Entry<String, APIRemoteIPSessionInfo> entry: remoteIPSessions.entrySet()){
            String entryPrd = entry.getValue().getPrd();
            String setup = null;
            if(prd.equals(entryPrd)) {
              ipCount++;
              setup = entry.getValue().getSetup();
              totalSessionsCount += entry.getValue().getSessionsCount();
              if(!sessionCountIpWise.containsKey(setup)) {
                sessionCountIpWise.put(setup,new Hashtable<String,Integer>());
              }
              sessionCountIpWise.get(setup).put(entry.getKey(),entry.getValue().getSessionsCount());
            }
          }
          sessionCountIpWise.put("totalsessions", new Hashtable<String, Integer>());
          sessionCountIpWise.get("totalsessions").put("Session Count", totalSessionsCount);
          sessionCountIpWise.get("totalsessions").put("IP Count", ipCount);
      return sessionCountIpWise;
    }
    /**
     * Sends a callback request to an api session and returns the future that will receive its
     * response. The future is stored and the timeout tracker armed before the packet is written,
     * so a quick reply finds them. With neither ip nor pool, a random reqSource of the source is
     * used. With only a pool, the prd's first listed ip is used, and with both, they are used as
     * given. An ip without a pool throws. If writePacket returns false or throws, the tracker
     * entry and the map entry are removed and the future is cancelled.
     */
    protected static WCPFuture sendCBRequest(String apiName, String prd, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception {
        if(!WCPDispatcher.isInitialized()) {
            throw new Exception("WCP not Initialized-sendCBRequest");
        }
        if(wcpCBRequest == null) {
            throw new Exception("Invalid WCPCBRequest");
        }
        WCPFuture future = null;
        // Ids come from the shared counter, so the first request in the process gets "0".
        String reqId = Long.toString(wcpCBRequestId.getAndIncrement());
        StringBuilder sourceName = new StringBuilder();
        sourceName.append(apiName);
        sourceName.append("-");
        sourceName.append(prd);
        sourceName.append("-");
        // The source follows the registered api naming and defaults the setup, so ("svc", "p1",
        // null) gives "svc-p1-default".
        sourceName.append(CommonUtil.isEmpty(setup) ?"default" : setup);
        String source = sourceName.toString();
        try {
            Hashtable<String, String> header = new Hashtable<String, String>();
            header.put("reqid", reqId);
            future = new WCPFuture(wcpCBRequest, null, listener, source,wcpStats);
            if(ip != null) { wcpCBRequest.setDestinationIp(ip); }
            wcpCBRequest.setReqId(reqId);
            wcpCBRequest.setOriginTime(System.currentTimeMillis());
            boolean result = false;
            try { 
                wcpCBRequestMap.put(reqId, future);
                // The tracker key has the form "source@reqid@expiry", for example
                // "svc-p1-default@7@<expiry>". invalidateWCPCBRequest and isValidCBRequest split
                // this form on "@".
                WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), (source+"@"+reqId+"@"+wcpCBRequest.getExpiryTime()));
                // The packet is type 14, whose reqid header writePacket rewrites to include the
                // reqSource and sid.
                WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());
                String reqSource = null;
                if(ip == null && poolName == null) {
                    reqSource = getRandomReqSource(source);
                }
                else if(ip == null && poolName != null) {
                    // If the prd has no registered ip, getRemoteIp returns null and the reqSource
                    // contains "null", so writePacket finds no session and throws.
                    reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd.toUpperCase()), poolName);
                }
                else if(ip != null && poolName != null) {
                    reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
                }
                else {
                    throw new Exception("Invalid CBRequest params. prd="+source+" remoteIp="+ip+" poolName="+poolName+" servlet="+ wcpCBRequest.getURI());
                }
                result = writePacket("api", reqSource, packet); 
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e);
                throw e;
            }
            finally {
                // When writePacket returns false, the future is removed and cancelled and null is
                // returned. When it throws, the same cleanup runs, and the exception is logged and
                // rethrown.
                if(!result) { 
                    WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), (source+"@"+reqId+"@"+wcpCBRequest.getExpiryTime()));
                    future = wcpCBRequestMap.remove(reqId); 
                    if (future != null) {
                        future.cancel(true);
                        future = null;
                    }
                }
            }
            return future;
        }
        catch (Exception ex) {
            logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage());
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
            throw ex;
        }
    }
    
    /**
     * Older form that takes the source as "apiName-prd" and appends the setup, so "svc-p1" with no
     * setup becomes "svc-p1-default". For a pool-only request, the prd is the second "-" part of
     * the source, upper-cased. The reqSource is built inline in the same uri|source|ip|pool form.
     */
    @Deprecated
    protected static WCPFuture sendCBRequest(String source, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception {
        if(!WCPDispatcher.isInitialized()) {
            throw new Exception("WCP not Initialized-sendCBRequest");
        }
        if(wcpCBRequest == null) {
            throw new Exception("Invalid WCPCBRequest");
        }
        WCPFuture future = null;
        String reqId = Long.toString(wcpCBRequestId.getAndIncrement());
        if(CommonUtil.isEmpty(setup)) {
          setup = "default";
        }
        source = source + "-" + setup;
        try {
            Hashtable<String, String> header = new Hashtable<String, String>();
            header.put("reqid", reqId);
            future = new WCPFuture(wcpCBRequest, null, listener, source,wcpStats);
            if(ip != null) { wcpCBRequest.setDestinationIp(ip); }
            wcpCBRequest.setReqId(reqId);
            wcpCBRequest.setOriginTime(System.currentTimeMillis());
            boolean result = false;
            try { 
                wcpCBRequestMap.put(reqId, future);
                WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), (source+"@"+reqId+"@"+wcpCBRequest.getExpiryTime()));
                WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());
                String reqSource = null;
                if(ip == null && poolName == null) {
                    reqSource = getRandomReqSource(source);
                }
                else if(ip == null && poolName != null) {
                    reqSource = "api"+"|"+source+"|"+getRemoteIp(source.split("-")[1].toUpperCase())+"|"+poolName;
                }
                else if(ip != null && poolName != null) {
                    reqSource = "api"+"|"+source+"|"+ip+"|"+poolName;
                }
                else {
                    throw new Exception("Invalid CBRequest params. prd="+source+" remoteIp="+ip+" poolName="+poolName+" servlet="+ wcpCBRequest.getURI());
                }
                result = writePacket("api", reqSource, packet); 
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e);
                throw e;
            }
            finally {
                if(!result) { 
                    WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), (source+"@"+reqId+"@"+wcpCBRequest.getExpiryTime()));
                    future = wcpCBRequestMap.remove(reqId); 
                    if (future != null) {
                        future.cancel(true);
                        future = null;
                    }
                }
            }
            return future;
        }
        catch (Exception ex) {
            logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage());
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
            throw ex;
        }
    }
    
    /**
     * These overloads fill the setup, ip and pool with null where they are not given. They are
     * told apart only by parameter order and type, so the String after prd is the data in one
     * overload and the pool name in another.
     */
    public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType) throws Exception {
        return sendCBNotifyDataToAPI(apiName, prd, null, null, null, data, dataType);
    }
    
    public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType, String setup) throws Exception {
        return sendCBNotifyDataToAPI(apiName, prd, setup, null, null, data, dataType);
    }
    
    public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String poolName, String data, int dataType) throws Exception {
        return sendCBNotifyDataToAPI(apiName, prd, null, null, poolName, data, dataType);
    }
    
    public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String ip, String poolName, String data, int dataType) throws Exception {
        return sendCBNotifyDataToAPI(apiName, prd, null, ip, poolName, data, dataType);
    }
    
    /**
     * Sends a type 4 notify packet with no headers to one api session, chosen as in sendCBRequest:
     * an explicit ip and pool, a pool on the prd's first listed ip, or a random reqSource. An ip
     * without a pool throws. Returns writePacket's result, so false means a write IOException.
     * Other failures are rethrown after an error is recorded.
     */
    public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String setup, String ip, String poolName, String data, int dataType) throws Exception {
        if(!WCPDispatcher.isInitialized()) {
            throw new Exception("WCP not Initialized-sendCBRequest");
        }
        boolean result = false;
        try {
            String reqSource = null;
            WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 4, 0L, null, dataType, data);
            StringBuilder sourceName = new StringBuilder();
            sourceName.append(apiName);
            sourceName.append("-");
            sourceName.append(prd);
            sourceName.append("-");
            sourceName.append(CommonUtil.isEmpty(setup) ?"default" : setup);
            String source = sourceName.toString();
            try {
                if(ip != null && poolName != null) {
                    reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
                }
                else if(ip == null && poolName != null) {
                    reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd), poolName);
                }
                else if(ip == null && poolName == null) {
                    reqSource = getRandomReqSource(source);
                }
                else {
                    throw new Exception("Invalid sendCBNotifyData params. apiName="+ apiName + " prd="+ prd +" setup="+setup+ " remoteIp="+ip+" poolName="+poolName);
                }
            }
            catch(Exception e){
                logger.log(Level.SEVERE, "Error while constructing reqSource. apiName="+apiName+ " prd=" + prd+" setup="+setup+" ip="+ip+" poolName="+poolName, e);
                throw e;
            }
            result = writePacket("api", reqSource, packet);
            return result;
        }
        catch (Exception ex) {
            logger.info("Exception - WCPSessionManager sendCBNotifyData apiName=" + apiName + " prd=" + prd + " setup="+ setup +" ip=" + ip + " poolName=" + poolName + " errMsg=" + ex.getMessage());
            StatsDB.recordError(WCP_ENUM.getModuleCode(), WCP_ENUM.SEND_CB_NOTIFY_FAILED.getErrorCode(), 1L);
            throw ex;
        }
    }
    
    /**
     * For ("api", "svc", "p1", null, "h", "pool1") the result is "api|svc-p1-default|h|pool1", the
     * uri|source|ip|pool form that is looked up in reqSourceMap.
     */
    private static String getRequestSource(String wcpApiUri, String apiName, String prd, String setup, String remoteIp, String poolName) {
        StringBuilder reqSource = new StringBuilder();
        reqSource.append(wcpApiUri);
        reqSource.append("|");
        reqSource.append(apiName);
        reqSource.append("-");
        reqSource.append(prd);
        reqSource.append("-");
        reqSource.append(CommonUtil.isEmpty(setup) ?"default" : setup);
        reqSource.append("|");
        reqSource.append(remoteIp);
        reqSource.append("|");
        reqSource.append(poolName);
        return reqSource.toString();
    }
    
    /**
     * Looks the source up lower-cased, matching how registerStream stores it, and picks a uniform
     * random index. A list of one returns its only element without drawing. Because a reqSource is
     * listed once per session, a reqSource with more sessions is picked more often. An empty or
     * missing list throws.
     */
    private static String getRandomReqSource(String source) throws Exception {
       ArrayList<String> reqSourceList = prdReqSourceMap.get(source.toLowerCase()); 
       if(CommonUtil.isEmpty(reqSourceList)) {
          throw new Exception("No valid reqSource found. reqSourceList is empty. source=" + source);
       }
       int minValue = 0;
       int randomIndex = 0;
       int maxValue = reqSourceList.size();
         if(maxValue > 1) {
            randomIndex = minValue + random.nextInt( maxValue - minValue );
            }
        return reqSourceList.get(randomIndex);
    }

    /**
     * Returns the earliest registered remote ip still listed for the prd; the prd is upper-cased
     * to match the keys. Keys are never removed here, so a prd whose ips have all gone keeps an
     * empty list, and null is returned for it.
     */
    protected static String getRemoteIp(String prd) {
        prd = prd.toUpperCase();
        if (prdRemoteipMap.containsKey(prd) && !prdRemoteipMap.get(prd).isEmpty()) {
            return prdRemoteipMap.get(prd).get(0);
        }
        return null;
    }
    
    /**
     * Handles tracker ids of the form "source@reqid@expiry". An expired id removes its future,
     * completes it with a 408 "request_timeout" response and drops the id from the tracker. A live
     * id is passed back to TRACKER.touch with its expiry. A malformed id stops processing of the
     * rest of the list and the error is only logged; the result is true in every case.
     */
    public static boolean invalidateWCPCBRequest(ArrayList<Object> list) {
        try {
            Iterator<Object> itr = list.iterator();
            while (itr.hasNext()) {
                String id = (String)itr.next();
                String[] splt = id.split("@");
                long expTime = Long.parseLong(splt[2]);
                // With expiry 1000 and now 1500, the id counts as expired; with now 900, it is
                // touched again.
                if(System.currentTimeMillis() > expTime){
                    WCPFuture future = removeWCPFutureObj(splt[1]);
                    if(future != null) {
                        WCPResponse response = new WCPResponse(null, null);
                        response.setResponseCode("408");
                        response.setResponseStr("request_timeout");
                        future.setResponse(response);
                        logger.info("WCPCBRequest Canceled due to timeout. reqid="+splt[1]);
                    }
                    WCPCBReqTimeOutListener.TRACKER.remove(expTime, id);
                }
                else {
                    WCPCBReqTimeOutListener.TRACKER.touch(expTime, id);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "NSERR--> Error while invalidating WCPCBRequest. " + list, ex);
        }
        return true;
    }
    
    public static WCPFuture removeWCPFutureObj(String reqid) {
        //request done so release from memory
        return wcpCBRequestMap.remove(reqid);
    }

    public static WCPFuture getWCPFutureObj(String reqid) {
        return wcpCBRequestMap.get(reqid);
    }
    
    /**
     * A malformed id counts as expired.
     */
    public static boolean isWCPCBReqExpired(String id) {
        try {
            String[] splt = id.split("@");
            long expTime = Long.parseLong(splt[2]);
            if(System.currentTimeMillis() > expTime){
                return true;
            }
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while checking isWCPCBReqExpired", e);
            return true;
        }
        return false;
    }
    
    /**
     * Returns true only while the expiry has not passed and the future is still in the map. A
     * malformed id gives false.
     */
    public static boolean isValidCBRequest(String id) {
        try {
            String[] splt = id.split("@");
            long expTime = Long.parseLong(splt[2]);
            if(System.currentTimeMillis() > expTime){
                return false;
            }
            else if(wcpCBRequestMap.containsKey(splt[1])) {
                return true;
            }
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception in isValidRequest", e);
        }
        return false;
    }

    /**
     * Splits the id into reqSource, sid and reqid, and an id with fewer than three "@" parts
     * throws an index exception here. Only packets of type 15 are queued on the response handler,
     * and only while a future exists for the reqid. The future is not removed here.
     */
    public static void receiveCBResponse(String id,WCPPacket packet) {
        String[] data = id.split("@");
        String reqSource = data[0];
        String sid = data[1];
        String reqid = data[2];
        if (wcpCBRequestMap.get(reqid) != null) {
            try {
                if(packet != null && packet.getPacketType() == 15) {
                    cbResponseHandler.putData(reqSource,packet);
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "[Exception - processWCPCBRequestData][" + reqSource + "]" + "[" + ex.getMessage() + "]", ex);
            }
        }
        else {
            logger.info("[WCP][No WCPFutureObject WCPCBRequest][" + reqSource + "][" + sid + "][" + reqid + "]");
        }
    }
    
    public static boolean isInitialised() { return initialized; }
    
    public static long getCBResponseHandlerQueueSize(){
      return cbResponseHandler.getQueueSize();
    }

    /**
     * True once any api stream has registered, even after it unregisters, because uri entries are
     * not removed from newUriMap.
     */
    public static boolean hasAPIConnections() { 
        if(initialized) { return newUriMap.containsKey("api"); }
        return false;
    }
    
    /**
     * Overrides the flag without touching blockInfo. False stops the checks even while rules
     * remain. True with no rules makes doBlock log a missing uri and let traffic through.
     */
    public static void setBlockStatus(boolean blockStatus) {
        isBlocked = blockStatus;
    }
    
    /**
     * Sums the sids of every pool on every ip under the source "idbserver-main" of the "idb" uri;
     * one ip with pools holding 3 and 1 sids plus another ip with 2 gives 6. Returns 0 when that
     * source is absent, and -1 on an exception, such as when no "idb" uri exists.
     */
    public static int getIDBSessionCount() {
        int sessions = 0;
        try {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb"); 
            if(!serverSessionMap.overAllMap.containsKey("idbserver-main")){
                logger.log(Level.INFO,"HB--> getIDBSessionCount. No IDB Sessions found");
                return 0;
            }
            for (String domain : serverSessionMap.overAllMap.get("idbserver-main").keySet()){
                for(String poolName : serverSessionMap.overAllMap.get("idbserver-main").get(domain).keySet()) { 
                    sessions += serverSessionMap.overAllMap.get("idbserver-main").get(domain).get(poolName).size();
                }
            }
            return sessions;
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while getting getIDBSessionCount", e);
            return -1;
        }
    }
    
    /**
     * Returns the live ip map for "idbserver-main", not a copy, or null when that source is absent
     * or the "idb" uri is missing.
     */
    protected static ConcurrentHashMap<String,ConcurrentHashMap<String,ConcurrentHashMap<String,Long>>> getIDBSessionsMap() {
        try {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb"); 
            if(!serverSessionMap.overAllMap.containsKey("idbserver-main")){
                logger.log(Level.INFO,"HB--> getIDBSessionsMap. No IDB Sessions found");
                return null;
            }
            return serverSessionMap.overAllMap.get("idbserver-main");
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while getting getIDBSessionsMap", e);
            return null;
        }
    }

    /**
     * Follows the same rule as the session listener: the first non-null validator stays, and later
     * ones are refused.
     */
    public static boolean registerBundleValidator(WCPBundleValidator bundlevalidator) {
         if(bundlevalidator == null){
          logger.info("WCPERR--> bundleValidator is null");
          return false;
      }
       if(bundleValidator == null) {
           bundleValidator = bundlevalidator;
           logger.info("HB--> bundleValidator registered successfully");
           return true;
       }
       else {
           logger.info("WCPERR--> registering bundleValidator failed, Already Registered.");
           return false;
       } 
    }

    /**
     * Returns null until initialize creates the stats object.
     */
    public static WCPStats getWCPStats() {
        return wcpStats;
    }
}
