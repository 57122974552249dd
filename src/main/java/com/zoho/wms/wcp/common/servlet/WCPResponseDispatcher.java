package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

/**
 * Sends a servlet's response back on the stream its request came in on.
 */
public interface WCPResponseDispatcher {
    public void sendResponsePacket(WCPResponse response) throws Exception;

    public void sendResponsePacket(WCPResponseV2 response) throws Exception;
}
