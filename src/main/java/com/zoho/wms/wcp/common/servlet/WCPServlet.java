package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

/**
 * Handler picked by WCPServletMapper for a request URL. It writes its result into res.
 */
public interface WCPServlet {
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception;

    /**
     * Runs before wcpService; returning false skips the service and sends no response.
     */
    public default boolean doFilter(WCPRequest req, WCPResponse res) throws Exception {
        return true;
    }

    /**
     * Buffer-form requests; a servlet that takes them overrides this.
     */
    public default void wcpService(WCPRequestV2 req, WCPResponseV2 res) throws Exception {
        res.setResponseCode(501);
        res.setResponseStr("NotImplemented");
        res.sendResponse();
    }

    public default boolean doFilter(WCPRequestV2 req, WCPResponseV2 res) throws Exception {
        return true;
    }

    /**
     * The API name of the client whose request this thread serves; null for a server's request.
     */
    public static String getApiName() {
        return WCPThreadLocal.getApiName();
    }

    public static String getPRD() {
        return WCPThreadLocal.getPRD();
    }
}
