/*
 * Thread that drains a queue of meta packet events into WCPDispatcher.processMetaPackets and,
 * about once a minute, works out per-IP load figures for its connection pool and reports them to
 * WCPStats. putData enqueues from other threads; run loops until closeCBNotifyHandler sets closed.
 * A failed enqueue is reported to the pool context's listener.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class WCPCBMetaHandler extends Thread
{
    private static Logger logger = Logger.getLogger(WCPCBMetaHandler.class.getName());

    private LinkedBlockingQueue<WCPCBEvent> callbackQueue;

    /**
     * Volatile so the run loop sees a close made from another thread.
     */
    private volatile boolean closed = false;

    private WCPServerConnPool connPool = null;

    /**
     * Starts at 0 so the first pass of run computes stats at once.
     */
    private long lastStatusUpdateTime = 0;

    public WCPCBMetaHandler(WCPServerConnPool connPool){
        callbackQueue = new LinkedBlockingQueue<WCPCBEvent>();
        this.connPool = connPool;
    }

    public void putData(String cluster, String ip, WCPPacket packet){
        try{
            callbackQueue.put(new WCPCBEvent(cluster, ip, packet));
        }catch (Exception ex){
            ex.printStackTrace();
            WCPSessionManager.returnErrorMsg(connPool.getContext(), cluster, 0, "Meta CallBack Queue Error", ex.getMessage());
        }
    }

    public void run()
    {
        while (!closed)
        {
            try
            {
            	updateLiveStats();
                // The 60-second wait bounds how late the next stats update can run while the queue
                // is empty.
                WCPCBEvent cbe = callbackQueue.poll(60000, TimeUnit.MILLISECONDS);
                if(cbe != null)
                {
                    execute(cbe);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Once a minute, recomputes the per-connection rate and a suggested connection count for each IP of the pool.
     */
    private void updateLiveStats(){
        try
        {
            if(System.currentTimeMillis() - lastStatusUpdateTime >= 60000)
            {
                Set<String> keySet = connPool.getIPSidMap().keySet();
                Iterator<String> itr = keySet.iterator();
                while(itr.hasNext()){
                    String key = itr.next();
                    // IPs with no live sids are skipped.
                    long liveConnCount = ((ArrayList) connPool.getIPSidMap().get(key)).size();
                    if(liveConnCount == 0){
                    	continue;
                    }
                    long bqRatePerMin = connPool.getBqRatePerMin(key);
                    long maxRatePerConn = connPool.getMaxRatePerConn(key);
                                        
                    // maxRatePerConn was read before this overwrite, so it is the previous
                    // minute's value. Example: 600 per minute over 3 connections gives 200; a
                    // previous 300 gives floor(600/300) = 2 and the first branch below, whose
                    // limit 2 is not above 2, so 2 stays.
                    long currRatePerConn = (bqRatePerMin / liveConnCount);
                    connPool.setMaxRatePerConn(key, currRatePerConn);
                    
                    long optimalConnCount = 0;

                    // A zero previous rate leaves the estimate at 0 instead of dividing by zero.
                    if(maxRatePerConn > 0){
                    	optimalConnCount = (long) Math.floor(bqRatePerMin / maxRatePerConn);
                    }
                    
                    if(maxRatePerConn > currRatePerConn && liveConnCount > 0){
                    	long optimalLimit = liveConnCount - 1;
                    	if(optimalConnCount > 0 && optimalLimit > optimalConnCount){
                    		optimalConnCount = optimalLimit;
                    	}
                    }
                    else if(maxRatePerConn <= currRatePerConn && liveConnCount < WCPConfManager.getWCPMaxConnPerIP()){
                    	long optimalLimit = liveConnCount + 1;
                    	if(optimalConnCount < WCPConfManager.getWCPMaxConnPerIP() && optimalLimit < optimalConnCount){
                    		optimalConnCount = optimalLimit;
                    	}
                    }
                    else {
                    	optimalConnCount = liveConnCount;
                    }
                                                            
                    if(liveConnCount > 0){
                    	WCPStats.updateLiveStats(connPool.getClusterName(), key, connPool.getPoolName(), liveConnCount, bqRatePerMin, optimalConnCount, connPool.getLiveBQSize(key));
                    }
                }
                // Set only after a full pass; an exception skips it, so the next loop retries at
                // once.
                lastStatusUpdateTime = System.currentTimeMillis();
                
            }
        }
        catch(Exception e)
        {
            logger.info("[Exception][WCPCBMetaHandler - updateLiveConnections]["+e.getMessage()+"]");
            e.printStackTrace();
        }
    }

    public void execute(WCPCBEvent cbe){
        WCPDispatcher.processMetaPackets(cbe);
    }

    /**
     * The loop ends after the current poll returns.
     */
    public void closeCBNotifyHandler(){
        closed = true;
        callbackQueue = null;
    }
}
