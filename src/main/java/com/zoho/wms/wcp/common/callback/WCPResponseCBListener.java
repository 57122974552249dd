package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

/**
 * Asynchronous answer of a sent request: onResponse for code 200, onError for any other.
 */
public interface WCPResponseCBListener {

    public void onResponse(WCPRequest req, WCPResponse res);

    public void onError(WCPRequest req, WCPResponse res);

    public default void onResponse(WCPRequestV2 req, WCPResponseV2 res) {
    }

    public default void onError(WCPRequestV2 req, WCPResponseV2 res) {
    }
}
