/*
 * Each response packet becomes a task. The task strips the connection prefix from the reqid,
 * removes the matching future from the pool, and decodes the payload into a WCPResponse. It then
 * completes the future and records the request time. Because the future is removed, a second
 * response for the same reqid finds none and is only logged.
 */
package com.adventnet.wms.common.components.net.callback;

import com.adventnet.wms.common.components.net.WCPClientConnPool;
import com.adventnet.wms.common.components.net.stats.WCPStats;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Completes a pool's request futures from its response packets, on a small thread pool. The
 * packet's reqid header is pool@ip@sid@reqid; the last part names the future.
 */
public class WCPResponseHandler extends WCPPoolTaskHandler {

    private static final Logger LOGGER = Logger.getLogger(WCPResponseHandler.class.getName());

    public WCPResponseHandler(WCPClientConnPool connPool, int queueSize) {
        super(connPool, queueSize, "-ResponseHandler");
    }

    public void putData(String poolName, String ip, WCPPacket packet) {
        execute(() -> {
            try {
                String id = packet.getHeader("reqid");
                // The writer rewrote the request's reqid, so "pool@ip@sid@42" gives "42". A header
                // with no '@' is used whole, because lastIndexOf returns -1 and the substring
                // starts at 0.
                String reqid = id.substring(id.lastIndexOf('@') + 1);
                WCPFuture future = connPool.removeWCPFutureObj(reqid);
                // The future was already taken or never registered, so the response is dropped
                // after the log line.
                if (future == null) {
                    LOGGER.info("[WCP][No WCPFutureObject][" + poolName + "][" + ip + "][" + reqid + "]");
                    return;
                }
                Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(new String(packet.getPayLoadData(), StandardCharsets.UTF_8));
                WCPResponse res = new WCPResponse(ht, null);
                future.setResponse(res);
                // Stats are recorded after the future is completed, so a failure here is logged
                // but does not affect the waiting caller.
                WCPStats.addWCPRequestTime(connPool.getApiName(), connPool.getPrd(), poolName, future.getRequest().getURI(), res.getResponseCode(), res.getResponseTime());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WCPERR--> Error while completing response. poolName=" + poolName, e);
            }
        });
    }
}
