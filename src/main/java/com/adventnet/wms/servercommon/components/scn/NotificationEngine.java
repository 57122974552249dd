/*
 * Queues callback events per prd and dispatches them over WCP, allowing at most dispatchCount
 * handlers in flight for each prd. sendCBNotification adds an event to its prd's PRDManager queue
 * and starts a DispatchHandler if a slot is free. The handler runs the listener's preProcess,
 * sends the event, records nfid→prd in the shared sentMap and registers the event with
 * NotificationTimeOutListener. A response, error or timeout frees the slot through updateResponse,
 * which starts the next handler when events are waiting. When responseThreads is positive,
 * responded events pass through a BufferedQueue to ResponseTask, which maps the response code to a
 * listener callback or a retry.
 */
package com.adventnet.wms.servercommon.components.scn;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.io.File;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Notification Engine handles the dispatching of each notification at the prd
 * level.
 *
 * Operations : 1. Handles the dispatching of Notification from each category,
 * at the PRD level. 2. Maintains two maps one for maintaining the status of
 * each notification and the other for maintaining the list of PRDs in this
 * engine. 3. Handles the Timeout and NotRegistered response from the
 * NotificationService.
 */
public class NotificationEngine
{

    private static Logger logger = Logger.getLogger(NotificationEngine.class.getName());
    private String manager;
    private String engine;
    private int dispatchCount;
    private int responseThreadsCount;
    private String serverip;
    private boolean isResponseEnabled = false ;
    private int timeoutInSecs;
    private int maxRetryCount;
    private String cluster;
    private NotificationEngineTask task;
    /**
     * One PRDManager per prd, created on first use; each has its own disk-backed queue and
     * in-flight count.
     */
    private ConcurrentHashMap<String, PRDManager> prdMap = new ConcurrentHashMap<String, PRDManager>();
    /**
     * Supplied by the caller; maps each sent event's nfid to its prd until the response is
     * handled.
     */
    private ConcurrentHashMap<String, String> sentMap;
    private BlockingQueue<Runnable> freePRDQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor executor;
    private BufferedQueue responseQueue;
    private WMSThreadPoolExecutor responseExecutor;
    private CallBackWCPListener cblistener;

