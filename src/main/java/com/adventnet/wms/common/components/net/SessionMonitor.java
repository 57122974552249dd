/*
 * Watches every connection pool held by WCPAPIDispatcher on a background thread and asks
 * WCPAdminUtil to refresh a pool's seed list when that pool has no connections for a whole round
 * of checks. After one initial wait, it runs rounds of retryLimit checks spaced monitorInterval
 * apart. Each round starts its failure counts from zero, so only failures within the same round
 * add up.
 */
package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.components.net.util.WCPAdminUtil;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started once by WCPAPIDispatcher.initialize in DEFAULT security mode; the thread runs until it
 * is interrupted or an exception escapes the loop.
 */
class SessionMonitor extends Thread {
    private static final Logger LOGGER = Logger.getLogger(SessionMonitor.class.getName());

    int retryLimit = 4;
    long monitorInterval = 20000L;
    long initialInterval = 45000L;

    @Override
    public void run() {
        LOGGER.info("WCP--> SessionMonitor Started.");
        try {
            Thread.sleep(this.initialInterval);
            while (true) {
                // Counts, per pool, the checks in this round that found no connections
                Hashtable<String, AtomicInteger> connPoolRetryCount = new Hashtable<String, AtomicInteger>();
                // A pool reaches the limit only if it fails every check of the round: with
                // retryLimit 4, the fourth failing check fires the refresh and the log reports 4 *
                // 20000 / 1000 = 80 secs.
                for (int retryCount = 1; retryCount <= this.retryLimit; retryCount++) {
                    Hashtable<String, WCPClientConnPool> connPoolMap = WCPAPIDispatcher.getConnPoolMap();
                    if (!CommonUtil.isEmpty(connPoolMap)) {
                        for (String poolName : connPoolMap.keySet()) {
                            // A pool first seen partway through a round starts at zero, so it
                            // cannot reach the limit until a later round.
                            connPoolRetryCount.putIfAbsent(poolName, new AtomicInteger(0));
                            if (!connPoolMap.get(poolName).hasConnections()) {
                                if (connPoolRetryCount.get(poolName).incrementAndGet() == this.retryLimit) {
                                    LOGGER.info("WCP--> SessionMonitor found that no sessions available for past " + (retryCount * this.monitorInterval / 1000L) + "secs. poolName=" + poolName);
                                    WCPAdminUtil.refreshWCPDispatcherSeedsList(poolName, WCPAPIDispatcher.getApiName(poolName), "ServerNotReachable");
                                }
                            }
                        }
                    }
                    Thread.sleep(this.monitorInterval);
                }
            }
        } catch (InterruptedException interruptedException) {
            // Interrupted: stop monitoring
        } catch (Exception ex) {
            // Any other exception also ends run, so monitoring stops after it is logged.
            LOGGER.log(Level.SEVERE, "Exception while monitoring sessions.", ex);
        }
    }
}
