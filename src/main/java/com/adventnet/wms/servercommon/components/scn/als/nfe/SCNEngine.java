/*
 * Runs one notification engine per category and listener. Events enter through sendCBNotification
 * into a disk-backed BufferedQueue, and a single Dispatcher thread sends each one to a subscriber
 * IP. It picks the IP by taking a slot from freeIPQueue, where an IP appears once per request it
 * may have in flight. registerIP, removeIP, block and unblock change ipMap, blockedIPMap and the
 * slots while holding the freeIPQueue lock. updateResponse frees a slot when the reply arrives,
 * and close or drain stop the thread.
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
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This object contains the details of current status of all
 * Notification Request details that are yet to process.
 */

public class SCNEngine 
{
    private static Logger logger = Logger.getLogger(SCNEngine.class.getName());

    private String prd;
    private String category;
    private String listener;
    private String engine;
    private String apiname;
    
    private int expiryThreshold = 300000;
    /**
     * Active subscriber IP to the maximum number of requests it may have in flight. A blocked IP
     * is moved out of here into blockedIPMap with the same count.
     */
    private ConcurrentHashMap<String, Integer> ipMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Per-IP count of requests sent and not yet answered. An entry can outlive the IP's removal
     * from ipMap, so updateResponse can still count down late replies; removeIP drops it only when
     * the count is zero.
     */
    private ConcurrentHashMap<String, AtomicInteger> dispatchedIPMap = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Blocked IP to the maximum concurrent count it had in ipMap, kept so unblock can restore the
     * same number of slots.
     */
    private ConcurrentHashMap<String, Integer> blockedIPMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Shared with the caller: nfid to engine name. Filled on a successful dispatch and cleared in
     * updateResponse.
     */
    private ConcurrentHashMap<String, String> sentMap;

    private BufferedQueue dispatchQueue;
    /**
     * Free slots: an IP registered with a count of 3 appears here three times, and taking one
     * entry reserves one request. The queue object is also the lock for every change to the IP
     * maps and the slots.
     */
    private BlockingQueue<String> freeIPQueue = new LinkedBlockingQueue<String>();
    private Dispatcher dispatcher;
   	private DMTreeNode scnManagerNode;
	private DMTreeNode taskNode;
    private DMTreeNode scnEngineNode;

    /**
     * The queue path is built from ServerUtil.dataHome, then newbqueue, nfe_api, prd, and
     * category-listener_tmp. The dispatcher starts at once and waits on an empty slot queue until
     * some IP registers.
     */
    protected SCNEngine(String prd, String category, String listener, ConcurrentHashMap<String, String> sentMap, DMTreeNode scnManagerNode) 
	{
        this.prd = prd;
        this.category = category;
        this.listener = listener;
        this.sentMap = sentMap;
        this.engine = category+"."+listener;
		this.scnManagerNode = scnManagerNode;
        dispatchQueue = new BufferedQueue(
                            ServerUtil.dataHome+
                            "newbqueue"+File.separator+
                            "nfe_api"+File.separator+
                            prd+File.separator+
                            category+"-"+listener+"_tmp",
                            category+"-"+listener,
                            1000, true, "SCN", "Dispatch_Queue");
        dispatcher = new Dispatcher();
        dispatcher.start();
        scnEngineNode = new DMTreeNode("SCNEngine",null,scnManagerNode);
        logger.info("SCN --> new NotificationEngine started prd = "+prd+" category = "+category+" listener = "+listener);
    }
    
