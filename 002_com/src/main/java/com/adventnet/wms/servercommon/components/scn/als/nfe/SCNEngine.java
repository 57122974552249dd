/*
 * Queues callback events for one product, category and listener, and sends them from a dedicated
 * dispatcher thread to registered app-server IPs, with a cap on how many sends each IP can have in
 * flight. Callers add events through sendCBNotification. The dispatcher polls them from the
 * buffered dispatch queue, takes a free slot token for an IP and sends the event, and the token
 * stays held until updateResponse gives it back. Caller threads and the dispatcher share ipMap
 * (active IPs and their limits), blockedIPMap (limits kept for blocked IPs), dispatchedIPMap
 * (in-flight counts) and the token queue. The nfid-to-engine sentMap is shared with the owner that
 * routes responses back here.
 */
package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNSubscriberInfo;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCNEngine {

    private static Logger logger = Logger.getLogger(SCNEngine.class.getName());

    private String prd;
    private String category;
    private String listener;
    private String engine;
    private String apiname;

    /**
     * Default lifetime in milliseconds for events that arrive with expiry -1, so an event queued
     * at time T expires at T + 300000.
     */
    private int expiryThreshold = 300000;
    
    /**
     * Active IPs mapped to their concurrent-send limit. updateResponse returns a token to the pool
     * only while the IP is still here, and the dispatcher drops tokens whose IP is no longer here.
     */
    private ConcurrentHashMap<String, Integer> ipMap = new ConcurrentHashMap<>();
    /**
     * In-flight send count per IP, raised by the dispatcher before a send and lowered by
     * updateResponse. An entry can outlive the IP's removal until its count reaches 0, so
     * responses that arrive late are still counted.
     */
    private ConcurrentHashMap<String, AtomicInteger> dispatchedIPMap = new ConcurrentHashMap<>();
    /**
     * Limits of blocked IPs, kept so unblock can put the same number of tokens back.
     */
    private ConcurrentHashMap<String, Integer> blockedIPMap = new ConcurrentHashMap<>();

    /**
     * nfid to engine name, shared with the owner; each successful send records its nfid here.
     */
    private ConcurrentHashMap<String, String> sentMap;

    /**
     * Holds events between sendCBNotification and the dispatcher; its path lies under
     * ServerUtil.dataHome and is built from prd, category and listener.
     */
    private BufferedQueue dispatchQueue;
    /**
     * Token pool: an IP appears here once per free dispatch slot. An IP registered with a limit of
     * 3 is added three times. The dispatcher takes one copy per send, and updateResponse puts it
     * back. registerIP, removeIP, block and unblock lock this queue while changing it together with
     * ipMap and dispatchedIPMap.
     */
    private BlockingQueue<String> freeIPQueue = new LinkedBlockingQueue<>();

    private Dispatcher dispatcher;

    private DMTreeNode scnManagerNode;
    /**
     * Replaced on each registerIP call; dispatch counts successful sends on whichever node is
     * current.
     */
    private DMTreeNode taskNode;
    private DMTreeNode scnEngineNode;

    /**
     * The dispatcher starts at once, before any IP is registered. An event that reaches it while
     * no IP is active or blocked is answered with 501 straight away.
     */
    protected SCNEngine(String prd, String category, String listener, ConcurrentHashMap<String, String> sentMap, DMTreeNode scnManagerNode) {
        this.prd = prd;
        this.category = category;
        this.listener = listener;
        this.sentMap = sentMap;
        this.engine = category + "." + listener;

        this.scnManagerNode = scnManagerNode;
        this.dispatchQueue = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"nfe_api"+File.separator+prd+File.separator+category+"-"+listener+"_tmp", category + "-" + listener, 1000, true, "SCN", "Dispatch_Queue");
        
        dispatcher = new Dispatcher();
        dispatcher.start();

        scnEngineNode = new DMTreeNode("SCNEngine", null, scnManagerNode);

        logger.info("SCN --> new NotificationEngine started prd = " + prd + " category = " + category + " listener = " + listener);
    }

    /**
     * Adds the subscriber's IP with maxConcurrentRequest tokens, so a limit of 3 puts three copies
     * in the pool. An IP that is already active keeps its old limit and tokens; the call then only
     * replaces taskNode and, if the IP is in blockedIPMap, tries unblock.
     */
    protected void registerIP(CallBackSubscriber subscriber) {
        String ip = subscriber.getSubscriberIP();
        String apiname = subscriber.getAPIName();
        int maxConcurrrentCount = subscriber.getMaxConcurrentRequest();

        taskNode = new DMTreeNode(listener, null, scnEngineNode, true, true);

        synchronized (freeIPQueue) {
            if (!ipMap.containsKey(ip)) {
                ipMap.put(ip, maxConcurrrentCount);
                // Holds the api name of the latest newly added IP; removeIP(String) and the
                // unregister stats use it.
                this.apiname=apiname;
                // putIfAbsent keeps a counter left behind by a removal whose sends are still
                // waiting for responses, so their later updateResponse calls decrement that same
                // counter.
                dispatchedIPMap.putIfAbsent(ip, new AtomicInteger());
                for (int i = 0; i < maxConcurrrentCount; i++) {
                    freeIPQueue.add(ip);
                }
                logger.info("SCN --> new IP added prd = " + prd + " category = " + category + " listener = " + listener + " ip = " + ip + " count = " + maxConcurrrentCount);
            }
        }

        // block takes the IP out of ipMap, so a blocked IP that registers again is re-added above
        // with its current limit. unblock then finds it active, adds no tokens and only logs.
        if(blockedIPMap.containsKey(ip)) {
            unblock(ip);
        }
        
    }

    /**
     * Takes the IP out of the active set, and its free tokens out of the pool, under the pool
     * lock. Tokens held by in-flight sends are not in the pool; their counter stays in
     * dispatchedIPMap until updateResponse brings it to 0.
     */
    protected void removeIP(CallBackSubscriber subscriber) {
	
        String ip = subscriber.getSubscriberIP();

        synchronized (freeIPQueue) {

            int maxConcurrrentCount = 0;
            if (ipMap.containsKey(ip)) {
                maxConcurrrentCount = ipMap.remove(ip);
            }

            // Each remove drops one copy and returns false once none is left, so tokens held by
            // unanswered sends are simply not found here.
            for (int i = 0; i < maxConcurrrentCount; i++) {
                freeIPQueue.remove(ip);
            }

            if (dispatchedIPMap.containsKey(ip)) {
                AtomicInteger i = dispatchedIPMap.get(ip);
                if (i.get() == 0) {
                    dispatchedIPMap.remove(ip);
                }
            }
        }
		// Subscriber details and the blocked entry are cleared outside the pool lock.
		SCNSubscriberInfo.removeSubscriberDetails(subscriber);
        blockedIPMap.remove(ip);

        // With no active or blocked IP left, the interrupt wakes a dispatcher blocked in take or
        // poll. The event it holds keeps a null ip, and on the retry pass the pool is empty, so
        // that event is answered 400.
        if (ipMap.isEmpty() && blockedIPMap.isEmpty()) {
            dispatcher.interrupt();
        }

        StatsDB.addData("scn_subscriber_info", apiname, prd, category, listener, "UNRegister", DC.getServertype() , DC.getCluster(), subscriber.getSubscriberIP(), 1);
        logger.info("SCN --> new IP removed prd = " + prd + " category = " + category + " listener = " + listener + " ip = " + ip);
    }

    /**
     * Same steps as removeIP(CallBackSubscriber), for callers that have only the IP, such as
     * updateResponse after a 501. Subscriber details are removed using the engine's stored
     * apiname.
     */
    protected void removeIP(String ip) {
        synchronized (freeIPQueue) {

            int maxConcurrrentCount = 0;
            if (ipMap.containsKey(ip)) {
                maxConcurrrentCount = ipMap.remove(ip);
            }

            for (int i = 0; i < maxConcurrrentCount; i++) {
                freeIPQueue.remove(ip);
            }

            if (dispatchedIPMap.containsKey(ip)) {
                AtomicInteger i = dispatchedIPMap.get(ip);
                if (i.get() == 0) {
                    dispatchedIPMap.remove(ip);
                }
            }
		}
		SCNSubscriberInfo.removeSubscriberDetails(apiname,prd,category,listener,ip);
        blockedIPMap.remove(ip);

        if (ipMap.isEmpty() && blockedIPMap.isEmpty()) {
            dispatcher.interrupt();
        }

        StatsDB.addData("scn_subscriber_info", apiname, prd, category, listener, "UNRegister", DC.getServertype() , DC.getCluster(), ip, 1);
        logger.info("SCN --> IP removed prd = " + prd + " category = " + category + " listener = " + listener + " ip = " + ip );
    }


    /**
     * Stops dispatching to an active IP: its limit moves to blockedIPMap and its free tokens leave
     * the pool. An IP that isn't active returns at once, so a second block changes nothing.
     * In-flight counts stay in dispatchedIPMap for updateResponse.
     */
    protected void block(String ip) {
        synchronized (freeIPQueue) {
            Integer maxConcurrrentCount = ipMap.remove(ip);
            if (maxConcurrrentCount == null) {
                return;
            }
            // putIfAbsent keeps a limit already saved for this IP.
            blockedIPMap.putIfAbsent(ip, maxConcurrrentCount);

            for (int i = 0; i < maxConcurrrentCount; i++) {
                freeIPQueue.remove(ip);
            }
        }

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("SCN -->  Blocked ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
        logger.info(strBuffer.toString());
    }

    /**
     * Restores a blocked IP with the limit saved at block time and a fresh in-flight count of 0.
     * The blockedIPMap entry is not removed here, and an IP that is already active gets no extra
     * tokens.
     */
    protected void unblock(String ip) {
        if(blockedIPMap.containsKey(ip)) {
            int maxConcurrrentCount = blockedIPMap.get(ip);
            synchronized (freeIPQueue) {
                if (!ipMap.containsKey(ip)) {
                    ipMap.put(ip, maxConcurrrentCount);
                    // put, unlike the putIfAbsent in registerIP, replaces any leftover counter
                    // with 0.
                    dispatchedIPMap.put(ip, new AtomicInteger());

                    for (int i = 0; i < maxConcurrrentCount; i++) {
                        freeIPQueue.add(ip);
                    }
                }
            }
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("SCN -->  Unblocked ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
        } else {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("SCN --> Unable to unblock ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
        }
    }

    /**
     * Fills in an nfid and an expiry if they are missing, then queues the event; the dispatcher
     * sends it later on its own thread.
     */
    protected void sendCBNotification(WMSServiceCBEvent event) {
        if (event.getALSNfid() == null) {
            // A random UUID, which becomes the sentMap key that routes the response back.
            String nfid = geNfid();
            event.setALSNfid(nfid);
        }
        // -1 means no expiry was set, so an event queued at T gets T + 300000, about five minutes.
        if (event.getExpiryTime() == -1l) {
            event.setExpiryTime(System.currentTimeMillis() + expiryThreshold);
        }
        StatsDB.addData("als_nfe_in_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), DC.getServertype(), DC.getCluster(), event.getOpr(), 1);
        dispatchQueue.add(event);
    }

    /**
     * Releases the slot that a send held. A 501 response first removes the IP, so no token goes
     * back afterwards. For an active IP the count drops and one token returns: with limit 2 and
     * two sends in flight, one response leaves count 1 and one token in the pool. For an inactive
     * IP the count drops, and the entry is removed once it reaches 0.
     */
    protected void updateResponse(String nfid, String appServerIP, String response) {
        if(appServerIP != null && "501".equals(response)) {
            removeIP(appServerIP);
        }
        if(appServerIP != null && ipMap.containsKey(appServerIP)) {
            dispatchedIPMap.get(appServerIP).decrementAndGet();
            freeIPQueue.add(appServerIP);
        } else if(appServerIP != null && dispatchedIPMap.containsKey(appServerIP)&&dispatchedIPMap.get(appServerIP).decrementAndGet()==0){
            dispatchedIPMap.remove(appServerIP);
        }
    }

    /**
     * The dispatcher goes on sending queued events and exits at the first pass that finds the
     * queue empty.
     */
    protected void drain() {
        dispatcher.drain();
    }

    /**
     * The dispatcher exits before its next loop pass, and events still in the dispatch queue are
     * not sent.
     */
    protected void close() {
        dispatcher.close();
    }

    private class Dispatcher extends Thread {
        /**
         * Volatile because close and drain set these flags from other threads while run reads
         * them.
         */
        private volatile boolean isActive = true;
        private volatile boolean isDrain = false;

        public Dispatcher() {
            super("NFE/" + prd + "-" + category + "." + listener + "-dispatcher");
        }

        /**
         * Loops until closed or drained. For each event that preProcess accepts, it keeps trying
         * IPs until one send succeeds or the event gets a 400, 501 or 412 response. An exception
         * while handling one event is logged and the loop continues.
         */
        @Override
        public void run() {

            logger.info("SCN -->  Dispatcher Thread Started - " + prd + "-" + category + "." + listener + "");
            ThreadsManager.add("SCN", engine, "Dispatcher");

            while (isActive) {
                try {

                    if (isDrain && dispatchQueue.isEmpty()) {
                        break;
                    }

                    WMSServiceCBEvent event = (WMSServiceCBEvent) dispatchQueue.poll();

                    if (event != null) {
                        // events rejected by pre-processing are only recorded with response 401
                        if (ServiceCBNotificationManager.preProcess(event)) {

                            long expirytime;

                            // False on the first pass, so an empty pool first makes the dispatcher
                            // wait for a token; after any failed attempt, an empty pool ends the
                            // event with 400.
                            boolean retry = false;

                            while (true) {

                                if (retry && freeIPQueue.isEmpty()) {
                                    event.setResponseCode("400");
                                    SCNDispatcher.dispatchCBResponse(event);

                                    break;
                                }

                                String ip = null;

                                // With no active or blocked IP, no one can take the event, so it
                                // is answered 501 now rather than left waiting.
                                if (ipMap.isEmpty() && blockedIPMap.isEmpty()) {
                                    event.setResponseCode("501");
                                    SCNDispatcher.dispatchCBResponse(event);
                                    break;
                                }

                                expirytime = event.getExpiryTime();

                                // An expiry of 30 or less waits for a token with no time limit.
                                if (expirytime <= 30) {
                                    try {
                                        ip = freeIPQueue.take();
                                    } catch (InterruptedException e) {
                                    }
                                } else {
                                    try {
                                        // Waits at most until the expiry: an expiry of T + 300000
                                        // polled at T + 1000 waits 299000 ms. If that time has
                                        // already passed, ip stays null.
                                        long waittime = expirytime - System.currentTimeMillis();
                                        if (waittime > 0) {
                                            ip = freeIPQueue.poll(waittime, TimeUnit.MILLISECONDS);
                                        }
                                    } catch (InterruptedException e) {
                                    }
                                    // Once the clock passes the expiry, the event is answered 412
                                    // whether or not a token arrived.
                                    if (System.currentTimeMillis() > expirytime) {
                                        event.setResponseCode("412");
                                        // A token taken just as the event expired goes back.
                                        if (ip != null && ipMap.containsKey(ip)) {
                                            freeIPQueue.add(ip);
                                        }
                                        StatsDB.addData("als_nfe_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
                                        StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getResponseCode(), DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
                                        SCNDispatcher.dispatchCBResponse(event);
                                        break;
                                    }
                                }

                                // A token whose IP was removed or blocked while it sat in the pool
                                // has no limit or counter; it is dropped and the loop tries again.
                                Integer limit = ip != null ? ipMap.get(ip) : null;
                                AtomicInteger dispatched = ip != null ? dispatchedIPMap.get(ip) : null;
                                if (limit != null && dispatched != null) {
                                    // Counts the send before dispatching. With limit 3 and 3
                                    // already in flight the count becomes 4, so no send happens
                                    // and the count is undone below.
                                    if (dispatched.incrementAndGet() <= limit) {
                                        event.setAppServerIp(ip);
                                        try {
                                            // On success the token and the raised count stay held
                                            // until updateResponse releases them.
                                            if(dispatch(event)) {
                                                break;
                                            } else {
                                                // A failed send blocks the IP, which takes its other
                                                // tokens out of the pool; the count is then undone
                                                // and the next pass tries another IP.
                                                block(ip);
                                            }
                                        } catch (Exception e) {
                                            logger.log(Level.WARNING, "SCN --> Exception in NotificationEngine dispatch engine - " + engine + " prd - " + prd, e);
                                            block(ip);
                                        }

                                    }
                                    // Reached on every path that did not end in a successful send:
                                    // failed dispatch, exception or over the limit.
                                    dispatched.decrementAndGet();
                                }
                                retry = true;
                            }
                        } else {
                            StatsDB.addData("als_nfe_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
                            StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), "401", DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "SCN --> Exception in NotificationEngine dispatch engine - " + engine + " prd - " + prd, e);
                }
            }
            ThreadsManager.remove();
            logger.info("SCN -->  Dispatcher Thread completed - " + prd + "-" + category + "." + listener + "" + " isActive - "
                    + isActive + " isDrain = " + isDrain);
        }


        /**
         * Sends through SCNDispatcher, setting retry count "1" if none is set. Success records
         * nfid to engine in sentMap so the response can be routed to this engine; failure records
         * a 400 response in stats.
         */
        private boolean dispatch(WMSServiceCBEvent event) {
            if(event.getRetryCount() == null) {
                event.setRetryCount("1");
            }
            boolean isDispatched=SCNDispatcher.dispatchCBEvent(event);
            if (isDispatched) {
                sentMap.put(event.getALSNfid(), engine);
                taskNode.incrementCount();
                StatsDB.addData("als_nfe_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
            } else {
                StatsDB.addData("als_nfe_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
                StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), "400", DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(), 1);
            }
            return isDispatched;
        }

        void close() {
            isActive = false;
            logger.info("SCN -->  Dispatcher Thread Closed - " + prd + "-" + category + "." + listener + "");
        }

        void drain() {
            isDrain = true;
            logger.info("SCN -->  Dispatcher Thread Drained - " + prd + "-" + category + "." + listener + "");
        }
    }

    public static String geNfid() {
        return UUID.randomUUID().toString();
    }
}
