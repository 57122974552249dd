package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.servlet.WCPSrvResponseDispatcher;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.dc.DC;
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

public class WCPSessionManager  {

	private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());

	private static Hashtable<String,String> requestIdMap = null;
	private static boolean initialized = false;
	private static WCPFilter wcpFilter     = null;
	private static WCPBundleValidator bundleValidator = null;
	private static WCPStats wcpStats = null;	

	/**
	 *  This is called when a request is received from a remote client/server.
	 *  The request data is unwrapped and the corresponding servlet is invoked.
	 */
	@Deprecated
	public static void handleWCPRequest (String remoteServerType, String remoteIp, Hashtable<String, String> packetHeaders,
			String sid, byte[] byteArray, String uri) {
		String reqid = packetHeaders.get("reqid");
		if(! initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return;
		}
		WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
		String prd = packetHeaders.get("x-request-prd");
		if(!CommonUtil.isEmpty(prd)) {
			WCPThreadLocal.setRequestPrd(prd);
		}
		else {
			WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
		}
		if(packetHeaders.containsKey("uri")) {
			try {
				if(packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(packetHeaders.get("uri"))) {
					long expTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
					long originTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"), System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis());
					if (System.currentTimeMillis() > expTime) {
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "req-expired", reqid, originTime, expTime, System.currentTimeMillis() - originTime);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"), expTime, originTime, (System.currentTimeMillis() - originTime)});
						return;
					}
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "Exception while droping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
			}
			try {
				if(WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(packetHeaders.get("uri"))) {
					WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "not-api-servlet", reqid, 0, 0, 0);
					logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
					return;
				}

				if(uri.equals("api") && !WCPServletMapper.isAllowedPrd(packetHeaders.get("uri"), WCPThreadLocal.getPRD())) {
					WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "prd-not-allowed", reqid, 0, 0, 0);
					logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"),WCPThreadLocal.getPRD()});
					return;
				}

			}
			catch(Exception e) {
				logger.log(Level.WARNING, "WCPERR--> Request has been dropped due to exception while checking servlet access. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
				WCPThreadLocal.clearRequestInfo();
				return;
			}
			WCPThreadLocal.setModule( WCPServletMapper.getModule(packetHeaders.get("uri")) );
			WCPThreadLocal.setSubModule( WCPServletMapper.getSubModule(packetHeaders.get("uri")) );
		}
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
						if(wcpFilterResponse.doRedirect()) {
							if(wcpFilterResponse.getPoolName() != null) {
								if(packetHeaders.containsKey("rpath")) {
									packetHeaders.put("rpath",packetHeaders.get("rpath")+","+WCPConfManager.getServerIp());
								}
								else {
									packetHeaders.put("rpath",WCPConfManager.getServerIp());
								}
								packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0) + 1));
								WCPResponse res = new WCPResponse(reqid,sid + "&" + remoteServerType,new WCPSrvResponseDispatcher());
								res.setHeaders(packetHeaders);
								res.addHeader("x-wcp-response-status",reqid);
								res.addHeader("x-wcp-servlet-name",packetHeaders.get("uri"));
								res.addHeader("x-wcp-req-remote-ip", remoteIp);	
								WCPPacket packet = WCPPacketizer.getPacketFromData(-1L,7,0L,packetHeaders,-1,byteArray);
								WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
							}
							return;
						}
						WCPThreadLocal.rKeyFilterPassed();
					}
				}
			}
			catch(Exception e) {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(),1L);
				logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
				return;
			}
		}
		String data = null;
		try {
			data = new String(byteArray,"UTF-8");
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,"WCPERR--> Error while converting byte array to String. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri,e);
			return;
		}
		Hashtable<String, String> ht = (Hashtable<String, String>)HttpDataWraper.getObject(data);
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
		if(!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))) {
			WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
		}
		req.addHeader("wcpuri",uri);
		if(Boolean.valueOf(req.getHeader("x-isforward-request"))) {
			if(!CommonUtil.isEmpty(packetHeaders.get("x-request-origin-ip"))) {
				req.setRemoteIp(packetHeaders.get("x-request-origin-ip"));
			}
		}
		else {
			req.setRemoteIp(remoteIp);
		}
		String resId = remoteIp + "@" + sid ;
		WCPResponse res = new WCPResponse(reqid,resId,new WCPSrvResponseDispatcher());
		res.addHeader("x-wcp-response-status",reqid);
		res.addHeader("x-wcp-servlet-name",req.getURI());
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
			req.addHeader("x-idb-event-id", idbEventId);
			res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
		}
		requestIdMap.put(reqid,resId);
		String status = null;
		WCPServlet servlet = null;
		long currTime = System.currentTimeMillis();
		try {
			servlet = WCPServletMapper.getServlet(req.getURI());
			if(bundleValidator != null){
				if(bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
					servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
				}else{
					logger.log(Level.WARNING,"SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1}", new Object[]{req.getURI(),WCPThreadLocal.getApiName()});
				}
			}
			if(servlet != null) {
				WCPAccessLogger.log(req);
				if(wcpFilter != null) {
					try {
						if(! wcpFilter.doFilterForRequest(req,res)) {
							WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
							return;
						}
					}
					catch(Exception e) {
						StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(),1L);
						logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
						return;
					}
				}
				try {
					if(servlet.doFilter(req,res)) {
						servlet.wcpService(req,res);
						status="Success";
					}
					else{
						status="IgnoredOnFilter";
					}
				}
				catch(Exception e) {
					status="ServletException";
					res.setResponseStr(status);
					res.setResponseCode("500");
					res.sendResponse();
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(),1L);
					logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
				}
			}
			else {
				status="ServletNotFound";
				wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI(), uri);
				res.setResponseStr(status);
				res.setResponseCode(404);
				res.sendResponse();
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"WCPERR--> Error while checking servlet mapping; reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri,ex);
		}
		finally {
			WCPStats.addDeprecationStats("handleWCPReq", req.getURI(), null, "old");
			if(uri.equals("api")){
				WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
			}
			else {
				WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
			}
			WCPThreadLocal.clearRequestInfo();
		}
	}

}
