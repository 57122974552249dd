package com.adventnet.wms.common.components.net.callback;

import com.adventnet.wms.common.components.net.WCPClientConnPool;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a pool's notify packets on a small thread pool; each goes to the callback listener of the
 * pool's context.
 */
public class WCPCBNotifyHandler {

    private static final Logger LOGGER = Logger.getLogger(WCPCBNotifyHandler.class.getName());
    private final WCPClientConnPool connPool;
    private final ThreadPoolExecutor executor;

    public WCPCBNotifyHandler(WCPClientConnPool connPool, int queueSize) {
        this.connPool = connPool;
        this.executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(Math.max(1, queueSize)), r -> {
            Thread t = new Thread(r, "WCP/" + connPool.getPoolName() + "-CBNotifyHandler");
            t.setDaemon(true);
            return t;
        });
    }

    public void putData(String poolName, String ip, WCPPacket packet) {
        executor.execute(() -> {
            try {
                WCPSessionManager.processNotifyPackets(connPool.getContext(), poolName, ip, new String(packet.getPayLoadData(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WCPERR--> Error in notify handler. poolName=" + poolName + " ip=" + ip, e);
            }
        });
    }

    public synchronized void setPoolSize(int corePoolSize, int maximumPoolSize) {
        if (maximumPoolSize >= executor.getCorePoolSize()) {
            executor.setMaximumPoolSize(maximumPoolSize);
            executor.setCorePoolSize(corePoolSize);
        } else {
            executor.setCorePoolSize(corePoolSize);
            executor.setMaximumPoolSize(maximumPoolSize);
        }
    }

    public long getQueueSize() {
        return executor.getQueue().size();
    }
}
