package com.adventnet.wms.servercommon.components.net.servlet;

/**
 * Handler picked by WCPServletMapper for a request URL. It writes its result into res.
 */
public interface WCPServlet {
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception;
}
