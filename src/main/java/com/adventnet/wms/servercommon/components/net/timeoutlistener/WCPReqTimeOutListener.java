/*
 * Keeps one shared timeout tracker whose entries are cast to String. The expired, invalid and
 * cleanup decisions are all handed to WCPDispatcher. The scan interval is read from WCPConfManager
 * once, when the singleton is built during class initialization.
 */
package com.adventnet.wms.servercommon.components.net.timeoutlistener;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;

import java.util.ArrayList;

/**
 * WCPReqTimeOutListener will track the request created in any server with timeout value of WCP Req Time out value
 */

public class WCPReqTimeOutListener  extends VariableTimeOutListener {

	/**
	 * Eager singleton: the constructor is private, so TRACKER and getWCPReqTimeOutListener always
	 * give this one instance.
	 */
	public static final WCPReqTimeOutListener TRACKER = new WCPReqTimeOutListener();

	private WCPReqTimeOutListener(){
		super("WCP/WCPReqTimeOutListener", WCPConfManager.getWCPRequestTimeOutTrackerIntervalInMillis());
	}

	public static WCPReqTimeOutListener getWCPReqTimeOutListener() {
		return TRACKER;
	}

	@Override
	public boolean isVaryingTOLEntry() {
		return false;
	}

	@Override
	public boolean isExpired(Object wcpReqObj) {
		return WCPDispatcher.isWCPReqExpired((String)wcpReqObj);
	}

	@Override
	public void handleExpired(ArrayList wcpReqObj) {
		WCPDispatcher.invalidateWCPRequest(wcpReqObj);
	}

	/**
	 * createdOn is ignored; validity depends only on the WCPDispatcher lookup.
	 */
	@Override
	public boolean isInvalidEntry(Object wcpReqObj, long createdOn) {
		return !WCPDispatcher.isValidRequest((String)wcpReqObj);
	}

}
