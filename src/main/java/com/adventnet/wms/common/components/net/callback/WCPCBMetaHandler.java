/*
 * A single daemon thread drains an unbounded queue, so meta and control packets reach the listener
 * one at a time and in arrival order. putData only queues; nothing is delivered until the thread
 * has been started.
 */
package com.adventnet.wms.common.components.net.callback;

import com.adventnet.wms.common.components.net.WCPClientConnPool;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One thread that hands a pool's meta and control packets, in order, to the meta listener of the
 * pool's API.
 */
public class WCPCBMetaHandler extends Thread {

    private static final Logger LOGGER = Logger.getLogger(WCPCBMetaHandler.class.getName());
    private final WCPClientConnPool connPool;
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

    public WCPCBMetaHandler(WCPClientConnPool connPool) {
        super("WCP/" + connPool.getPoolName() + "-CBMetaHandler");
        setDaemon(true);
        this.connPool = connPool;
    }

    public void putData(String poolName, String ip, WCPPacket packet) {
        // The queue is unbounded, so add never blocks or fails for capacity, and a slow listener
        // simply lets the queue grow.
        queue.add(new Object[]{ip, packet});
    }

    public long getQueueSize() {
        return queue.size();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Object[] event = queue.take();
                WCPPacket packet = (WCPPacket) event[1];
                // The packet's payload type becomes the metaType, and the payload is decoded as
                // UTF-8. API name, context and pool name come from the pool, not from the packet.
                WCPSessionManager.processMetaPackets(connPool.getApiName(), connPool.getContext(), connPool.getPoolName(), packet.getPayLoadType(), new String(packet.getPayLoadData(), StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                // An interrupt ends the thread; any other exception is logged and the loop takes
                // the next packet.
                return;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WCPERR--> Error in meta handler. poolName=" + connPool.getPoolName(), e);
            }
        }
    }
}
