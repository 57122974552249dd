/*
 * Holds one WCPCall per instance. start creates and starts the call from the request, and complete
 * fills in sizes and status before finishing it. complete does nothing until start has run.
 */
package com.adventnet.wms.api.instrument;

import com.zoho.instrument.common.WCPCall;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

class WCPCallWrapper {

	private WCPCall call;

	public void start(String reqId, String reqUri, WCPRequest req) {
		// reqId must parse as a long; otherwise a NumberFormatException is thrown before any call
		// exists.
		call = WCPCall.newInstance(Long.parseLong(reqId), reqUri, req.getRKey(), req.getDestinationIp());
		call.start();
	}

	public void complete(WCPRequest req, WCPResponse res) {
		if (call == null) {
			return;
		}

		String destIp = res.getHeader("x-wcp-req-dest-ip");
		if (!CommonUtil.isEmpty(destIp)) {
			call.setDestinationIp(destIp);
		}

		// Sent and received sizes read the same header name from the request and the response, and
		// each defaults to 0.
		call.setTx(WCPUtil.getLong(req.getHeader("x-wcp-req-data-size"), 0l));
		call.setRx(WCPUtil.getLong(res.getHeader("x-wcp-req-data-size"), 0l));
		call.setStatus(Integer.parseInt(res.getResponseCode()));

		call.complete();
	}
}
