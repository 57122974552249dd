/*
 * Runs one worker loop over an unbounded in-memory queue of meta callback events for one server
 * connection pool, and between events recomputes per-IP connection statistics. putData enqueues
 * events. run drains the queue on whatever thread executes it and calls updateLiveStats before
 * every poll. execute hands packets of type 3 to WCPSessionManager. There is no executor, so the
 * pool-sizing methods do nothing, and closeCBHandler ends the loop and discards any queued events.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.zoho.wms.wcp.common.callback.WCPCBEvent;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBMetaHandler extends WCPCBHandler implements Runnable{
	private static Logger logger			= Logger.getLogger(WCPCBMetaHandler.class.getName());
	private LinkedBlockingQueue<WCPCBEvent> callbackQueue;
	/**
	 * Volatile because closeCBHandler is called from another thread while run keeps reading the
	 * flag; the loop sees the change within one poll timeout.
	 */
	private volatile boolean closed			= false;
	private WCPServerConnPool connPool      = null;
	/**
	 * Starts at 0, so the first call to updateLiveStats always computes statistics.
	 */
	private long lastStatusUpdateTime = 0L;
	/**
	 * Defaults to true, so surplus connections are closed until disableForceCloseConn is called.
	 */
	private boolean isForceCloseEnabled = true;
	
	public WCPCBMetaHandler(WCPServerConnPool connPool){
		this.callbackQueue = new LinkedBlockingQueue<WCPCBEvent>();
		this.connPool = connPool;
	}
	/**
	 * The queue is unbounded, so put does not wait for space; a packet that is not a WCPPacket
	 * fails the cast inside the try and is only logged.
	 */
	public void putData(String cluster,String ip,Object packet){ 
		try{
			callbackQueue.put(new WCPCBEvent(cluster, ip, (WCPPacket)packet));
		}catch (Exception e) {
			logger.log(Level.SEVERE,"WCPERR--> [Exception - WCPCBMetaHandler putData]["+cluster+"]["+ip+"]",e);
		}
	}
	/**
	 * Sizing calls are accepted for the WCPCBHandler contract but change nothing, since events are
	 * processed only by the thread running run.
	 */
	public void setCorePoolSize(int corePoolSize){
	}
	public void setMaximumPoolSize(int maximumPoolSize){}
	public void setPoolSize(int corePoolSize,int maximumPoolSize ){}
	public void start(){}
	
	/**
	 * Pending events are dropped rather than processed; an event already taken by run still
	 * finishes.
	 */
	public void closeCBHandler(){
		this.closed = true;
		callbackQueue.clear();
	}
	public long getQueueSize(){
		return callbackQueue.size();
	}
	/**
	 * Always 0 because this handler keeps no thread pool to report on.
	 */
	public int getActiveThreadsCount(){
		return 0;
	}
	public int getMaxPoolSize(){
		return 0;
	}
	public int getCorePoolSize(){
		return 0;
	}
	public void run() {
		ThreadsManager.add("WCP", "WCPCBMetaHandler", connPool.getPoolName());
		while(false == closed){
			try{
				updateLiveStats();
				// The 60 s timeout lets the loop wake up without traffic, so statistics are
				// refreshed at least once a minute and the closed flag is rechecked.
				WCPCBEvent cbe = callbackQueue.poll(60000, TimeUnit.MILLISECONDS);
				if(cbe != null)
					execute(cbe);
			}catch(Exception e){
				logger.log(Level.SEVERE,"WCPERR--> [Exception - WCPCBMetaHandler]",e);
			}
		}
		ThreadsManager.remove();
		logger.info("WCPINFO--> MetaHandler closed for pool="+connPool.getPoolName());
	}
	/**
	 * For each IP, compares the current per-connection rate with the pool's stored average and
	 * derives an optimal connection count. Example: 4 live connections and 1200 per minute give a
	 * current rate of 300; with a stored average of 500, the optimal count is 1200/500 = 2, and
	 * one connection is closed.
	 */
	private void updateLiveStats(){
		try{
			// Throttles the work to once per 60000 ms even though run calls this before every
			// poll.
			if((System.currentTimeMillis() - lastStatusUpdateTime) >= 60000){
				Set<String> keySet = connPool.getIPSidMap().keySet();
				Iterator<String> itr = keySet.iterator();
				while(itr.hasNext()){
					String key = itr.next();
					
					long liveConnCount = connPool.getIPSidMap().get(key).size();
					long bqRatePerMin = connPool.getBqRatePerMin(key);
					// Zero live connections divide by 1, so the current rate then equals the whole
					// per-minute rate.
					long currRatePerConn = bqRatePerMin/(liveConnCount > 0 ? liveConnCount : 1);
					
					connPool.setAvgRatePerConn(key, currRatePerConn);
					
					// Read back after the store above, so the comparison uses whatever value the
					// pool now holds for this IP.
					long maxRatePerConn = connPool.getAvgRatePerConn(key);
					long optimalConnCount = 0;
					
					if(maxRatePerConn > 0)
					{
						// Both operands are long, so the division already truncates; floor changes
						// nothing.
						optimalConnCount = (long) (Math.floor(bqRatePerMin/maxRatePerConn));
					}

					if((maxRatePerConn > currRatePerConn) && liveConnCount > connPool.getMinConnPerIp())
					{
						long tempOptCount = liveConnCount-1;
						
						/* When the average rate per connection is above the current rate,
						 * one live connection is unnecessary and the optimal count becomes
						 * the current connection count minus one.
						 */
						
						if(optimalConnCount > 0)
						{
							// Continuing the example, 3 exceeds 2, so the reported count becomes
							// 3; with an average of 400 the count is 3, and nothing is closed.
							if(tempOptCount > optimalConnCount)
							{
								optimalConnCount = tempOptCount;
								
								if(isForceCloseEnabled)
								{
									connPool.closeUnnecessaryConn(key);
								}
								
								connPool.getStats().addUnnecessaryClose(connPool.getPoolName(), key);
							}
						}
					}
					else
					{
						// This branch only changes the reported count and opens nothing. Example:
						// average 200, current 300, 4 live, 1200 per minute, limit 10: floor gives
						// 6, and 4+1 = 5 is below 6, so the result is 5.
						if((maxRatePerConn <= currRatePerConn) && liveConnCount < WCPConfManager.getWCPMaxConnPerIP())
						{
							long tempOptCount = liveConnCount+1;
							
							if(optimalConnCount < WCPConfManager.getWCPMaxConnPerIP())
							{
								if(tempOptCount < optimalConnCount )
								{
									optimalConnCount = tempOptCount;
								}
							}
						}
						else
						{
							// Reached when the IP is at its minimum or maximum connection count,
							// so the count is reported as unchanged.
							optimalConnCount = liveConnCount;
						}
					}
					
					// IPs with no live connections are skipped in the statistics, though the rate
					// stored above is still updated.
					if(liveConnCount > 0)
					{
						connPool.getStats().updateLiveStats(connPool.getPoolName(), key, liveConnCount,optimalConnCount, bqRatePerMin, connPool.getLiveBQSize(key), connPool.getNotifyHandlerQueueSize(), connPool.getResponseHandlerQueueSize(), connPool.getIDBNotifyHandlerQueueSize(), WCPSessionManager.getCBResponseHandlerQueueSize(), callbackQueue.size(), connPool.getPendingResponses());
					}
					
					// Runs once per IP inside the loop, not once per refresh.
					connPool.punchAckLossStats(WCPConfManager.getAckLossAlertPercentage());
				}
				
				WCPStats.addWCPSecurityStats(Boolean.toString(WCPConfManager.isWCPSecurityEnabled()), Boolean.toString(WCPConfManager.isWCPSecurityEnabledForAPI()), WCPSessionManager.hasAPIConnections());
				
				// Set only after every IP succeeds; an exception skips it, so the refresh is
				// retried on the next pass through run.
				lastStatusUpdateTime = System.currentTimeMillis();
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE,"WCPERR--> [WCPCBMetaHandler - updateLiveConnections]",e);
		}
	}
	/**
	 * The processing time is recorded even for a null event or a rejected packet.
	 */
	public void execute(WCPCBEvent wcpCBEvent){
		long processTime  = System.currentTimeMillis();
		WCPCBEvent cbe = wcpCBEvent;
		if(cbe != null){
			try{
			  int packetType = cbe.getWCPPacket().getPacketType();
			  // 03 is an octal literal equal to 3. The payload is decoded as UTF-8 and passed on
			  // together with its payload type.
			  if(packetType == 03){
				  WCPSessionManager.processMetaPackets(connPool.getPoolName(), cbe.getIP(), cbe.getWCPPacket().getPayLoadType(), new String((byte[])cbe.getWCPPacket().getPayLoadData(),"UTF-8"));
			  }
			  else { 
			    logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+connPool.getPoolName());
			  }
			}catch(Exception ex){
			  logger.log(Level.SEVERE,"WCPERR--> Error while processMetaPackets. connPool="+connPool.getPoolName(),ex);
			}
		}
		connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "CBMetaHandler", (System.currentTimeMillis()-processTime));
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
