package com.zoho.wms.wcp.common.servlet;

/**
 * Answers a request whose uri has no servlet: 404 "ServletNotFound".
 */
public class DefaultServlet implements WCPServlet {
    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        res.setResponseCode(404);
        res.setResponseStr("ServletNotFound");
        res.sendResponse();
    }
}
