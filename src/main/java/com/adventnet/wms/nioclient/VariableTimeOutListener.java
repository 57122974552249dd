package com.adventnet.wms.nioclient;

/**
 * Tracks objects against absolute expiry times (epoch milliseconds): the NIO client's ping, pong
 * and heartbeat trackers. It is the WCP library's tracker under the name the NIO client uses: a
 * tracker thread wakes every interval and reports the expired objects in one batch.
 * VariableTimeOutListenerV2 is the id-keyed form with a queue thread.
 */
public abstract class VariableTimeOutListener extends com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener {

    protected VariableTimeOutListener(String thdName, long interval) {
        super(thdName, interval);
    }
}