    /**
     * Registers a subscriber's slots. An IP not in ipMap gets its maximum count added to ipMap and
     * as entries in freeIPQueue. For an IP already present, slots are refilled only when events
     * are waiting and no slot is free, and its dispatched count is reset. An IP still in
     * blockedIPMap is then unblocked.
     */
    protected void registerIP(CallBackSubscriber subscriber) 
    {
        String ip = subscriber.getSubscriberIP();
        String apiname = subscriber.getAPIName();
        int maxConcurrrentCount = subscriber.getMaxConcurrentRequest();
		// Replaced on every registration; dispatch increments whichever node was set last.
		taskNode = new DMTreeNode(listener,null,scnEngineNode,true,true);
        synchronized(freeIPQueue) {
            if(!ipMap.containsKey(ip)) {
                ipMap.put(ip, maxConcurrrentCount);
                // Holds the API name of the last newly added IP; removeIP uses it for stats and
                // subscriber cleanup.
                this.apiname = apiname;
                dispatchedIPMap.putIfAbsent(ip,new AtomicInteger());
                for(int i=0;i<maxConcurrrentCount;i++) {
                    freeIPQueue.add(ip);
                }
                logger.info("SCN --> new IP added prd = "+prd+" category = "+category+" listener = "+listener+" ip = "+ip+" count = "+maxConcurrrentCount);
                StatsDB.addData("scn_subscriber_info",apiname,prd,category,listener,"addIP",DC.getServertype(), DC.getCluster(), subscriber.getSubscriberIP(),1);
            } else {
                StatsDB.addData("als_scn_debug",null,prd,category,listener,DC.getServertype(), DC.getCluster(), null,"addIP",ip,1);
                // Example: an IP with 2 slots has both in use and events are queued. Two more
                // entries are added and its counter restarts at 0, so up to 2 further requests can
                // go out.
                if(!dispatchQueue.isEmpty() && freeIPQueue.isEmpty()) {
                    for(int i=0;i<maxConcurrrentCount;i++) {
                        freeIPQueue.add(ip);
                    }
                    dispatchedIPMap.put(ip,new AtomicInteger());
                    logger.info("SCN --> new freeIP added prd = "+prd+" category = "+category+" listener = "+listener+" addIP = "+ip+" count = "+maxConcurrrentCount);
                    StatsDB.addData("scn_subscriber_info",apiname,prd,category,listener,"freeIP",DC.getServertype(), DC.getCluster(), subscriber.getSubscriberIP(),1);
                }
            }
        }
        // Runs outside the lock. If the IP had been blocked, block removed it from ipMap, so the
        // branch above re-added it with the new count. unblock then only drops the blocked entry,
        // because ipMap already holds the IP.
        if(blockedIPMap.containsKey(ip)) {
            unblock(ip);
        }
    }

    protected void removeIP(CallBackSubscriber subscriber) 
    {
        String ip = subscriber.getSubscriberIP();
        removeIP(ip);
        logger.info("SCN --> unregisterFromNFEngine prd = "+prd+" category = "+category+" listener = "+listener+" ip = "+ip);
    }
    
    /**
     * Removes an IP's count from ipMap and the same number of entries from freeIPQueue.
     * BlockingQueue.remove drops one occurrence per call and returns false when none is left, so
     * slots the dispatcher is holding are simply not found. Because the IP is gone from ipMap,
     * updateResponse will not put those slots back.
     */
    protected void removeIP(String ip) {
        int i;
        synchronized(freeIPQueue) {
            int maxConcurrrentCount = 0;
            if(ipMap.containsKey(ip)) {
                maxConcurrrentCount = ipMap.remove(ip);
                StatsDB.addData("scn_subscriber_info",apiname,prd,category,listener,"UNRegister",DC.getServertype(), DC.getCluster(), ip,1);
                StatsDB.addData("scn_subscriber_info",apiname,prd,category,listener,"removeIP",DC.getServertype(), DC.getCluster(), ip,1);
                for(i=0;i<maxConcurrrentCount;i++) {
                    freeIPQueue.remove(ip);
                }
                logger.info("SCN --> new IP removed prd = "+prd+" category = "+category+" listener = "+listener+" appserverip = "+ip);
            } else {
                StatsDB.addData("als_scn_debug",null,prd,category,listener,DC.getServertype(), DC.getCluster(), null,"removeIP",ip,1);
                logger.info("SCN --> Unable to remove prd = "+prd+" category = "+category+" listener = "+listener+" appserverip = "+ip);
            }

            // A non-zero count means replies are still due; the entry stays so updateResponse can
            // count it down and drop it at zero.
            if(dispatchedIPMap.containsKey(ip)) {
                AtomicInteger i1 = dispatchedIPMap.get(ip);
                if (i1.get() == 0) {
                    dispatchedIPMap.remove(ip);
                }
            }
        }

       // Removing all the subscriber details
       SCNSubscriberInfo.removeSubscriberDetails(apiname, prd, category, listener, ip);

        // Clears any blocked state too, so a removed IP cannot come back through unblock.
        blockedIPMap.remove(ip);
        // With no active or blocked IP left, the interrupt wakes the dispatcher if it is waiting
        // in take or poll. If it is not waiting, the interrupt flag makes its next wait end at
        // once. The held event then gets a 400 if no slot is free, and later events get a 501.
        if(ipMap.isEmpty() && blockedIPMap.isEmpty()) {
            logger.info("SCN --> Both ipMap and blockedIPMap are empty. prd = "+prd+" category = "+category+" listener = "+listener+" ip = "+ip);
            dispatcher.interrupt();
        }
        logger.info("SCN --> IP removed prd = "+prd+" category = "+category+" listener = "+listener+" ip = "+ip);
    }

