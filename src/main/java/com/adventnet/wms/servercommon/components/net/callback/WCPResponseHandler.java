/*
 * Completes pending WCP requests from response packets on a background executor backed by a
 * BufferedQueue. putData wraps each packet with its pool name and IP in a WCPCBEvent and submits
 * it until closeCBHandler sets the closed flag and drains the executor. start prestarts the core
 * thread. WCPResponseNotifier matches each response to the WCPFuture the pool holds for its
 * request id and sets the decoded result on it. The size methods tune and report the executor.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPResponseHandler extends  WCPCBHandler{
    
    private Logger logger = Logger.getLogger(WCPResponseHandler.class.getName());
    private boolean closed = false;
    private BufferedQueue bq = null;
    private WCPServerConnPool connPool = null;
    private WMSThreadPoolExecutor wmsTPE = null;

    /**
     * One core thread, one maximum thread and a five-second keep-alive mean responses are
     * completed one at a time unless the sizes are changed.
     */
    public WCPResponseHandler(WCPServerConnPool connPool, String dir, String fileName, int queueSize) {
        this.connPool = connPool;
        bq = new BufferedQueue(dir, fileName, queueSize, false, "WCP", "ResponseHandler-" + connPool.getPoolName());
        wmsTPE = new WMSThreadPoolExecutor("WCP" + "/" + connPool.getPoolName() + "-ResponseHandler", 1, 1, 5, TimeUnit.SECONDS, bq, new WCPResponseNotifier());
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
            // Once closed, responses are dropped without a log. Submission errors are logged with
            // pool and IP and not rethrown.
            if (!closed) {
                wmsTPE.execute(new WCPCBEvent(poolName, ip, packet));
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "WCPERR--> putData exception with poolName : "+poolName+" :: ip : "+ip, ex);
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
     * @postcondition Starts the core threads running the WCPResponseNotifier.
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

    class WCPResponseNotifier implements WmsTask {

        @Override
        public void handle(Object wcpCBEvent) {
            long processTime = System.currentTimeMillis();
            WCPCBEvent cbe = null;
            cbe = (WCPCBEvent)wcpCBEvent;
            if (cbe != null) {
                try {
                    if (cbe.getWCPPacket().getPacketType() == WCPPacketTypes.RESPONSE) {
                         String id = cbe.getWCPPacket().getHeaderAsTable().get("reqid");
                         String[] splt = id.split("@");
                         String clusterName = splt[0]; String ip = splt[1]; String sid = splt[2]; String reqid = splt[3];
                         // The future is removed, not just read, so a second response with the
                         // same request id finds none and is only logged.
                         WCPFuture future = connPool.removeWCPFutureObj(reqid);
                         if (future != null) {
                             // The payload is decoded as UTF-8 and turned by HttpDataWraper into a
                             // Hashtable of strings. That table is wrapped in a WCPResponse with a
                             // null second argument and set on the future.
                             String data = new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8");
                             Hashtable<String, String> ht = (Hashtable) HttpDataWraper.getObject(data);
                             WCPResponse res = new WCPResponse(ht, null);
                             future.setResponse(res);
                         }
                         else {
                             logger.info("[WCP][No WCPFutureObject][" + connPool.getPoolName() + "][" + clusterName + "][" + ip + "][" + sid + "][" + reqid + "]");
                         }
                    }
                    else {
                        logger.warning("Invalid packet inside WCPResponse Handler; packettype=" + cbe.getWCPPacket().getPacketType() + " ConnPool=" + connPool.getPoolName());
                    }
                }
                catch (Exception ex) {
                    logger.log(Level.SEVERE, "WCPERR--> Error while executing WCPReponse inside connPool=" + connPool.getPoolName(), ex);
                }
            }
            // Processing time is recorded outside the try, so null events and failures are timed
            // too.
            connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "ResponseHandler", System.currentTimeMillis() - processTime);
        }
    }
}
