/*
 * Tracks callback requests whose expiry, validity and handling are all decided by
 * WCPSessionManager, through one shared instance.
 */
package com.adventnet.wms.servercommon.components.net.timeoutlistener;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;

import java.util.ArrayList;

/**
 * Tracks the callback requests this server sends to API clients; entries are
 * source@reqId@expiryTime. Expired ones get 408 through WCPSessionManager.
 */
public class WCPCBReqTimeOutListener extends VariableTimeOutListener {

	public static final WCPCBReqTimeOutListener TRACKER = new WCPCBReqTimeOutListener();

	private WCPCBReqTimeOutListener(){
		// The check interval is read from WCPConfManager once, at class load, when TRACKER is
		// built.
		super("WCP/WCPCBReqTimeOutListener", WCPConfManager.getWCPRequestTimeOutTrackerIntervalInMillis());
	}

	@Override
	public boolean isExpired(Object wcpReqObj) {
		// The cast requires every entry to be a String; any other object reaching this check
		// throws ClassCastException.
		return WCPSessionManager.isWCPCBReqExpired((String)wcpReqObj);
	}

	@Override
	public void handleExpired(ArrayList wcpReqObj) {
		WCPSessionManager.invalidateWCPCBRequest(wcpReqObj);
	}

	@Override
	public boolean isInvalidEntry(Object wcpReqObj, long createdOn) {
		// createdOn is not used; an entry is invalid whenever WCPSessionManager no longer reports
		// it as a valid callback request.
		return !WCPSessionManager.isValidCBRequest((String)wcpReqObj);
	}
}
