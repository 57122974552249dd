/*
 * Sends a WCP response through WCPSessionManager at most once per header table, using the
 * "x-wcp-response-status" header as the not-yet-sent marker. The source-IP and RTCP session
 * headers are stripped on every call. The remote-IP and servlet-name headers are kept in fields so
 * that a later rejected send on the same instance can report them.
 */
package com.adventnet.wms.servercommon.components.net.servlet;

import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPResponseDispatcher;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSrvResponseDispatcher implements WCPResponseDispatcher{
  private static Logger logger = Logger.getLogger(WCPSrvResponseDispatcher.class.getName());
  
  /**
   * Set only by removeRemoteIPAndServlet during an accepted send and read only in the rejected
   * branch; both stay null if no send was accepted first.
   */
  String remoteIP = null;
  String servletName = null;
  
  @Override
  public void sendResponsePacket(WCPResponse wcpResponse) throws Exception {
	Hashtable<String,String> resHeaders = wcpResponse.getResponseHeaders();
	String remoteHost = resHeaders.remove("x-req-source-ip");
	String rtcpSid = resHeaders.remove("x-rtcp-idb-sid");
	// Removing the marker here means a second call with the same header table takes the else
	// branch and throws.
	if(resHeaders.containsKey("x-wcp-response-status")) {
		resHeaders.remove("x-wcp-response-status");
		removeRemoteIPAndServlet(resHeaders);
		WCPSessionManager.sendResponsePacket(wcpResponse.getResponseId(), wcpResponse.getRequestId(), wcpResponse.getResAsData(),remoteHost,rtcpSid);
	}else {
		WCPStats.addMultipleResponseStats(remoteIP,servletName,wcpResponse.getResponseId(),wcpResponse.getRequestId());
		logger.log(Level.INFO, "WCPERR--> WCP Response already sent. remoteIP={0}, servletName={1}, reqID={2}, resID={3}", new Object[] {remoteIP, servletName, wcpResponse.getResponseId(), wcpResponse.getRequestId() });
		throw new Exception("WCPERR--> WCP Response already sent reqID=" + wcpResponse.getRequestId());
	}
  }

   /**
    * Each field is overwritten only when its header is present, so an earlier value survives a
    * response that lacks the header.
    */
   public void removeRemoteIPAndServlet(Hashtable<String,String> resHeaders) {
	if (resHeaders.containsKey("x-wcp-req-remote-ip")) {
         remoteIP = resHeaders.remove("x-wcp-req-remote-ip");
     }
     if (resHeaders.containsKey("x-wcp-servlet-name")) {
         servletName = resHeaders.remove("x-wcp-servlet-name");
     }
   }
}
