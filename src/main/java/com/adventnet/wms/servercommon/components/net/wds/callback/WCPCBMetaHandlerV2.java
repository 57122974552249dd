/*
 * Runs a single polling loop that takes metadata callback events off an unbounded in-memory queue,
 * hands type-3 packets to the session manager, and about once a minute recomputes per-IP
 * connection statistics for the pool. Producers call putData from any thread. The thread that runs
 * run() is the only consumer, and it also does the stats work between polls. The closed flag ends
 * the loop, and the force-close flag decides whether the stats pass closes connections it judges
 * surplus or only counts them.
 */
package com.adventnet.wms.servercommon.components.net.wds.callback;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBMetaHandler;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wds.callback.WCPCBEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBMetaHandlerV2 extends WCPCBHandler implements Runnable
{
	private static Logger logger = Logger.getLogger(WCPCBMetaHandler.class.getName());
	
	/**
	 * Unbounded, so the put in putData does not block producers; only run() drains it.
	 */
	private LinkedBlockingQueue<WCPCBEvent> callbackQueue;
	
	/**
	 * Volatile because closeCBHandler is called from a thread other than the one looping in run().
	 */
	private volatile boolean closed=false;
	private WCPServerConnPool connPool=null;
	
	/**
	 * Time of the last completed stats pass; starting at zero makes the first pass run at once.
	 */
	private long lastStatusUpdateTime = 0L;
	/**
	 * Set by enableForceCloseConn and disableForceCloseConn; when false the stats pass still
	 * counts surplus connections but leaves them open.
	 */
	private boolean isForceCloseEnabled = true;
	
	public WCPCBMetaHandlerV2(WCPServerConnPool connPool)
	{
		this.callbackQueue=new LinkedBlockingQueue<WCPCBEvent>();
		this.connPool=connPool;
	}
	
	public void putData(String cluster,String IP,Object packet)
	{
		try
		{
			// A packet that is not a WCPPacketV2 fails the cast here and is logged and dropped
			// rather than queued.
			this.callbackQueue.put(new WCPCBEvent(cluster,IP,(WCPPacketV2) packet));
		}
		catch (final Exception e)
		{
			logger.log(Level.SEVERE,"WCPERR--> [Exception - WCPCBMetaHandler putData]["+cluster+"]["+IP+"]", e);
		}
	}

	public void setCorePoolSize(final int corePoolSize)
	{
			
	}

	public void setMaximumPoolSize(final int maximumPoolSize)
	{
	}

	public void setPoolSize(final int corePoolSize, final int maximumPoolSize)
	{

	}

	/**
	 * Nothing is started here; work begins only when some thread runs run().
	 */
	@Override
	public void start()
	{

	}

	public void closeCBHandler()
	{
		this.closed=true;
		// Pending events are discarded, not processed, and the loop exits once its current poll
		// returns, which can take up to a minute.
		this.callbackQueue.clear();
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

	@SuppressWarnings("static-access")
	@Override
	public void run() 
	{
		// Registers the current thread under the pool name; the remove after the loop undoes it.
		ThreadsManager.add("WCP","WCPCBMetaHandler",this.connPool.getPoolName());
		while(!this.closed)
		{
			try
			{
				updateLiveStats();
				
				// The one-minute timeout wakes the loop even with no traffic, so stats keep
				// refreshing and a close is noticed.
				WCPCBEvent cbe=this.callbackQueue.poll(60000l, TimeUnit.MILLISECONDS);
				if(cbe!=null)
				{
					this.execute(cbe);
				}
			}
			catch(final Exception e)
			{
				logger.log(Level.SEVERE,"WCPERR--> [Exception - WCPCBMetaHandler]", e);
			}
		}
		
		ThreadsManager.remove();
	}

	private void updateLiveStats()
	{
		try
		{
			// Limits the pass to once a minute; the timestamp is set only at the end, so a pass
			// that throws is retried on the next loop turn.
			if((System.currentTimeMillis()-this.lastStatusUpdateTime) < 60000l)
			{
				return;
			}
			
			Set<String> keySet = this.connPool.getIPSidMap().keySet();
			Iterator<String> itr = keySet.iterator();
			while(itr.hasNext())
			{
				String key = itr.next();
				long liveConnCount = ((ArrayList) this.connPool.getIPSidMap().get(key)).size();
				long bqRatePerMin = this.connPool.getBqRatePerMin(key);
				// Dividing by 1 when an IP has no live connections avoids division by zero; e.g.
				// 400 per minute over 4 connections gives 100.
				long currRatePerConn = bqRatePerMin/(liveConnCount>0?liveConnCount:1);
				this.connPool.setAvgRatePerConn(key,currRatePerConn);
				// Read back after storing the current rate, so it holds whatever the pool keeps
				// for this key.
				long maxRatePerConn = this.connPool.getAvgRatePerConn(key);
				
				long optimalConnCount = 0l;
				if(maxRatePerConn>0)
				{
					// Connections needed at the reference rate, e.g. floor(400/200) = 2; stays 0
					// when the reference rate is not positive.
					optimalConnCount = (long) Math.floor((double) bqRatePerMin/maxRatePerConn);
				}
				
				// Shrink case, e.g. 4 live, current 100 against reference 200, minimum 2:
				// optimalLimit 3 exceeds 2, so the estimate becomes 3 and one surplus close is
				// requested and counted.
				if((maxRatePerConn > currRatePerConn) && (liveConnCount > this.connPool.getMinConnPerIp()))
				{
					long optimalLimit = liveConnCount-1;
					if((optimalConnCount>0) && (optimalLimit > optimalConnCount))
					{
						optimalConnCount = optimalLimit;
						if(this.isForceCloseEnabled)
						{
							//Kill unnecessary connections
							this.connPool.closeUnnecessaryConn(key);
						}
						this.connPool.getStats().addUnnecessaryClose(this.connPool.getPoolName(),key);
					}
				}
				else if((maxRatePerConn <= currRatePerConn) && (liveConnCount < WCPConfManager.getWCPMaxConnPerIP()))
				{
					// Grow case: when the computed estimate is under the per-IP cap but above
					// live+1, it is cut to live+1, so the target rises one connection at a time.
					long optimalLimit = liveConnCount+1;
					if((optimalConnCount<WCPConfManager.getWCPMaxConnPerIP()) && (optimalLimit < optimalConnCount))
					{
						optimalConnCount = optimalLimit;
					}
				}
				else
				{
					// Neither case applies, so the target is the current live count.
					optimalConnCount = liveConnCount;
				}
				
				// IPs with no live connections are left out of the report but still reach the
				// ack-loss call below.
				if(liveConnCount >0)
				{
					this.connPool.getStats().updateLiveStats(this.connPool.getPoolName(),key,liveConnCount,optimalConnCount,bqRatePerMin,this.connPool.getLiveBQSize(key),this.connPool.getNotifyHandlerQueueSize(),this.connPool.getResponseHandlerQueueSize(),this.connPool.getIDBNotifyHandlerQueueSize(),WCPSessionManager.getCBResponseHandlerQueueSize(),this.callbackQueue.size(),this.connPool.getPendingResponses());
				}

				this.connPool.punchAckLossStats(WCPConfManager.getAckLossAlertPercentage());
			}
			
			WCPStats.addWCPSecurityStats(Boolean.toString(WCPConfManager.isWCPSecurityEnabled()),Boolean.toString(WCPConfManager.isWCPSecurityEnabledForAPI()),WCPSessionManager.hasAPIConnections());
			
			this.lastStatusUpdateTime = System.currentTimeMillis();
		}
		catch(final Exception e)
		{
			logger.log(Level.SEVERE,"WCPERR--> [WCPCBMetaHandler - updateLiveConnections]", e);
		}
	}
	
	public void execute(WCPCBEvent wcpCBEvent)
	{
		// Timing starts before the null check, so a null event is still recorded with a near-zero
		// duration.
		long processTime = System.currentTimeMillis();		
		WCPCBEvent cbe=wcpCBEvent;
		
		if(cbe!=null)
		{
			try
			{
				int packetType = cbe.getWCPPacket().getPacketType();
				
				// 3 is the meta packet type
				if(packetType==3)
				{
					WCPSessionManager.processMetaPackets(this.connPool.getPoolName(),cbe.getIP(),cbe.getWCPPacket().getPayLoadType(),cbe.getWCPPacket().getPayLoadData());
				}
				else
				{
					logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+this.connPool.getPoolName());					
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.SEVERE,"WCPERR--> Error while processMetaPackets. connPool="+this.connPool.getPoolName(),ex);
			}
		}
		this.connPool.getStats().addWCPHandlerProcessingTime(this.connPool.getPoolName(),this.connPool.getContext(),"CBMetaHandler",(System.currentTimeMillis()-processTime));
	}

	public void enableForceCloseConn()
	{
		this.isForceCloseEnabled = true;
		logger.info("HB--> ForceClose Connection is Enabled. poolName="+this.connPool.getPoolName());
	}
	public void disableForceCloseConn()
	{
		this.isForceCloseEnabled = false;
		logger.info("HB--> ForceClose Connection is Disabled. poolName="+this.connPool.getPoolName());
	}
	
}
