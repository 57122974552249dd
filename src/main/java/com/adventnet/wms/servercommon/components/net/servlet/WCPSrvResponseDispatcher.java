/*
 * Sends a servlet's response packet back through WCPSessionManager, once per response, for both
 * the Hashtable-based WCPResponse and the WMap-based WCPResponseV2. The "x-wcp-response-status"
 * header marks a response that has not yet been sent. Each send strips that header, along with the
 * source IP and session id headers, which it passes as separate arguments. The remote IP and
 * servlet name taken from the headers on a send are kept on the instance, so a later repeat send
 * on the same dispatcher can record them in WCPStats and the log before throwing.
 */
package com.adventnet.wms.servercommon.components.net.servlet;

import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.exception.WCPException;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPResponseDispatcher;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSrvResponseDispatcher implements WCPResponseDispatcher {
   
    private static Logger logger = Logger.getLogger(WCPSrvResponseDispatcher.class.getName());
   	/**
   	 * Set only by removeRemoteIPAndServlet. They stay null until a send finds the header, and
   	 * otherwise keep the value from the last send.
   	 */
   	String remoteIP=null;
	String servletName=null;

    @Override
    public void sendResponsePacket(WCPResponse response) throws Exception {
        Hashtable resHeaders = response.getResponseHeaders();
        String ip = (String) resHeaders.remove("x-req-source-ip");
        String sid = (String) resHeaders.remove("x-rtcp-idb-sid");
        if(resHeaders.containsKey("x-wcp-req-in-time")){
            // Elapsed time since the request came in, as a string: an in-time of "1000" read at
            // 1250 gives "250".
            response.addHeader("x-wcp-req-process-time", (System.currentTimeMillis() - WCPUtil.getLong((String) resHeaders.get("x-wcp-req-in-time"), System.currentTimeMillis()))+"");
        }
        if (resHeaders.containsKey("x-wcp-response-status")) {
            resHeaders.remove("x-wcp-response-status");
            Hashtable appendheaders = new Hashtable();
            // The copy is made before removeRemoteIPAndServlet runs, so the forwarded extra
            // headers still hold the remote IP and servlet name.
            appendheaders.putAll(resHeaders);
            appendheaders.put("x-wcp-response-code", response.getResponseCode());
            appendheaders.put("x-wcp-response-str", response.getResponseStr());
			WCPSrvResponseDispatcher.this.removeRemoteIPAndServlet(resHeaders);
            WCPSessionManager.sendResponsePacket(response.getResponseId(), response.getRequestId(), response.getResAsData(), ip, sid, appendheaders);
        } else {
			// No status header means the response was already sent. The stats and log use the IP
			// and servlet name saved by an earlier send on this instance.
			WCPStats.addMultipleResponseStats(this.remoteIP,this.servletName,response.getResponseId(),response.getRequestId());
            logger.log(Level.INFO, "WCPERR--> WCP Response already sent. remoteIP={0}, servletName={1}, reqID={2}, resID={3}",new Object[]{this.remoteIP, this.servletName, response.getResponseId(), response.getRequestId()});
            throw new WCPException("WCPERR--> WCP Response already sent reqID=" + response.getRequestId());
        }
    }
    @Override
    public void sendResponsePacket(WCPResponseV2 response) throws Exception {
        WMap resHeaders = response.getResponseHeaders();
        String ip = (String) resHeaders.remove("x-req-source-ip");
        String sid =(String) resHeaders.remove("x-rtcp-idb-sid");
        if (resHeaders.containsKey("x-wcp-response-status")) {
            resHeaders.remove("x-wcp-response-status");
			WCPSrvResponseDispatcher.this.removeRemoteIPAndServlet(resHeaders);
            // Unlike the Hashtable version, no extra headers are forwarded and no process time is
            // added.
            WCPSessionManager.sendResponsePacket(response.getResponseId().getString(), response.getRequestId().getString(), response.getResAsData(), ip, sid);
        } else {
			WCPStats.addMultipleResponseStats(this.remoteIP,this.servletName,response.getResponseId().getString(),response.getRequestId().getString());
            logger.log(Level.INFO, "WCPERR--> WCP Response already sent. remoteIP={0}, servletName={1}, reqID={2}, resID={3}", new Object[]{this.remoteIP, this.servletName, response.getResponseId(), response.getRequestId()});	
    		throw new Exception("WCPERR--> WCP Response already sent reqID=" + response.getRequestId());
        }
    }
	
	public void removeRemoteIPAndServlet(Hashtable resHeaders){
		if(resHeaders.containsKey("x-wcp-req-remote-ip")){
			this.remoteIP = (String) resHeaders.remove("x-wcp-req-remote-ip");
		}
		if(resHeaders.containsKey("x-wcp-servlet-name")){
			this.servletName = (String) resHeaders.remove("x-wcp-servlet-name");
		}
	}
   
	public void removeRemoteIPAndServlet(WMap resHeaders){
		if(resHeaders.containsKey("x-wcp-req-remote-ip")){
			this.remoteIP = (String) resHeaders.remove("x-wcp-req-remote-ip");
		}
		if(resHeaders.containsKey("x-wcp-servlet-name")){
			this.servletName = (String) resHeaders.remove("x-wcp-servlet-name");
		}
	}
}
