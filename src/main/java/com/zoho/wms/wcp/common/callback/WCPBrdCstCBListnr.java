package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Hashtable;

/**
 * Answer of a broadcast request: one call per server, then the table of all responses by ip.
 */
public interface WCPBrdCstCBListnr {

    public void onResponse(String ip, WCPRequest req, WCPResponse res);

    public void onComplete(WCPRequest req, Hashtable<String, WCPResponse> responses);
}
