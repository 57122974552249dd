/*
 * Passes IDB callback packets to the connection pool on a background executor whose work queue is
 * a BufferedQueue, so callers of putData only enqueue. putData wraps each packet with its pool
 * name and IP in a WCPCBEvent. It keeps submitting until closeCBHandler sets the closed flag and
 * drains the executor. start prestarts the core thread. WCPIDBCallBackNotifier is the task that
 * runs each event, and the pool-size methods and getters tune and report the executor.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPIDBCBNotifyHandler extends WCPCBHandler{
    private Logger logger = Logger.getLogger(WCPIDBCBNotifyHandler.class.getName());
    private boolean closed = false;
    private BufferedQueue bq = null;
    private WCPServerConnPool connPool = null;
    private WMSThreadPoolExecutor wmsTPE = null;

    /**
     * The executor starts with one core thread, one maximum thread and a five-second keep-alive,
     * so events are handled one at a time unless the pool sizes are raised.
     */
    public WCPIDBCBNotifyHandler(WCPServerConnPool connPool, String dir, String fileName, int queueSize) {
        this.connPool = connPool;
        bq = new BufferedQueue(dir, fileName, queueSize, false, "WCP", "IDBCBNotifyHandler-" + connPool.getPoolName());
        wmsTPE = new WMSThreadPoolExecutor("WCP" + "/" + connPool.getPoolName() + "-WCPIDBCBNotifyHandler", 1, 1, 5, TimeUnit.SECONDS, bq, new WCPIDBCallBackNotifier());
    }

    /** 
     *
     * @precondition none
     * @param poolName
     * @param ip
     * @param packet
     * @postcondition Adds the data into buffered queue.
     */
    public void putData(String poolName, String ip, WCPPacket packet) {
        try {
            // After close, new packets are dropped without a log. A failure to submit is logged
            // and not rethrown.
            if (!closed) {
                wmsTPE.execute(new WCPCBEvent(poolName, ip, packet));
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while adding packet into TPE; connPool=" + poolName + " ip=" + ip, ex);
        }
    }

    public synchronized void setCorePoolSize(int corePoolSize) {
        wmsTPE.setCorePoolSize(corePoolSize);
    }

    public synchronized void setMaximumPoolSize(int maximumPoolSize) {
        wmsTPE.setMaximumPoolSize(maximumPoolSize);
    }

    public synchronized void setPoolSize(int corePoolSize, int maximumPoolSize) {
        wmsTPE.setPoolSize(corePoolSize, maximumPoolSize);
    }

    /**
     * @precondition none
     * @postcondition Starts the core threads running the WCPIDBCallBackNotifier.
     */
    @Override
    public void start() {
        wmsTPE.prestartAllCoreThreads();
    }

    /** 
     * @precondition none
     * @postcondition Sets the closed flag to true
     */
    public void closeCBHandler() {
        // The flag is set before draining, so putData stops adding work while the executor drains.
        closed = true;
        wmsTPE.drain();
    }
    
    public long getQueueSize() {
        return bq.size();
    }

    public int getActiveThreadsCount() {
        return wmsTPE.getActivePoolSize();
    }

    public int getMaxPoolSize() {
        return wmsTPE.getMaximumPoolSize();
    }

    public int getCorePoolSize() {
        return wmsTPE.getCorePoolSize();
    }

    class WCPIDBCallBackNotifier implements WmsTask {

        @Override
        public void handle(Object wcpCBEvent) {
            // Timing starts before the cast and the stats call sits outside the try, so processing
            // time is recorded even for a null event or a failed packet.
            long processTime = System.currentTimeMillis();
            WCPCBEvent cbe = null;
            cbe = (WCPCBEvent)wcpCBEvent;
            if (cbe != null) {
                try {
                    int packetType = cbe.getWCPPacket().getPacketType();
                    // Notify, response and IDB callback notify packets are all forwarded the same
                    // way. The source argument is the x-req-source-ip header, a colon and the
                    // packet type's name. Other types are only logged as warnings.
                    if (packetType == WCPPacketTypes.NOTIFY || packetType == WCPPacketTypes.RESPONSE || packetType == WCPPacketTypes.IDB_CB_NOTIFY) {
                        String sourceIp = cbe.getWCPPacket().getHeader("x-req-source-ip");
                        sourceIp = sourceIp + ":" + WCPConstants.PacketType.getPacketTypeString(packetType);
                        connPool.processIDBNotifyPackets(connPool.getContext(), cbe.getIP(), sourceIp, cbe.getWCPPacket().getCompletePacketData());
                    }
                    else {
                        logger.warning("Invalid packet inside CallBack Handler; packettype=" + cbe.getWCPPacket().getPacketType() + " ConnPool=" + connPool.getPoolName());
                    }
                }
                catch (Exception ex) {
                    logger.log(Level.SEVERE, "WCPERR--> Error while executing callback inside connPool=" + connPool.getPoolName(), ex);
                }
            }
            connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "IDBCallBackNotifier", System.currentTimeMillis() - processTime);
        }
    }
}
