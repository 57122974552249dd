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
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.WCPFilterResponse;
import com.zoho.wms.wcp.common.WCPRequestInfo;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point for incoming WCP request packets. All state is static and shared by every calling
 * thread; requestIdMap and wcpFilter are Hashtable/static fields read without further locking.
 */
public class WCPSessionManager {

    private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
    private static boolean initialized = false;
    private static Hashtable<String, String> requestIdMap = null; //Maps request ids to the response ids of their sources
    private static WCPFilter wcpFilter = null; //external wcp-filter if any
    private static WCPBundleValidator bundleValidator = null;
    private static boolean isBlocked = false;
    private static WCPStats wcpStats = null;

    /**
     * Order of steps: block check, thread-local setup, init check, expiry/api/prd drops, rkey
     * filter (drop or forward), body decode, request/response build, servlet dispatch, hit stats.
     * Every return after the setup passes through the outer finally, which clears the
     * thread-locals.
     */
    public static void handleWCPRequest(String wcpuri, String reqSource, String remoteServerType, String remoteIp,
            Hashtable<String, String> packetHeaders, String sid, byte[] byteArrayReq) {

        // Runs before any thread-local is set, so returning here leaves nothing to clean up.
        // doBlock is only consulted while isBlocked is true.
        if (isBlocked && doBlock("request")) {
            return;
        }
        
        // reqid is later used as a Hashtable key, and Hashtable rejects null keys, so packets are
        // expected to carry it.
        String reqid = packetHeaders.get("reqid");
        try {
            // Set inside the try so the finally below clears it on every exit path, including the
            // early returns.
            WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
            
            WCPAccessLogger.setReqIdInLogClientThreadLocal(reqid);
            long reqDataSize = byteArrayReq.length;
            String prd = packetHeaders.get("x-request-prd");
            if(!CommonUtil.isEmpty(prd)) { 
				WCPThreadLocal.setRequestPrd(prd);
			}
			else {
				WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
			}
            // Placed after the thread-local setup, so this early return is still covered by the
            // cleanup in the outer finally.
            if (!initialized) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
                return;
            }
            // Removing request that exceeded time out
			if (packetHeaders.containsKey("uri")) {
                String uri = packetHeaders.get("uri");
				try {
					// Expiry is checked only when the packet carries an expiry time and the target
					// uri opts into dropping expired requests.
					if (packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(uri)) {
						// A missing or unparseable expiry defaults to the current time, so the
						// strict ">" check below normally keeps the request.
						long expTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
						// A missing origin time defaults to now minus the configured timeout, so
						// the reported processTime is about the timeout. For example, a 30000 ms
						// timeout reports about 30000.
						long originTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"), (System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis()));
						if (System.currentTimeMillis() > expTime) {
							WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "req-expired", reqid, originTime, expTime, (System.currentTimeMillis() - originTime));
							logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), uri, expTime, originTime, (System.currentTimeMillis() - originTime)});
							return;
						}
					}
					if (WCPConfManager.isApiServletSecurityEnabled() && wcpuri.equals("api") && !WCPServletMapper.isApiServlet(uri)) { //Not allowed servlet for api 
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "not-api-servlet", reqid, 0L, 0L, 0L);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), uri, WCPThreadLocal.getPRD()});
						return;
					}
					if (wcpuri.equals("api") && !WCPServletMapper.isAllowedPrd(uri, WCPThreadLocal.getPRD())) {
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "prd-not-allowed", reqid, 0L, 0L, 0L);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), uri, WCPThreadLocal.getPRD()});
						return;
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while dropping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + wcpuri, e);
				}
                // Module and submodule are only set when the packet names a uri. The hit stats in
                // the inner finally read them.
                WCPThreadLocal.setModule(WCPServletMapper.getModule(uri));
                WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(uri));
            }

            //Calling filter
            if (wcpFilter != null && !CommonUtil.isEmpty(packetHeaders)) {
                try {
                    if (packetHeaders.containsKey("rkey")) {
                        WCPThreadLocal.setRKey(packetHeaders.get("rkey"));
                        // A missing redirection count is treated as 0.
                        WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest(packetHeaders.get("uri"), packetHeaders.get("rkey"), WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0), packetHeaders.get("rpath"));
                        if (wcpFilterResponse != null) {
                            if (wcpFilterResponse.isDroppedRequest()) {
                                WCPStats.wcpFilterFailed("request", "New Filter", wcpuri, remoteIp);
                                logger.fine("SH --> Dropping request as per the new filter");
                                return;
                            } else if (wcpFilterResponse.doRedirect()) {
                                if (wcpFilterResponse.getPoolName() != null) {
                                    if (packetHeaders.containsKey("rpath")) {
                                        // rpath accumulates the servers the request has passed
                                        // through, comma-separated. For example, "A" becomes "A,B"
                                        // on server B.
                                        packetHeaders.put("rpath", (String) packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                    } else {
                                        packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                    }

                                    // The count is bumped before the packet is built, so the
                                    // forwarded copy carries it. For example, a missing count
                                    // becomes "1".
                                    packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0)+ 1));
                                    // Response id is "<sid>&<reqSource>". For example, sid "s1"
                                    // and source "r2" give "s1&r2".
                                    String resId = sid + "&" + reqSource;
                                    WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher());
                                    res.setHeaders(packetHeaders);
                                    res.addHeader("x-wcp-response-status", reqid);
                                    res.addHeader("x-wcp-servlet-name", packetHeaders.get("uri"));
                                    res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                    WCPAccessLogger.logFRWDRequest(wcpuri, res.getResponseHeaders(), wcpFilterResponse.getIp(), reqDataSize);
                                    WCPPacket packet =  WCPPacketizer.getPacketFromData(-1L, 7, 0L, packetHeaders, -1, byteArrayReq);
                                    WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                                    logger.fine("SH --> Redirecting as per the new filter");
                                }
                                // Any redirect decision ends local handling, even when no pool
                                // name was given and nothing was forwarded.
                                return;
                            } else {
                                // Only reached when the filter neither dropped nor redirected the
                                // request.
                                WCPThreadLocal.rKeyFilterPassed();
                            }
                        }
                    }
                } catch (Exception e) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                    return;
                }
            }
            //Filtering Finished

            //Get Request Object from byte array
            String reqStr = null;
            try {
                // The catch covers the checked UnsupportedEncodingException that this String
                // constructor declares.
                reqStr = new String(byteArrayReq, "UTF-8");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WCPERR--> Error while converting byte array to String. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                return;
            }
            Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(reqStr);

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
            req.addHeader("wcpuri", wcpuri);
            req.setRemoteIp(remoteIp);

            // Boolean.valueOf(null) is false, so a missing header counts as not forwarded. A
            // forwarded request prefers the origin ip from the packet header and falls back to the
            // one in the decoded body; a direct request's origin is its immediate peer.
            if (Boolean.valueOf(req.getHeader("x-isforward-request"))) {
                if(packetHeaders.containsKey("x-request-origin-ip")) {
					req.setOriginIp(packetHeaders.get("x-request-origin-ip"));
					req.addHeader("x-request-origin-ip", packetHeaders.get("x-request-origin-ip"));
				}
				else {
					req.setOriginIp(req.getHeader("x-request-origin-ip"));
				}
            } else {
                req.setOriginIp(remoteIp);
            }

            String resId = sid + "&" + reqSource;
            WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher());
            res.addHeader("x-wcp-response-status", reqid);
            res.addHeader("x-wcp-servlet-name", req.getURI());
            res.addHeader("x-wcp-req-remote-ip", remoteIp);
            res.addHeader("wcpuri", wcpuri);
            res.addHeader("x-wcp-req-in-time", "" + System.currentTimeMillis());
            res.addHeader("x-request-origin-ip", req.getOriginIp());
            if(!CommonUtil.isEmpty(req.getHeader("x-wcp-reqid"))) {
                 res.addHeader("x-wcp-reqid", req.getHeader("x-wcp-reqid"));
            }

            if (!CommonUtil.isEmpty(packetHeaders.get("x-wcp-req-origin-time"))) {
                res.addHeader("x-wcp-req-origin-time", packetHeaders.get("x-wcp-req-origin-time"));
                req.addHeader("x-wcp-req-origin-time", packetHeaders.get("x-wcp-req-origin-time"));
            }
            if(packetHeaders.containsKey("x-bq-intime")) {
                req.addHeader("x-bq-intime", packetHeaders.get("x-bq-intime"));
            }
            
            String rtcpSid = packetHeaders.get("x-rtcp-idb-sid");
            if(!CommonUtil.isEmpty(rtcpSid)) {
                res.addHeader("x-rtcp-idb-sid", rtcpSid);
            }
            String sourceIp = packetHeaders.get("x-req-source-ip");
            if(!CommonUtil.isEmpty(sourceIp)) {
                res.addHeader("x-req-source-ip", sourceIp);
            }

            String idbEventId = packetHeaders.get("x-idb-event-id");
            if (!CommonUtil.isEmpty(idbEventId)) {
                req.addHeader("x-idb-event-id", idbEventId);
                // This replaces the x-req-source-ip header added above with
                // "<sourceIp>:<eventId>". For example, "h" and "42" give "h:42".
                res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
            }

            req.addHeader("x-wcp-req-data-size", "" + reqDataSize);

            // The entry is recorded before dispatch and is not removed in this method.
            requestIdMap.put(reqid, resId);

            //Now Logging The request and process the request

            String status = null;
            WCPServlet servlet = null;
            // Timing starts before servlet lookup and filtering, so the reported hit time includes
            // both.
            long timeWithDostFilter = System.currentTimeMillis();
            try {
                servlet = WCPServletMapper.getServlet(req.getURI());
                if (bundleValidator != null) {
                    String bundleName = null;
                    // A valid api-name bundle takes precedence over the pool bundle. If neither is
                    // valid, the plain servlet from the line above is kept.
                    if (!CommonUtil.isEmpty(WCPThreadLocal.getApiName()) && bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
                        servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
                    } else if (bundleValidator.isValidBundle(bundleName = WCPUtil.getBundleName(WCPThreadLocal.getPoolName()))) {
                        servlet = WCPServletMapper.getServlet(bundleName + "/" + req.getURI());
                    } else {
                        logger.log(Level.WARNING, "SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1} poolName={2}", new Object[]{req.getURI(), WCPThreadLocal.getApiName(), WCPThreadLocal.getPoolName()});
                    }
                }
                WCPAccessLogger.log(req);

                if (servlet != null) {
                    //Calling External Filter
                    if (wcpFilter != null) {
                        try {
                            if (!wcpFilter.doFilterForRequest(req, res)) {
                                WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
                                // The finally below still records a hit for this return, with
                                // status still null.
                                return;
                            }
                        } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                            return;
                        }
                    }
                    //Filter Completed
                    try {
                        // When doFilter returns false, the servlet is not serviced and no response
                        // is sent from here.
                        if (servlet.doFilter(req, res)) {
                            servlet.wcpService(req, res);
                            status = "Success";
                        } else {
                            status = "IgnoredOnFilter";
                        }
                    } catch (Exception e) {
                        status = "ServletException";
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                    }
                } else {
                    // This is the only branch that sends a response directly from this method.
                    status = "ServletNotFound";
                    wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI(), wcpuri);
                    res.setResponseStr(status);
                    res.setResponseCode(404);
                    res.sendResponse();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, ex);
            } finally {
                // Runs for every exit past servlet lookup, including the filter returns. Api hits
                // also feed the auto rebalancer.
                if (wcpuri.equals("api")) {
                    WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, System.currentTimeMillis() - timeWithDostFilter);
					AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
                } else {
                    WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, System.currentTimeMillis() - timeWithDostFilter);
                }
            }
        } finally {
            // Clears the per-request thread-locals so a pooled thread does not carry them into its
            // next request.
            WCPThreadLocal.clearRequestInfo();
            WCPAccessLogger.removeReqIdFromLogClientThreadLocal();
        }
    }

    
}
