/*
 * Hands notify callbacks from one connection pool to the session manager through a thread pool
 * whose work queue is a BufferedQueue, with one core and one maximum thread and a 5 s keep-alive.
 * putData wraps each packet in an event and submits it unless the handler is closed. The
 * constructor wires WCPCallBackNotifier in as the task that receives each submitted event. start
 * prestarts the core threads, and the sizing setters resize the executor under this object's lock.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBNotifyHandler extends WCPCBHandler
{
    private Logger logger = Logger.getLogger(WCPCBNotifyHandler.class.getName());
    private boolean closed = false;
    private BufferedQueue bq = null;
    private WCPServerConnPool connPool = null;
    private WMSThreadPoolExecutor wmsTPE = null;

    public WCPCBNotifyHandler(WCPServerConnPool connPool, String dir, String fileName, int queueSize)
    {
        this.connPool = connPool;
        // Each pool gets its own queue, labelled with the pool name.
        bq = new BufferedQueue(dir, fileName, queueSize, false, "WCP", "CBNotifyHandler-"+connPool.getPoolName());
        wmsTPE = new WMSThreadPoolExecutor("WCP/"+connPool.getPoolName()+"-CBNotifyHandler", 1, 1, 5, TimeUnit.SECONDS, bq, new WCPCallBackNotifier());
    }

    public void putData(String poolName, String ip, WCPPacket packet){
        try {
            // After close, packets are dropped without notice; submission errors are logged, not
            // thrown.
            if(!closed) {
                wmsTPE.execute(new WCPCBEvent(poolName, ip, packet));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - closeUnnecessaryConn]["+poolName+"]["+ip+"]", e);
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

    @Override
    public void start(){
        wmsTPE.prestartAllCoreThreads();
    }

    /**
     * Blocks new submissions, then runs the events already queued and stops the executor.
     */
    public void closeCBHandler(){
        closed = true;
        wmsTPE.drain();
    }

    public long getQueueSize() {
        return bq.size();
    }

    public int getActiveThreadsCount(){
        return wmsTPE.getActivePoolSize();
    }
    public int getMaxPoolSize(){
        return wmsTPE.getMaximumPoolSize();
    }
    public int getCorePoolSize(){
        return wmsTPE.getCorePoolSize();
    }

    class WCPCallBackNotifier implements WmsTask {
        @Override
        public void handle(Object wcpCBEvent){
            // Taken before any checks, so a processing time is recorded for every event, including
            // null and failing ones.
            long processTime = System.currentTimeMillis();
            WCPCBEvent cbe = (WCPCBEvent)wcpCBEvent;
            if(cbe != null){
                try{
                    //in case of receive notification packet
                    if(cbe.getWCPPacket().getPacketType()==WCPPacketTypes.NOTIFY || WCPUtil.isRTCPCBPacket(cbe.getWCPPacket()))
                    {
                        String sourceIp = cbe.getWCPPacket().getHeader("x-req-source-ip");
                        // With the source-ip header, the connection IP and the header's IP fill
                        // the two address arguments; without it, the pool name and the connection
                        // IP are passed instead.
                        if(sourceIp != null)
                        {
                            WCPSessionManager.processNotifyPackets(connPool.getContext(), cbe.getIP(), sourceIp, new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8"));
                        }
                        else
                        {
                            try
                            {
                                Hashtable<String, String> headers = cbe.getWCPPacket().getHeaderAsTable();
                                // The packet headers are visible to the session manager through a
                                // thread-local for the duration of the call.
                                WCPThreadLocal.setRTCPCBInfo(headers);
                                WCPSessionManager.processNotifyPackets(connPool.getContext(),cbe.getSource(), cbe.getIP(), new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8"));
                            }
                            finally
                            {
                                // Cleared in finally because executor threads are reused;
                                // otherwise the next event on this thread would see stale headers.
                                WCPThreadLocal.removeRTCPCBInfo();
                            }
                        }
                    } else {
                        logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+ connPool.getPoolName());
                    }
                } catch (Exception ex) {
                    // Exceptions, including decoding failures, are logged so the worker keeps
                    // serving the queue.
                    logger.log(Level.SEVERE, "WCPERR--> Error while executing callback inside connPool="+ connPool.getPoolName(), ex);
                }
            }
            connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "CBNotifyHandler", System.currentTimeMillis() - processTime);
        }
    }
}