    /**
     * getLocalHost is called here, so a failed host lookup makes the constructor throw.
     * responseQueue and responseExecutor are created, and isResponseEnabled set, only when
     * responseThreads is positive.
     */
    protected NotificationEngine(String manager, String engine, int dispatchCount, int responseThreads, CallBackListener listener, int timeoutInSecs, int retryCount, ConcurrentHashMap<String, String> sentMap) throws Exception
    {
        this.manager = manager;
        this.engine = engine;
        this.timeoutInSecs = timeoutInSecs;
        this.maxRetryCount = retryCount;
        this.dispatchCount = dispatchCount;
        this.responseThreadsCount = responseThreads ;
        serverip = InetAddress.getLocalHost().getHostAddress();
        cluster = DC.getCluster();
        if(responseThreads > 0)
        {
            isResponseEnabled = true ;
            StringBuffer strBuffer =new StringBuffer();
            strBuffer.append(manager).append("-").append(engine);
            // Spools under dataHome/newbqueue/nfe_api/<manager>-<engine>/response_tmp, beside each
            // prd's <prd>_tmp directory.
            responseQueue = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"nfe_api"+File.separator+(manager+"-"+engine)+File.separator+"response_tmp", "response", 1000, true,"SCN", strBuffer.toString());
            responseExecutor = new WMSThreadPoolExecutor("SCB/"+manager + "-" + engine + "-ResponseHandler", 1, responseThreadsCount, 30L, TimeUnit.SECONDS, responseQueue,new ResponseTask());
        }
        cblistener = new CallBackWCPListener(isResponseEnabled);
        this.sentMap = sentMap;
        // Handlers wait in the unbounded freePRDQueue; NotificationThreadFactory names the threads
        // "SCB/<manager>-<engine>-N".
        executor = new ThreadPoolExecutor(1, dispatchCount, 30L, TimeUnit.SECONDS, freePRDQueue, new NotificationThreadFactory("SCB/"+manager + "-" + engine));
        task = new NFETask(listener);
        logger.info("Nfe --> new NotificationEngine started engine = " + engine + " manager = "+ manager);
    }

    protected void sendCBNotification(WMSServiceCBEvent event)
    {
        String prd = event.getPrd();
        // putIfAbsent keeps a single PRDManager when two threads race to create one for the same
        // prd.
        if (!prdMap.containsKey(prd))
        {
            prdMap.putIfAbsent(prd, new PRDManager(prd));
        }
        prdMap.get(prd).add(event);
        StatsDB.addData("nfe_in_stats", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(),DC.getCluster(),event.getOpr(),1);
    }

    /**
     * Acts only on an nfid still in sentMap; removing it means a repeated response for that nfid
     * changes nothing.
     */
    protected void updateResponse(String nfid)
    {
        if (sentMap.containsKey(nfid))
        {
            String prd = sentMap.remove(nfid);
            if (!prdMap.containsKey(prd))
            {
                prdMap.put(prd, new PRDManager(prd));
            }
            prdMap.get(prd).updateResponse();
        }
    }

    /**
     * Frees the prd's slot, then hands the event to responseExecutor, which the constructor
     * creates only when responseThreads is positive.
     */
    protected void updateResponse(WMSServiceCBEvent event)
    {
        String prd = event.getPrd();
        if (!prdMap.containsKey(prd))
        {
            prdMap.put(prd, new PRDManager(prd));
        }
        prdMap.get(prd).updateResponse();
        responseExecutor.execute(event);
    }

    /**
     * shutdown refuses new handlers but lets queued ones run; the response executor is not stopped
     * here.
     */
    protected void close()
    {
        executor.shutdown();
    }

    private class PRDManager
    {

        private String prd;
        /**
         * Handlers counted as in flight for this prd; add raises it only up to dispatchCount.
         */
        private AtomicInteger dispatchedCount = new AtomicInteger();
        private BufferedQueue prdDispatchQueue;


        PRDManager(String prd)
        {
            this.prd = prd;
            StringBuffer strBuffer =new StringBuffer();
            strBuffer.append(manager).append("-").append(engine);
            prdDispatchQueue = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"nfe_api"+File.separator+manager+"-"+engine+File.separator+prd+"_tmp", prd, 1000, true,"SCN", strBuffer.toString());
        }

        void add(WMSServiceCBEvent event)
        {
            // The event is queued before the slot check, so if every slot is taken a later
            // updateResponse still finds it waiting.
            prdDispatchQueue.add(event);
            int count = dispatchedCount.get();
            // Compare-and-set loop claims a slot only while the count is below dispatchCount, and
            // reloads the count if another thread changed it. With dispatchCount 2 and the count
            // already 2, no handler starts and the event stays queued.
            while (count < dispatchCount && !dispatchedCount.compareAndSet(count, count + 1))
            {
                count = dispatchedCount.get();
            }
            if (count < dispatchCount)
            {
                executor.execute(new DispatchHandler(prd));
            }
        }

        /**
         * Runs when a dispatch finishes or finds nothing. If events are still queued it starts
         * another handler and increments the count; otherwise it decrements the count.
         */
        void updateResponse()
        {
            if (!prdDispatchQueue.isEmpty())
            {
                executor.execute(new DispatchHandler(prd));
                dispatchedCount.incrementAndGet();
            }
            else
            {
                dispatchedCount.decrementAndGet();
            }
        }

        WMSServiceCBEvent getEvent()
        {
            // A null result from get(5) releases this handler's slot through updateResponse.
            WMSServiceCBEvent event = (WMSServiceCBEvent)prdDispatchQueue.get(5);
            if(event == null){
            	updateResponse();
            }
        	return event;
        }
    }

    private class DispatchHandler implements Runnable
    {

        private String prd;

        DispatchHandler(String prd)
        {
            this.prd = prd;
        }

        /**
         * Exceptions are logged and swallowed so the pool thread survives a failing event.
         */
        @Override
        public void run()
        {
            try
            {
                PRDManager prdManager = prdMap.get(prd);
                WMSServiceCBEvent event = prdManager.getEvent();
                if (event != null)
                {
                    // handle runs the listener's preProcess; with no listener it returns true and
                    // the event is always sent.
                    if (task.handle(event))
                    {
                        dispatch(event);
                        String nfid = event.getNfid();
                        // Lets updateResponse(nfid) find which PRDManager to release when the
                        // response comes back.
                        sentMap.put(nfid, prd);
                        // Stamps the dispatch time and queues the event, so a "408" is raised if
                        // it is still pending after the timeout.
                        NotificationTimeOutListener.add(event);
                    }
                    else
                    {
                        StatsDB.addData("nfe_out_stats", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
                        // A rejected event is recorded with response "412" and its slot is freed
                        // at once, because no response will arrive for it.
                        StatsDB.addData("scn_response", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),"412", DC.getServertype(), DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
                        prdManager.updateResponse();
                    }
                }
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, "NFE_ERR --> Exception in NFE Dispatcher prd = " + prd + " engine = " + engine + " manager = " + manager, e);
            }
        }
    }

    private class NotificationThreadFactory implements ThreadFactory
    {

        private int counter = 0;
        private String prefix = "";

        public NotificationThreadFactory(String prefix)
        {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // Threads are named prefix-0, prefix-1 and so on, in the order they are created.
            return new Thread(r, prefix + "-" + counter++);
        }
    }

    /**
     * Adapts the CallBackListener to NotificationEngineTask; each hook does nothing when no
     * listener was given.
     */
    private class NFETask implements NotificationEngineTask
    {
        private CallBackListener listener;

        public NFETask(CallBackListener listener)
        {
            this.listener = listener;
        }

        @Override
        public boolean handle(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                return listener.preProcess(event);
            }
            return true;
        }

        @Override
        public void handleSuccess(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                listener.onSuccess(event, event.getResponseData());
            }
        }

        @Override
        public void handleFailure(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                listener.onFailure(event);
            }
        }

        @Override
        public void handleTimeOut(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                listener.onTimeout(event);
            }
        }

        public void handleNoRegisteration(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                listener.onCBNotRegistered(event);
            }
        }

        @Override
        public void handleonEventExpired(WMSServiceCBEvent event)
        {
            if (listener != null)
            {
                listener.onEventExpired(event);
            }
        }
    }

    private class ResponseTask implements WmsTask
    {
        /**
         * Routes by the string response code, which must be non-null, because a switch on a null
         * String throws.
         */
        @Override
             public void handle(Object object) {
            WMSServiceCBEvent event = (WMSServiceCBEvent) object;
            String responseCode = event.getResponseCode();
            switch (responseCode)
            {
                case "200":
                    task.handleSuccess(event);
                    break;
                case "408":
                    // The retry count records how many times the event has been sent. With
                    // maxRetryCount 3, an event at "3" is queued again and dispatch raises it to
                    // "4"; its next 408 then reports a timeout, so there are at most maxRetryCount
                    // + 1 sends.
                    if (Integer.parseInt(event.getRetryCount()) > maxRetryCount)
                    {
                        task.handleTimeOut(event);
                    }
                    else
                    {
                        sendCBNotification(event);
                    }
                    break;
                case "501":
                    ((NFETask) task).handleNoRegisteration(event);
                    break;
                case "412":
                    task.handleonEventExpired(event);
                    break;
                default:
                    task.handleFailure(event);
                    break;
            }
        }
    }



    /**
     * Raises the retry count, stamps the source IP and cluster, and requests a response code when
     * response handling is on. It then sends the serialized event to the "servicecb" WCP service
     * with nfid, manager and engine as headers.
     */
    private void dispatch(WMSServiceCBEvent event)
    {
        //  Retry Count
        if(event.getRetryCount() != null){
        	// Kept as a decimal string: null becomes "1" and "2" becomes "3".
        	event.setRetryCount(Integer.toString(Integer.parseInt(event.getRetryCount())+1));
        }           
        else{
        	event.setRetryCount("1");
        }           
        // To set Source IP and Source Cluster
        event.setSourceIP(serverip);
        event.setSourceCluster(cluster);
        //  To enable response code in Notification Services
        if (isResponseEnabled) {
        	event.enableResponse();
        }            

        WCPRequest wcpRequest = new WCPRequest("scn/sendcbtoals");
        wcpRequest.setTimeOut(timeoutInSecs);
        // Passing nfid , manager , engine as request headers
        wcpRequest.addHeader("nfid", event.getNfid());
        wcpRequest.addHeader("category", manager);
        wcpRequest.addHeader("listener", engine);
        wcpRequest.setData(HttpDataWraper.getString(event));
        try {    
            WCPDispatcher.sendRequest("servicecb", wcpRequest, cblistener);
            StatsDB.addData("nfe_out_stats", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "NFE_ERR --> Exception in NFE Dispatcher prd = " + event.getPrd() + " engine = " + engine + " manager = " + manager, e);
            StatsDB.addData("nfe_out_stats", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
            StatsDB.addData("scn_response", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),"400", DC.getServertype(), DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
            // A send exception is handled like a response: the slot is freed and the event goes to
            // responseExecutor.
            updateResponse(event);
        }
    }

    /**
     * Returns a new random UUID string.
     */
    protected static String geNfid()
    {
        return UUID.randomUUID().toString();
    }

}