    /**
     * Takes an IP out of rotation after a failed send: its count moves to blockedIPMap and its
     * free slots are removed, while its dispatched count is left as is. The else branch is also
     * taken for an IP that was never registered.
     */
    protected void block(String ip) {
        int i, maxConcurrrentCount;
        StringBuffer strBuffer;
        synchronized(freeIPQueue) {
        if(!blockedIPMap.containsKey(ip) && ipMap.containsKey(ip)) {
            maxConcurrrentCount = ipMap.remove(ip);
            blockedIPMap.put(ip,maxConcurrrentCount);
            for(i=0;i<maxConcurrrentCount;i++) {
                freeIPQueue.remove(ip);
            }
            strBuffer = new StringBuffer();
            strBuffer.append("SCN -->  Blocked ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
            StatsDB.addData("als_scn_debug",null,prd,category,listener,DC.getServertype(), DC.getCluster(), null,"blockIP",ip,1);
        } else {
            strBuffer = new StringBuffer();
            strBuffer.append("SCN --> already blocked ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
        }
        }
    }

    /**
     * Restores a blocked IP's slots and resets its dispatched count, unless the IP was registered
     * again in the meantime. In that case only the blocked entry is dropped.
     */
    protected void unblock(String ip) {
        int maxConcurrrentCount;
        StringBuffer strBuffer;
        if(blockedIPMap.containsKey(ip)) {
            maxConcurrrentCount = blockedIPMap.remove(ip);
            synchronized(freeIPQueue) {
                if(!ipMap.containsKey(ip)) {
                    ipMap.put(ip,maxConcurrrentCount);
                    dispatchedIPMap.put(ip,new AtomicInteger());
                    for(int i=0;i<maxConcurrrentCount;i++) {
                        freeIPQueue.add(ip);
                    }
                }
            }
            strBuffer = new StringBuffer();
            strBuffer.append("SCN -->  Unblocked ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
            StatsDB.addData("als_scn_debug",null,prd,category,listener,DC.getServertype(), DC.getCluster(), null,"unblockIP",ip,1);
        } else {
            strBuffer = new StringBuffer();
            strBuffer.append("SCN --> Unable to unblock ip = ").append(ip).append("prd = ").append(prd).append(" engine = ").append(engine);
            logger.info(strBuffer.toString());
        }

    }
    
    /**
     * Gives the event a random nfid if it has none, so sentMap and updateResponse can key on it,
     * then queues it for the dispatcher.
     */
    protected void sendCBNotification(WMSServiceCBEvent event) {
        if(event.getALSNfid() == null) {
            String nfid = geNfid();
            event.setALSNfid(nfid);
        }
        StatsDB.addData("als_nfe_in_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(),1);
        dispatchQueue.add(event);
    }
    
    /**
     * Handles the reply to a dispatched event. A "501" reply removes the IP first, so its slot is
     * not given back. Otherwise, for an active IP, the count goes down (never below zero) and one
     * slot returns to freeIPQueue. For an IP no longer active, only the count goes down, and the
     * entry is dropped at zero. Example: an IP removed with 2 requests in flight goes 2 to 1 to 0,
     * then its entry is removed.
     */
    protected void updateResponse(String nfid, String appServerIP, String response) {
        if(appServerIP != null) {
            if ("501".equals(response)) {
                removeIP(appServerIP);
            }
        }
        sentMap.remove(nfid);
        if(appServerIP != null && ipMap.containsKey(appServerIP)) {
            if(dispatchedIPMap.get(appServerIP).get() > 0){
                dispatchedIPMap.get(appServerIP).decrementAndGet();
            }
            freeIPQueue.add(appServerIP);
        } else if(appServerIP != null && dispatchedIPMap.containsKey(appServerIP)) {
            if(dispatchedIPMap.get(appServerIP).decrementAndGet() == 0) {
                dispatchedIPMap.remove(appServerIP);
            }
        }
        StatsDB.addData("als_scn_debug",null,prd,category,listener,DC.getServertype(), DC.getCluster(), response,"responseUpdated",appServerIP,1);
    }
    
    /**
     * Discards every queued event that is not yet dispatched; events already sent stay in sentMap.
     */
    protected void dropDispatchQueue() {
        dispatchQueue.dropAll();
    }

    protected int getQueueSize() {
        return dispatchQueue.size();
    }

    /**
     * The dispatcher keeps going until the queue is empty, then exits.
     */
    protected void drain() {
        dispatcher.drain();
    }

    /**
     * Stops the dispatcher after its current loop pass. A thread waiting in take keeps waiting
     * until a slot is freed or it is interrupted.
     */
    protected void close() {
        dispatcher.close();
    }

    /**
     * The single consumer of dispatchQueue; it sends one event at a time and holds one slot for
     * each send.
     */
    private class Dispatcher extends Thread {

        private volatile boolean isActive = true;
        private volatile boolean isDrain = false;
        public Dispatcher() {
            super("NFE/"+prd+"-"+category+"."+listener+"-dispatcher");
        }

        public void run() {
            logger.info("SCN -->  Dispatcher Thread Started - "+prd+"-"+category+"."+listener);
            ThreadsManager.add("SCN",engine,"Dispatcher");
            boolean retry;
            while(isActive) {
                WMSServiceCBEvent event=null;
                try {
                    // After drain is set, polling continues only while events remain, so queued
                    // work is finished before the thread ends.
                    if(!isDrain || !dispatchQueue.isEmpty()) {
                        event = (WMSServiceCBEvent)dispatchQueue.poll();
                    } else { 
                        // drained and nothing left to dispatch
                        break;
                    }
                    if(event != null) {
                        retry = false;
                        // Events that fail preProcess are recorded as 401 in stats only; no
                        // callback response is sent from here.
                        if(ServiceCBNotificationManager.preProcess(event)) {
                            // Each pass tries one slot. A failed attempt (limit exceeded, stale
                            // IP, blocked IP or no IP) sets retry and loops for another slot.
                            dispatch_loop : while(true) {
                                // On a retry with no free slot, the event is answered with 400
                                // rather than waiting again.
                                if(retry && freeIPQueue.isEmpty()) {
                                    event.setResponseCode("400");
                                    StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
                                    StatsDB.addData("als_scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getSourceIP(),"SCNEngine",event.getAppServerIp(),1);
                                    SCNDispatcher.dispatchCBResponse(event);
                                    break dispatch_loop;
                                }
                                String ip = null;
                                // No IP is registered or blocked, so no slot can ever appear;
                                // answer 501 at once.
                                if(ipMap.isEmpty() && blockedIPMap.isEmpty()) {
                                    event.setResponseCode("501");
                                    StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
                                    StatsDB.addData("als_scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getSourceIP(),"SCNEngine",event.getAppServerIp(),1);
                                    SCNDispatcher.dispatchCBResponse(event);
                                    break dispatch_loop;
                                }
                                long expirytime = event.getExpiryTime();

                                // An expiry of -1 means wait for a slot with no limit. Otherwise
                                // wait only until the expiry. Example: expiry 2000 ms ahead means
                                // poll for up to 2000 ms. If it has already passed, no poll is
                                // made, ip stays null, and the event gets 412.
                                if(expirytime == -1) {
                                    try { ip = freeIPQueue.take(); } catch(InterruptedException e) { }
                                } else {
                                    try { 
                                        long waittime = expirytime - System.currentTimeMillis();
                                        if(waittime > 0) {
                                            ip = freeIPQueue.poll(waittime,TimeUnit.MILLISECONDS); 
                                        }
                                    } catch(InterruptedException e) { }
                                    // An interrupt before expiry leaves ip null with time
                                    // remaining; that case falls through to the appsipnull branch
                                    // and retries.
                                    if((ip == null) && (System.currentTimeMillis() >= expirytime )){
                                        event.setResponseCode("412");
                                        StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
                                        StatsDB.addData("als_scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getSourceIP(),"SCNEngine",event.getAppServerIp(),1);
                                        SCNDispatcher.dispatchCBResponse(event);
                                        break dispatch_loop;
                                    }
                                }
                                // The slot's IP may have been removed or blocked after its entry
                                // was queued, so it is checked against ipMap and dispatchedIPMap
                                // again.
                                if(ip != null) {
                                    Integer maxConcurrentRequest = ipMap.get(ip);
                                    AtomicInteger i1 = dispatchedIPMap.get(ip);
                                    if(maxConcurrentRequest != null && i1 != null) {
                                        // Reserves one in-flight request. Example: max 2 with the
                                        // count already 2 gives 3, so this slot is skipped. The
                                        // decrement below undoes the reservation, and the taken
                                        // entry is not put back.
                                        long waitcount = i1.incrementAndGet();
                                        if(waitcount > maxConcurrentRequest) {
                                            StatsDB.addData("als_scn_debug",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(),"limitexceeded",event.getAppServerIp(),1);
                                        } else {
                                            event.setAppServerIp(ip);
                                            try {
                                                // On success the event is handed to the timeout
                                                // monitor, and the count stays raised until
                                                // updateResponse. On failure or an exception the IP
                                                // is blocked and another slot is tried.
                                                if(dispatch(event)) {
                                                    SCNTimeOutMonitor.add(event);
                                                    break dispatch_loop;
                                                } else {
                                                    block(ip);
                                                }
                                            } catch(Exception e) {
                                                logger.log(Level.WARNING,"SCN --> Exception in NotificationEngine dispatch engine - "+engine+" prd - "+prd ,e);
                                                block(ip);
                                            }
                                        }
                                        // Reached only when the send did not succeed, so the
                                        // reservation made above is released.
                                        i1.decrementAndGet();
                                    } else {
                                        StatsDB.addData("als_scn_debug",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(),"invalidIP",event.getAppServerIp(),1);
                                    }
                                } else {
                                    StatsDB.addData("als_scn_debug",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(),"appsipnull",event.getAppServerIp(),1);
                                }
                                retry = true;
                            }
                        } else {
                            event.setResponseCode("401");
                            StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
                            StatsDB.addData("als_scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getSourceIP(),"SCNEngine",event.getAppServerIp(),1);
                        }
                    } 
                } catch(Exception e) {
                    // Catches failures anywhere in one event's handling so the thread moves on to
                    // the next event; rkey is logged when an event was polled.
                    String rkey = null;
                    if(event != null) {
                        rkey = event.getSCNRkey();
                    }
                    logger.log(Level.SEVERE,"SCN --> Exception in NotificationEngine dispatch engine - "+engine+" prd - "+prd+" rkey "+rkey,e);
                }
            }
            ThreadsManager.remove();
            logger.info("SCN -->  Dispatcher Thread completed - "+prd+"-"+category+"."+listener+" isActive - "+isActive+" isDrain = "+isDrain);
        }

        /**
         * Sets the retry count to "1" if none is set, then sends. On success the nfid is recorded
         * in sentMap for updateResponse and the task node count goes up. On failure the response
         * code becomes 400 and the caller blocks the IP.
         */
        private boolean dispatch(WMSServiceCBEvent event) {
            boolean isDispatched;
            if(event.getRetryCount()==null) {
                event.setRetryCount("1");
            }
            isDispatched = SCNDispatcher.dispatchCBEvent(event);
            if(isDispatched) {
                sentMap.put(event.getALSNfid(),engine);
				taskNode.incrementCount();
                StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
            } else {
                event.setResponseCode("400");
                StatsDB.addData("als_nfe_out_stats",event.getAPIName(),event.getPrd(),event.getCategory(),  event.getListener(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getAppServerIp(),1);
                StatsDB.addData("als_scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(), DC.getCluster(), event.getOpr(), event.getSourceIP(),"SCNEngine",event.getAppServerIp(),1);
            }
            return isDispatched;
        }

        /**
         * Read by run at the top of each pass; a pass already running finishes first.
         */
        void close() {
            isActive = false;
            logger.info("SCN -->  Dispatcher Thread Closed - "+prd+"-"+category+"."+listener);
        }

        /**
         * Read by run before each poll; the thread exits once the queue is empty.
         */
        void drain() {
            isDrain = true;
            logger.info("SCN -->  Dispatcher Thread Drained - "+prd+"-"+category+"."+listener);
        }
    }

    /***
     * This method provides the id to identify the request
     * uniquely.
     * @return nfid id
     ***/
    public static String geNfid()
    {
        // A random UUID string, so ids from different engines do not depend on any shared counter.
        return UUID.randomUUID().toString();
    }

    /**
     * Returns sizes and logs full contents. "freeIPs count" counts free slots, not distinct IPs,
     * and "dispatchedIPs count" includes removed IPs still awaiting replies.
     */
    public HashMap<String,Integer> getIPSummary() {
        HashMap<String,Integer> map = new HashMap<String,Integer>();
        map.put("availableIPs count", ipMap.size());
        map.put("freeIPs count", freeIPQueue.size());
        map.put("sentMap size", sentMap.size());
        map.put("blockedIPs count", blockedIPMap.size());
        map.put("dispatchedIPs count", dispatchedIPMap.size());
        logger.info("SCN --> prd "+prd+" category "+category+" listener "+listener+" availableIPs "+ipMap);
        logger.info("SCN --> prd "+prd+" category "+category+" listener "+listener+" freeIPs "+freeIPQueue);
        logger.info("SCN --> prd "+prd+" category "+category+" listener "+listener+" sentMap "+sentMap);
        logger.info("SCN --> prd "+prd+" category "+category+" listener "+listener+" blockedIPs "+blockedIPMap);
        logger.info("SCN --> prd "+prd+" category "+category+" listener "+listener+" dispatchedIPs "+dispatchedIPMap);
        return map;
    }
    
}
