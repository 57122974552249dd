/*
 * Each notify packet becomes a task on the inherited executor. That executor starts with one
 * thread, so deliveries run in order until setPoolSize widens it.
 */
package com.adventnet.wms.common.components.net.callback;

import com.adventnet.wms.common.components.net.WCPClientConnPool;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a pool's notify packets on a small thread pool; each goes to the callback listener of the
 * pool's context.
 */
public class WCPCBNotifyHandler extends WCPPoolTaskHandler {

    private static final Logger LOGGER = Logger.getLogger(WCPCBNotifyHandler.class.getName());

    public WCPCBNotifyHandler(WCPClientConnPool connPool, int queueSize) {
        super(connPool, queueSize, "-CBNotifyHandler");
    }

    public void putData(String poolName, String ip, WCPPacket packet) {
        // A full task queue makes execute throw RejectedExecutionException back to the caller,
        // under the executor's default abort policy.
        execute(() -> {
            try {
                // Listener exceptions are caught inside the task and logged with the pool name and
                // ip.
                WCPSessionManager.processNotifyPackets(connPool.getContext(), poolName, ip, new String(packet.getPayLoadData(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WCPERR--> Error in notify handler. poolName=" + poolName + " ip=" + ip, e);
            }
        });
    }
}
