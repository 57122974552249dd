/*
 * Moves WCP request and response identity across WmsEvent headers. setWCPHeaders stores the
 * response ids and header table on an event. getWCPResponse rebuilds a WCPResponse bound to a new
 * WCPSrvResponseDispatcher and strips those headers. transferWCPHeaders copies the ids to another
 * event. It also caches a server session id per client session in WCPSessionManager, copies the
 * thread's RTCP info onto events, and caches the bundle names derived from pool names.
 */
package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.servlet.WCPSrvResponseDispatcher;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.exception.WCPException;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wcputil.WCPSessionIDGenerator;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPUtil extends com.zoho.wms.wcp.common.wcputil.WCPUtil{
	
	private static Logger logger = Logger.getLogger(WCPUtil.class.getName());
    private static Map<String, String> bundleMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * When no server session id exists for csid, one is generated and stored. The result is always
	 * read back from WCPSessionManager. If generation throws WCPException, null is what gets
	 * stored.
	 */
	public static String getServerSessionId(String csid) {
		String ssid = null;
		if(WCPSessionManager.getServerSessionId(csid)==null){
			try {
				ssid = WCPSessionIDGenerator.getSid(); 
			} catch (WCPException e) {
				logger.log(Level.SEVERE,"HB_ERR Error while getting sessionId for csid=" + csid, e);
			}
			WCPSessionManager.setServerSessionId(csid, ssid);
		}
		return WCPSessionManager.getServerSessionId(csid);
	}
	
	public static WmsEvent setWCPHeaders(WmsEvent event, WCPResponse res) throws Exception {
        return setWCPHeaders(event, res, null);
	}
	
    /**
     * Responsible for setting the headers related to WCP, from WCPRequest and WCPResponse, to the given WmsEvent.
     * 
     * @see #getWCPResponse(WmsEvent)
     */
	public static WmsEvent setWCPHeaders(WmsEvent event, WCPResponse response, WCPRequest request) throws Exception {
        String wcpReqId = response.getRequestId();
        String wcpResId = response.getResponseId();
        
        if (wcpReqId == null || wcpResId == null) {
            throw new Exception("Illegal Data");
        }
        
        event.putHeader("wcp-resid", wcpResId);
        event.putHeader("wcp-reqid", wcpReqId);
        // The header table is stored as an object; getWCPResponse reads it back with
        // getHeaderAsObject.
        event.putHeader("wcp-res-headers", response.getResponseHeaders());

        if (request != null) {
            // The expiry is copied only when a request is given, so the two-argument overload
            // never sets it.
            event.setExpiryTime(request.getExpiryTime());
        }

        return event;
	}
	
	public static void removeWCPHeaders(WmsEvent event) {
		event.removeHeader("wcp-resid");
		event.removeHeader("wcp-reqid");
		event.removeHeader("wcp-res-headers");
	}
	/**
	 * Both ids must be present, or "Illegal Data" is thrown and the event is left untouched. The
	 * headers are removed only on success, so a second call on the same event throws.
	 */
	public static WCPResponse getWCPResponse(WmsEvent event) throws Exception {
		String wcpReqId = null;
		String wcpResId = null;
		Hashtable<String, String> wcpResHeaders = null;
		wcpReqId = event.getHeader("wcp-reqid");
		wcpResId = event.getHeader("wcp-resid");
		wcpResHeaders = (Hashtable<String, String>) event.getHeaderAsObject("wcp-res-headers");
		WCPResponse wcpRes = null;
		if (wcpReqId == null || wcpResId == null) {
			throw new Exception("Illegal Data");
		}
		// Each rebuilt response gets its own dispatcher, whose remoteIP and servletName start as
		// null.
		wcpRes = new WCPResponse(wcpReqId, wcpResId, new WCPSrvResponseDispatcher());
		if(wcpResHeaders!=null){
			wcpRes.setHeaders(wcpResHeaders);
		}
		removeWCPHeaders(event);
		return wcpRes;
	}

	public static WmsEvent getRTCPEvent(WmsEvent event){
		// Requires the current thread's RTCP info map to be set in WCPThreadLocal; the three
		// values are cast to String.
		Hashtable iMap = WCPThreadLocal.getRtcpInfo();
		event.putHeader("x-rtcp-idb-sid", (String)iMap.get("x-rtcp-idb-sid"));
		event.putHeader("x-rtcp-prd", (String) iMap.get("x-rtcp-prd"));
		event.putHeader("x-rtcp-zsoid", (String) iMap.get("x-rtcp-zsoid"));
		return event;
	}
	
	public static String getRTCPSid(WmsEvent event){
		return event.getHeader("x-rtcp-idb-sid");
	}
	
	/**
	 * Only the two ids are copied, each only if present; the response header table is not
	 * transferred.
	 */
	public static void transferWCPHeaders(WmsEvent newEvent, WmsEvent oldEvent){
		if(oldEvent.getHeader("wcp-resid")!=null)
			newEvent.putHeader("wcp-resid", oldEvent.getHeader("wcp-resid"));
		if(oldEvent.getHeader("wcp-reqid")!=null)
			newEvent.putHeader("wcp-reqid", oldEvent.getHeader("wcp-reqid"));
	}

    /**
     * Double-checked caching. Hits are served from the ConcurrentHashMap without locking. On a
     * miss, the lock and the second get ensure only one thread computes and stores the entry. The
     * bundle is the text before the first "-": "chat-pool-1" gives "chat", and a name without "-"
     * maps to itself.
     */
    public static String getBundleName(String poolName) {
        String bundleNameFrmMap=bundleMap.get(poolName);
        if(bundleNameFrmMap==null)
        {
            synchronized(bundleMap)
            {
                bundleNameFrmMap=bundleMap.get(poolName);
                if(bundleNameFrmMap==null)
                {
                    bundleNameFrmMap=poolName.split("-")[0];
                    bundleMap.put(poolName,bundleNameFrmMap);
                }
            }
        }
        return bundleNameFrmMap;
    }
	
}
