/*
 * Processes meta packets for one connection pool on a single thread and re-evaluates per-IP
 * connection counts about once a minute. putData queues events on an unbounded queue. The Runnable
 * body polls that queue with a one-minute timeout, so the stats step still runs when no packets
 * arrive, and passes each event to execute, which hands META payloads to the session manager.
 * There is no thread pool: start does nothing, the sizing setters ignore their input and the pool
 * getters return 0. closeCBHandler ends the loop and discards queued events.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBMetaHandler extends WCPCBHandler implements Runnable
{
    private static Logger logger = Logger.getLogger(WCPCBMetaHandler.class.getName());
    private LinkedBlockingQueue<WCPCBEvent> callbackQueue;
    /**
     * Volatile so a close from another thread ends the run loop; the loop only notices it once the
     * current poll returns, which can be up to 60 s later.
     */
    private volatile boolean closed = false;
    private WCPServerConnPool connPool = null;
    /**
     * Time of the last completed stats pass; 0 makes the first pass run at once.
     */
    private long lastStatusUpdateTime = 0;
    /**
     * When false, a scale-down is still counted in the stats but no connection is closed.
     */
    private boolean isForceCloseEnabled = true;

    public WCPCBMetaHandler(WCPServerConnPool connPool)
    {
        callbackQueue = new LinkedBlockingQueue<WCPCBEvent>();
        this.connPool = connPool;
    }

    public void putData(String cluster, String ip, WCPPacket packet)
    {
        try
        {
            callbackQueue.put(new WCPCBEvent(cluster, ip, packet));
        } 
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "WCPERR--> [Exception - WCPCBMetaHandler putData]["+cluster+"]["+ip+"]", e);
        }
    }

    public void setCorePoolSize(int corePoolSize) {}

    public void setMaximumPoolSize(int maximumPoolSize) {}

    public void setPoolSize(int corePoolSize, int maximumPoolSize) {}

    @Override
    public void start()
    {

    }

    public void closeCBHandler()
    {
        closed = true;
        callbackQueue.clear();
    }

    public long getQueueSize()
    {
        return callbackQueue.size();
    }

    public int getActiveThreadsCount()
    {
        return 0;
    }

    public int getMaxPoolSize()
    {
        return 0;
    }
    public int getCorePoolSize()
    {
        return 0;
    }

    @Override
    public void run()
    {
        // register this thread in the ThreadsManager Class
        ThreadsManager.add("WCP","WCPCBMetaHandler", connPool.getPoolName());
        while(!closed)
        {
            try
            {
                updateLiveStats();
                // The 60 s timeout bounds the wait, so updateLiveStats keeps its once-a-minute
                // cadence while the queue is idle.
                WCPCBEvent cbe = callbackQueue.poll(60000, TimeUnit.MILLISECONDS);
                if(cbe != null)
                {
                    execute(cbe);
                }
            }
            catch(Exception e)
            {
                // Failures are logged and the loop continues, so one bad event does not stop the
                // thread.
                logger.log(Level.SEVERE, "WCPERR--> [Exception - WCPCBMetaHandler]", e);
            }
        }
        ThreadsManager.remove();
    }

    private void updateLiveStats()
    {
        try
        {
            // recompute per-ip connection stats at most once a minute
            if((System.currentTimeMillis() - lastStatusUpdateTime) >= 60000)
            {
                Set<String> keySet = connPool.getIPSidMap().keySet();
                Iterator<String> itr = keySet.iterator();
                while(itr.hasNext())
                {
                    long optimalConnCount = 0;
                    String key = itr.next();
                    long liveConnCount = connPool.getIPSidMap().get(key).size();
                    long bqRatePerMin = connPool.getBqRatePerMin(key);
                    // Divides by 1 when no connection is live, so the whole per-minute rate counts
                    // as one connection's rate.
                    long currRatePerConn = bqRatePerMin/(liveConnCount > 0 ? liveConnCount: 1);
                    connPool.setAvgRatePerConn(key, currRatePerConn);
                    // Read back after storing the current rate; whatever the pool returns here is
                    // the reference rate per connection that is compared below.
                    long maxRatePerConn = connPool.getAvgRatePerConn(key);
                    if(maxRatePerConn > 0)
                    {
                        // Long division already truncates; e.g. 1200 per minute at 600 per
                        // connection gives 2.
                        optimalConnCount = (long)Math.floor(bqRatePerMin/maxRatePerConn);
                    }
                    // Scale down when the reference exceeds the current rate and there are more
                    // live connections than the minimum. E.g. with 4 live and 1200 per minute, the
                    // current rate is 300. With a reference of 600 the estimate is 2 and the limit
                    // 3 exceeds it, so the suggestion becomes 3 and one connection may be closed.
                    // With a reference of 400 the estimate 3 equals the limit, so nothing is
                    // closed.
                    if(maxRatePerConn > currRatePerConn && liveConnCount > connPool.getMinConnPerIp())
                    {
                        long optimalLimit = liveConnCount - 1;
                        if(optimalConnCount > 0 && optimalLimit > optimalConnCount)
                        {
                            optimalConnCount = optimalLimit;

                            //close the reduced connection
                            if(isForceCloseEnabled)
                            {
                                connPool.closeUnnecessaryConn(key);
                            }

                            connPool.getStats().addUnnecessaryClose(connPool.getPoolName(), key);
                        }
                    }
                    else if(maxRatePerConn <= currRatePerConn && liveConnCount < WCPConfManager.getWCPMaxConnPerIP())
                    {
                        long optimalLimit = liveConnCount + 1;
                        // E.g. 2 live with an estimate of 5 below the maximum: the limit 3 is less
                        // than 5, so the suggestion is capped at 3.
                        if(optimalConnCount < WCPConfManager.getWCPMaxConnPerIP() && optimalLimit < optimalConnCount)
                        {
                            optimalConnCount = optimalLimit;
                        }
                    }
                    else
                    {
                        // Reached at or below the minimum when the reference is higher, or at or
                        // above the maximum otherwise; the live count is suggested.
                        optimalConnCount = liveConnCount;
                    }

                    if(liveConnCount > 0)
                    {
                        connPool.getStats().updateLiveStats(connPool.getPoolName(), key, liveConnCount, optimalConnCount, bqRatePerMin, connPool.getLiveBQSize(key), connPool.getNotifyHandlerQueueSize(), connPool.getResponseHandlerQueueSize(), connPool.getIDBNotifyHandlerQueueSize(), WCPSessionManager.getCBResponseHandlerQueueSize(), callbackQueue.size() , connPool.getPendingResponses());
                    }
                    // Runs once per IP inside the loop, not once per pass.
                    connPool.punchAckLossStats(WCPConfManager.getAckLossAlertPercentage());
                }
                WCPStats.addWCPSecurityStats(Boolean.toString(WCPConfManager.isWCPSecurityEnabled()), Boolean.toString(WCPConfManager.isWCPSecurityEnabledForAPI()), WCPSessionManager.hasAPIConnections());
                // Set only after the whole pass succeeds, so a failed pass is retried on the next
                // loop iteration.
                lastStatusUpdateTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "WCPERR--> [WCPCBMetaHandler - updateLiveConnections]", e);
        }
    }
    
    /**
     * Only packet type 3 is processed, using its payload decoded as UTF-8. Processing
     * time is recorded for every event, including null, rejected or failing ones.
     */
    public void execute(WCPCBEvent wcpCBEvent)
    {
        long processTime = System.currentTimeMillis();
        WCPCBEvent cbe = wcpCBEvent;
        if(cbe != null)
        {
            try
            {
                int packetType = cbe.getWCPPacket().getPacketType();
                // packet type 3 carries meta data
                if(packetType==WCPPacketTypes.META)
                {
                    WCPSessionManager.processMetaPackets(connPool.getPoolName(), cbe.getIP(), cbe.getWCPPacket().getPayLoadType(), new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8"));
                }
                else
                {
                    logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+ connPool.getPoolName());
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "WCPERR--> Error while processMetaPackets. connPool="+ connPool.getPoolName(), ex);
            }
        }
        connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "CBMetaHandler", System.currentTimeMillis() - processTime);
    }


    public void enableForceCloseConn()
    {
        isForceCloseEnabled = true;
        logger.info("HB--> ForceClose Connection is Enabled. poolName="+connPool.getPoolName());
    }

    public void disableForceCloseConn()
    {
        isForceCloseEnabled = false;
        logger.info("HB--> ForceClose Connection is Disabled. poolName="+connPool.getPoolName());
    }
}
