package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.servlet.WCPSrvResponseDispatcher;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.WCPFilterResponse;
import com.zoho.wms.wcp.common.WCPRequestInfo;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry point for incoming WCP traffic. Requests are dispatched to mapped servlets, and
 * forwarded data goes to the listener registered for its context. All state is static and shared
 * by every calling thread.
 */
public class WCPSessionManager {

    private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());

    private static boolean initialized = false;
    private static Hashtable<String, WCPListener> listenerMap = new Hashtable<>();

    private static Hashtable<String, String> requestIdMap = null;

    private static WCPFilter wcpFilter = null;

    private static WCPBundleValidator bundleValidator = null;

    private static boolean isBlocked = false;

    private static WCPStats wcpStats = null;

    public static void handleWCPRequest(String uri, String reqSource, String remoteServerType, String remoteIp, WMap packetHeaders, String sid, WByteBuffer byteBuffer) {
        // When both flags hold, the request returns before any thread-local setup, stats or
        // response.
        if (isBlocked && doBlock("request")) {
            return;
        }
        String reqid = (String) packetHeaders.get("reqid");
        // A fresh request info is set on every call. The early returns below skip the
        // clearRequestInfo in the finally block, so the next call on this thread replaces what
        // they left behind.
        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

        // Captured before the buffer is wrapped and released further down. It is reported to the
        // servlet as x-wcp-req-data-size.
        long dataSize = byteBuffer.readableBytes();

        // The x-request-prd header wins; without it the PRD already held by this thread is kept.
        String prd = (String) packetHeaders.get("x-request-prd");
        if (!CommonUtil.isEmpty(prd)) {
            WCPThreadLocal.setRequestPrd(prd);
        } else {
            WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
        }
        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        if (packetHeaders.containsKey("uri")) {
            String servletName = (String) packetHeaders.get("uri");
            try {

                // Expiry applies only when the sender set an expiry time and the servlet opts in
                // to dropping expired requests. A missing origin time defaults to now minus the
                // configured timeout, so with a 30000 ms timeout the logged processTime is about
                // 30000.
                if (packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(servletName)) {
                    long expTime = WCPUtil.parseLong((String) packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
                    long originTime = WCPUtil.parseLong((String) packetHeaders.get("x-wcp-req-origin-time"), System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis());
                    if (System.currentTimeMillis() > expTime) {
                        WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "req-expired", reqid, originTime, expTime, (System.currentTimeMillis() - originTime));
                        logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), servletName, expTime, originTime, (System.currentTimeMillis() - originTime)});
                        return;
                    }
                }

                // This API-servlet gate depends on the security flag. The PRD gate below applies
                // to every "api" request regardless of that flag.
                if (WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(servletName)) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "not-api-servlet", reqid, 0, 0, 0);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{(String) packetHeaders.get("rkey"), servletName, WCPThreadLocal.getPRD()});
                    return;
                }

                if(uri.equals("api") && !WCPServletMapper.isAllowedPrd(servletName, WCPThreadLocal.getPRD())) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "prd-not-allowed", reqid, 0, 0, 0);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{(String) packetHeaders.get("rkey"), servletName, WCPThreadLocal.getPRD()});
                    return;
                }
            } catch (Exception e) {
                // A failure in these checks is only logged. The request is not dropped, and module
                // and submodule are still set.
                logger.log(Level.WARNING, "Exception while dropping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
            }
            WCPThreadLocal.setModule(WCPServletMapper.getModule(servletName));
            WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(servletName));
        }

        if (wcpFilter != null && packetHeaders != null) {
            try {
                if (packetHeaders.containsKey("rkey")) {
                    WCPThreadLocal.setRKey((String) packetHeaders.get("rkey"));
                    // The rkey filter runs only when an rkey header is present. A missing or
                    // unparsable redirection count counts as 0.
                    WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest((String) packetHeaders.get("uri"), (String) packetHeaders.get("rkey"), WMSUtil.getInteger((String) packetHeaders.get("x-redirection-count"), 0), (String) packetHeaders.get("rpath"));
                    if (wcpFilterResponse != null) {
                        if (wcpFilterResponse.isDroppedRequest()) {
                            WCPStats.wcpFilterFailed("request", "New Filter", uri, remoteIp);
                            logger.fine("SH --> Dropping request as per the new filter");
                            return;
                        }

                        // A redirect always ends handling here. Without a pool name nothing is
                        // forwarded and no response is sent.
                        if (wcpFilterResponse.doRedirect()) {
                            if (wcpFilterResponse.getPoolName() != null) {
                                if (packetHeaders.containsKey("rpath")) {
                                    // rpath collects one comma-separated server IP per hop, and
                                    // the count goes up by one. For example, rpath "A" with count
                                    // "1" becomes "A,B" with count "2" on server B.
                                    packetHeaders.put("rpath", packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                } else {
                                    packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                }
                                packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger((String) packetHeaders.get("x-redirection-count"), 0) + 1));
                                WCPResponseV2 res = new WCPResponseV2(reqid, sid + "&" + reqSource, new WCPSrvResponseDispatcher());
                                res.setHeaders(packetHeaders.retain());
                                res.addHeader("x-wcp-response-status", reqid);
                                res.addHeader("x-wcp-servlet-name", (String) packetHeaders.get("uri"));
                                res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                // The forwarded packet carries its own clone of the payload in the
                                // WCP pool.
                                WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, 7, new WMap(packetHeaders.getByteBuff()), -1, WDSUtil.clone(MemPoolAllocator.getWCPPool(), byteBuffer));
                                WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                                logger.fine("SH --> Redirecting as per the new filter");
                            }
                            return;
                        } else {
                            WCPThreadLocal.rKeyFilterPassed();
                        }
                    }
                }
            } catch (Exception e) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                return;
            }
        }

        WCPRequestV2 req = new WCPRequestV2(byteBuffer);

        // From here on the request is read only through req, never through byteBuffer.
        byteBuffer.release();

        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-isforward-request"))) {
            req.addHeader("x-isforward-request", (String) packetHeaders.get("x-isforward-request"));
        }

        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-wcp-reqid"))) {
            req.addHeader("x-wcp-reqid", (String) packetHeaders.get("x-wcp-reqid"));
        }
        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-request-path"))) {
            req.addHeader("x-request-path", (String) packetHeaders.get("x-request-path"));
        }

        // This flag is read from the request built from the payload, not from the packet headers.
        if (!CommonUtil.isEmpty((String) req.getHeader("x-broadcast-request"))) {
            WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean((String)req.getHeader("x-broadcast-request")));
        }

        req.addHeader("wcpuri", uri);
        req.setRemoteIp(new WString(remoteIp));
        // For forwarded requests the origin IP in the packet header takes precedence and is copied
        // onto the request. Otherwise the value the request already carries is used. Direct
        // requests use the peer IP.
        if (Boolean.valueOf((String) req.getHeader("x-isforward-request"))) {
            if (packetHeaders.containsKey("x-request-origin-ip")) {
                req.setOriginIp(new WString((String) packetHeaders.get("x-request-origin-ip")));
                req.addHeader("x-request-origin-ip", (String) packetHeaders.get("x-request-origin-ip"));
            } else {
                req.setOriginIp(new WString((String) req.getHeader("x-request-origin-ip")));
            }
        } else {
            req.setOriginIp(new WString(remoteIp));
        }
        // Routes the response back to the sender in "sid&reqSource" form, the same form the
        // redirect path builds.
        String resId = sid + "&" + reqSource;
        WCPResponseV2 res = new WCPResponseV2(reqid, resId, new WCPSrvResponseDispatcher());
        res.addHeader("x-wcp-response-status", reqid);
        res.addHeader("x-wcp-servlet-name", req.getURI().toString());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        res.addHeader("x-wcp-servlet-name", req.getURI().getString());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        res.addHeader("wcpuri", uri);
        res.addHeader("x-wcp-req-in-time", "" + System.currentTimeMillis());
        res.addHeader("x-request-origin-ip", req.getOriginIp().getString());
        if (!CommonUtil.isEmpty((String) req.getHeader("x-wcp-reqid"))) {
            res.addHeader("x-wcp-reqid", (String) req.getHeader("x-wcp-reqid"));
        }

        if (!com.adventnet.wms.common.CommonUtil.isEmpty((String) packetHeaders.get("x-wcp-req-origin-time"))) {
            res.addHeader("x-wcp-req-origin-time", (String) packetHeaders.get("x-wcp-req-origin-time"));
            req.addHeader("x-wcp-req-origin-time", (String) packetHeaders.get("x-wcp-req-origin-time"));
        }

        if (packetHeaders.containsKey("x-bq-intime")) {
            req.addHeader("x-bq-intime", (String) packetHeaders.get("x-bq-intime"));
        }

        String rtcpSid = (String) packetHeaders.get("x-rtcp-idb-sid");
        if (!CommonUtil.isEmpty(rtcpSid)) {
            res.addHeader("x-rtcp-idb-sid", rtcpSid);
        }

        String sourceIp = (String) packetHeaders.get("x-req-source-ip");
        if (!CommonUtil.isEmpty(sourceIp)) {
            res.addHeader("x-req-source-ip", sourceIp);
        }

        String idbEventId = (String) packetHeaders.get("x-idb-event-id");
        if (!CommonUtil.isEmpty(idbEventId)) {
            req.addHeader("x-idb-event-id", idbEventId);
            // This replaces the x-req-source-ip set just above with "source:event", for example
            // "S" and "E" give "S:E". If no source IP was sent, the first part is the text "null".
            res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
        }

        req.addHeader("x-wcp-req-data-size", "" + dataSize);

        // Maps the request id to the response route for this request.
        requestIdMap.put(reqid, resId);
        WString status = null;
        WCPServlet servlet = null;
        long currTime = System.currentTimeMillis();

        try {
            // The plain URI mapping is the fallback. With a bundle validator, the API-name bundle
            // is tried first, then the pool's bundle. If neither is valid, a warning is logged and
            // the plain mapping is kept.
            servlet = WCPServletMapper.getServlet(req.getURI().getString());

            if (bundleValidator != null) {
                String bundleName = null;
                if (!com.adventnet.wms.common.CommonUtil.isEmpty(WCPThreadLocal.getApiName()) && bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
                    servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
                } else if (bundleValidator.isValidBundle(bundleName = WCPUtil.getBundleName(WCPThreadLocal.getPoolName()))) {
                    servlet = WCPServletMapper.getServlet(bundleName + "/" + req.getURI());
                } else {
                    logger.log(Level.WARNING, "SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1} poolName={2}", new Object[]{req.getURI(), WCPThreadLocal.getApiName(), WCPThreadLocal.getPoolName()});
                }
            }

            if (servlet != null) {
                WCPAccessLogger.log(req);

                if (wcpFilter != null) {
                    try {
                        // Returning from inside try still runs the finally block, so pool return
                        // and hit stats happen with the filter status.
                        if (!wcpFilter.doFilterForRequest(req, res)) {
                            status = new WString("FilterFailed");
                            WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI().getString(), sourceIp);
                            return;
                        }
                    } catch (Exception e) {
                        status = new WString("FilterException");
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                        return;
                    }
                }

                try {
                    // When the servlet's own filter rejects the request it is not serviced and no
                    // response is sent here.
                    if (servlet.doFilter(req, res)) {
                        servlet.wcpService(req, res);
                        status = new WString("Success");
                    } else {
                        status = new WString("IgnoredOnFilter");
                    }
                } catch (Exception e) {
                    status = new WString("ServletException");
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                }
            } else {
                // Only this branch sends a response from here, with a 404 code and the status text
                // as body.
                status = new WString("ServletNotFound");
                logger.info("SBDEBUG-->HandleWCP_REQ ServletNOT Found=" + req.getURI().getString());
                wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI().getString(), uri);
                res.setResponseStr(status);
                res.setResponseCode(404);
                res.sendResponse();
            }
        } catch (Exception ex) {
            status = new WString("Exception");
            logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, ex);
        } finally {
            req.returnToPool();
            res.returnToPool();
            // "api" requests feed API hit stats and the rebalancer, and every other URI feeds
            // server hit stats.
            if (uri.equals("api")) {
                WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI().getString(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status.getString(), System.currentTimeMillis() - currTime);
                AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
            } else {
                WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI().getString(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status.getString(), System.currentTimeMillis() - currTime);
            }
            WCPThreadLocal.clearRequestInfo();
        }

    }

    /**
     * The listener for the context decides the route. A null result means the data is processed
     * locally; otherwise it is forwarded to the returned pool and optional IP.
     */
    public static void handleForward(String context, String source, int dataType, Hashtable headers, byte[] data) throws Exception {
        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        Hashtable frwdinfo = (Hashtable) HttpDataWraper.getObject("" + headers.get("frwdinfo"));

        // An unknown or null context is an error for the caller, not a silent drop.
        if (WCPUtil.isNull(context) || (listenerMap.get(context) == null)) {
            throw new Exception("Context is null. source=" + source);
        }
        long currTime = System.currentTimeMillis();

        frwdinfo = listenerMap.get(context).handleForward(source, frwdinfo);
        wcpStats.addWCPListenerStats("handle_forward", source, context, (System.currentTimeMillis() - currTime));

        if (frwdinfo == null) {
            String newData = null;
            try {
                // A decoding failure is ignored, and processing goes on with null data.
                newData = new String(data, "UTF-8");
            } catch (Exception e) {
            }
            processDataPackets(context, source, dataType, newData);
        } else {
            // The route header holds one "|"-separated entry per hop already taken
            int frwdcnt = ((String) headers.get("route")).split("\\|").length;
            // The route header must be present on this path. Fewer than 5 recorded hops are
            // forwarded further, so "a|b|c|d" (4) forwards, while a fifth entry stops here and is
            // counted as forward misuse.
            if (frwdcnt < 5) {
                // The pool name and IP are removed so they are not sent on with the rest of the
                // forward info. Without an IP, the dispatcher is given only the pool name.
                String poolName = (String) frwdinfo.remove("poolName");
                String ip = (String) frwdinfo.remove("ip");
                if (poolName != null) {
                    try {
                        if (ip != null) {
                            WCPDispatcher.frwdData(poolName, ip, dataType, data, frwdinfo, headers);
                        } else {
                            WCPDispatcher.frwdData(poolName, dataType, data, frwdinfo, headers);
                        }
                    } catch (Exception e) {
                        // Forwarding failures are logged and not rethrown to the caller.
                        logger.log(Level.SEVERE, "WCPERR--> [Exception - frwdData][" + poolName + "][" + ip + "][" + dataType + "][" + frwdinfo + "][" + headers + "]", e);
                    }
                } else {
                    logger.info("[WCPSessionManager][handleForward][poolName - null][" + poolName + "]");
                }
            } else {
                logger.info("[WCPSessionManager][handleForward][Forward count exceeds][" + frwdcnt + "][" + headers.get("route") + "]");
                WCPStats.addWCPForwardMisuse(DC.getServertype());
            }

        }
    }

}
