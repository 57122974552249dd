/*
 * Single shared timeout tracker for API pool requests that defers every decision to
 * WCPAPIDispatcher. An entry counts as expired or invalid only when the dispatcher says so, and
 * each batch of expired entries goes back to the dispatcher to be invalidated.
 */
package com.adventnet.wms.common.components.net.timeoutlistener;

import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;

import java.util.ArrayList;

/**
 * Tracks the requests the API pools send; entries are poolName@reqId@expiryTime. An expired one
 * gets 408 through WCPAPIDispatcher.
 */
public class WCPReqTimeOutListener extends VariableTimeOutListener {

    public static final WCPReqTimeOutListener TRACKER = new WCPReqTimeOutListener();

    /**
     * Private, so TRACKER is the only instance and every pool registers with that one tracker.
     */
    private WCPReqTimeOutListener() {
        super("WCP/WCPAPIReqTimeOutListener", 1000L);
    }

    @Override
    public boolean isExpired(Object wcpReqObj) {
        return WCPAPIDispatcher.isWCPReqExpired((String) wcpReqObj);
    }

    @Override
    public boolean isInvalidEntry(Object wcpReqObj, long createdOn) {
        // createdOn is ignored, so validity depends only on the dispatcher's lookup of the request
        // string.
        return !WCPAPIDispatcher.isValidRequest((String) wcpReqObj);
    }

    /**
     * The whole batch is passed through unchanged; the dispatcher sends the replies for all of
     * them.
     */
    @Override
    public void handleExpired(ArrayList wcpReqObj) {
        WCPAPIDispatcher.invalidateWCPRequest(wcpReqObj);
    }
}
