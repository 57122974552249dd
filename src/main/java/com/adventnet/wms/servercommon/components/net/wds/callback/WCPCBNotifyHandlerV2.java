/*
 * Queues notify callbacks for a connection pool in a BufferedQueue and processes them on a thread
 * pool executor that starts with one core thread and one maximum thread. putData wraps each packet
 * in a WCPCBEvent and submits it. The inner WCPCallBackNotifier task accepts notify or RTCP
 * callback packets and hands the payload to the session manager. start prestarts the core threads,
 * and closeCBHandler stops new submissions before draining the executor.
 */
package com.adventnet.wms.servercommon.components.net.wds.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;
import com.zoho.wms.wcp.common.wds.callback.WCPCBEvent;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBNotifyHandlerV2 extends WCPCBHandler
{
	private Logger logger = Logger.getLogger(WCPCBNotifyHandlerV2.class.getName());
	private boolean closed=false;
	private BufferedQueue bq=null;
	private WCPServerConnPool connPool=null;
	
	private WMSThreadPoolExecutor wmsTPE=null;

	public WCPCBNotifyHandlerV2(WCPServerConnPool connPool,String dir,String fileName,int queueSize)
	{
		this.connPool=connPool;
		// The queue is also the executor's work queue, so getQueueSize reports work still waiting
		// for a thread.
		this.bq=new BufferedQueue(dir,fileName,queueSize,false,"WCP","CBNotifyHandler-"+this.connPool.getPoolName());

		// One core and one maximum thread with a five-second keep-alive; the setters below can
		// resize it at run time.
		this.wmsTPE= new WMSThreadPoolExecutor("WCP/"+connPool.getPoolName()+"-CBNotifyHandler",1,1,5L, TimeUnit.SECONDS, this.bq, new WCPCallBackNotifier());
	}

	public void putData(String poolName, String ip, Object packet)
	{
		try
		{
			// After closeCBHandler, packets are dropped here without a log entry.
			if(!this.closed)
			{
				this.wmsTPE.execute(new WCPCBEvent(poolName,ip,(WCPPacketV2) packet));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"WCPERR--> [Exception - closeUnnecessaryConn]["+poolName+"]["+ip+"]", e);
		}
	}

	public synchronized void setCorePoolSize(int corePoolSize)
	{
		this.wmsTPE.setCorePoolSize(corePoolSize);
	}

	public synchronized void setMaximumPoolSize(int maximumPoolSize)
	{
		this.wmsTPE.setMaximumPoolSize(maximumPoolSize);
	}

	public synchronized void setPoolSize(int corePoolSize, int maximumPoolSize)
	{
		this.wmsTPE.setPoolSize(corePoolSize, maximumPoolSize);
	}
	
	@Override
	public void start()
	{
		this.wmsTPE.prestartAllCoreThreads();
	}
	public void closeCBHandler()
	{
		// Set before drain so nothing new is submitted while the executor empties.
		this.closed=true;
		this.wmsTPE.drain();
	}
	/**
	 * @return the size of the buffered queue
	 */
	public long getQueueSize()
	{
		return bq.size();
	}
	
	public int getActiveThreadsCount() {
		return this.wmsTPE.getActivePoolSize();
		}

	public int getMaxPoolSize() {
		return this.wmsTPE.getMaximumPoolSize();
		}

	public int getCorePoolSize() {
		return this.wmsTPE.getCorePoolSize();
		}
	
	class WCPCallBackNotifier implements WmsTask
	{
		@Override
		public void handle(Object wcpCBEvent)
		{
			long processTime = System.currentTimeMillis();		
			WCPCBEvent cbe=(WCPCBEvent)wcpCBEvent;
			if(cbe!=null)
			{
				try
				{
					// 4 is the notify packet type
					if((cbe.getWCPPacket().getPacketType()==4) || (WCPUtil.isRTCPCBPacket(cbe.getWCPPacket())))
					{
						String sourceIp = cbe.getWCPPacket().getHeader("x-req-source-ip");
						// With the source header, the connection IP and the header value are
						// passed. Without it, the event's source and IP are passed, so the two
						// arguments come from different fields in each branch.
						if(sourceIp != null)
						{
							WCPSessionManager.processNotifyPackets(connPool.getContext(),cbe.getIP(),sourceIp,cbe.getWCPPacket().getPayLoadData());
						}
						else
						{
							try
							{
								// Copies the header table so the thread-local holds its own map
								// for the duration of the call.
								Hashtable<String, String> headers = new Hashtable<>(cbe.getWCPPacket().getHeaderAsTable().getHashtable()); 
								WCPThreadLocal.setRTCPCBInfo(headers);
								WCPSessionManager.processNotifyPackets(connPool.getContext(),cbe.getSource(),cbe.getIP(),cbe.getWCPPacket().getPayLoadData());
							}
							finally
							{
								// Cleared in finally because executor threads are reused;
								// otherwise the next task on this thread would see these headers.
								WCPThreadLocal.removeRTCPCBInfo();
							}
						}
					}
					else
					{
						logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+connPool.getPoolName());
					}
				}
				catch(Exception ex)
				{
					logger.log(Level.SEVERE,"WCPERR--> Error while executing callback inside connPool="+connPool.getPoolName(),ex);
				}
				finally
				{
					// Released on every path, including rejected packet types and thrown errors,
					// once handling ends.
					cbe.getWCPPacket().release();
				}
			}
			connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(),connPool.getContext(),"CBNotifyHandler",(System.currentTimeMillis()-processTime));
		}
	}
}
