/*
 * Completes pending callback requests. Response packets are queued with the requester's address,
 * and a single-threaded executor over a BufferedQueue hands each one to WCPCBResponseNotifier. The
 * notifier extracts the request id from the reqid header, removes the matching future from the
 * session manager, and fills it with a response built from the packet payload. Statistics go to
 * the session manager's shared stats rather than a per-pool object.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBResponseHandler
{
    private Logger logger = Logger.getLogger(WCPCBResponseHandler.class.getName());
    private boolean closed = false;
    private BufferedQueue bq = null;
    private WMSThreadPoolExecutor wmsTPE = null;

    public WCPCBResponseHandler(String dir, String fileName, int queueSize)
    {
        bq = new BufferedQueue(dir, fileName, queueSize, false, "WCP", "CBResponseHandler");
        // One core and one maximum thread with a 5 s keep-alive, so responses are handled one at a
        // time unless the pool is resized.
        wmsTPE = new WMSThreadPoolExecutor("WCP/"+"-CBResponseHandler", 1, 1, 5, TimeUnit.SECONDS, bq, new WCPCBResponseNotifier());
    }

    public void putData(String reqSource, WCPPacket packet){
        try {
            if(!closed) {
                // The source is fixed to cbrequest, and the requester's address goes in the IP
                // slot.
                wmsTPE.execute(new WCPCBEvent("cbrequest", reqSource, packet));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WCPERR--> putData exception with prd. ip="+reqSource, ex);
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

    public void start(){
        wmsTPE.prestartAllCoreThreads();
    }

    public void closeCBNotifyHandler(){
        // Only stops intake; the executor is neither drained nor shut down here.
        closed = true;
    }

    public long getQueueSize() {
        return bq.size();
    }

    public int getActiveThreadsCount(){
        return wmsTPE.getActivePoolSize();
    }
    public int getMaxThreadsCount(){
        return wmsTPE.getMaximumPoolSize();
    }

    class WCPCBResponseNotifier implements WmsTask {
       @Override
        public void handle(Object wcpCBEvent){
            long processTime = System.currentTimeMillis();
            WCPCBEvent cbe = (WCPCBEvent)wcpCBEvent;
            if(cbe != null){
                try{
                    // packet type 15 is a callback response
                    if(cbe.getWCPPacket().getPacketType()==WCPPacketTypes.CB_RESPONSE)
                    {
                        // reqid has the form source@sid@reqId
                        String id = cbe.getWCPPacket().getHeaderAsTable().get("reqid");
                        // Needs at least three parts; e.g. node@s12@r7 gives source node, session
                        // s12 and request r7. A missing header or fewer parts throws, and the
                        // exception is logged below.
                        String[] splt = id.split("@");
                        String reqSource = splt[0];
                        String sid = splt[1];
                        String reqId = splt[2];
                        WCPFuture future = WCPSessionManager.removeWCPFutureObj(reqId);
                        // When no future comes back for the id, the response is only logged.
                        if(future!=null)
                        {
                            String data = new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8");
                            // The payload is decoded as UTF-8 and parsed into a Hashtable; any
                            // other parsed type fails the cast, and the failure is logged.
                            Hashtable<String,String> ht = (Hashtable<String,String>)HttpDataWraper.getObject(data);
                            WCPResponse res = new WCPResponse(ht, null);
                            future.setResponse(res);
                        }
                        else
                        {
                            logger.info("[WCP][No WCPFutureObject CBRequest]["+reqSource+"]["+sid+"]["+reqId+"]");
                        }
                    } else {
                        logger.warning("Invalid packet inside WCPCBResponse-Handler; packettype="+cbe.getWCPPacket().getPacketType());
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "WCPERR--> Error while executing WCPCBReponse inside", ex);
                }
            }
            // Recorded for every event, including null, unmatched and failing ones, under the
            // CBResponseHandler label.
            WCPSessionManager.getWCPStats().addWCPHandlerProcessingTime("CBResponseHandler", System.currentTimeMillis() - processTime);
        }
    }
}
