/*
 * Queues IDB notify callbacks for a connection pool in a BufferedQueue and runs them on a thread
 * pool executor that starts with one core thread and one maximum thread. putData submits each
 * packet as a WCPCBEvent. The inner task accepts packet types 4, 8 and 13, tags the source header
 * with the packet type name, and hands the payload to the pool's processIDBNotifyPackets. start
 * prestarts the core threads, and closeCBHandler stops submissions, then drains.
 */
package com.adventnet.wms.servercommon.components.net.wds.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.callback.WCPIDBCBNotifyHandler;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wds.callback.WCPCBEvent;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPIDBCBNotifyHandlerV2  extends WCPCBHandler
{
	private Logger logger = Logger.getLogger(WCPIDBCBNotifyHandler.class.getName());

	private boolean closed = false;
	private BufferedQueue bq = null;
	private WCPServerConnPool connPool = null;

	private WMSThreadPoolExecutor wmsTPE = null;
	
	public WCPIDBCBNotifyHandlerV2(WCPServerConnPool connPool,String dir,String fileName,int queueSize)
	{
		this.connPool=connPool;
		// Shared as the executor's work queue, so getQueueSize counts tasks not yet picked up by a
		// thread.
		this.bq=new BufferedQueue(dir,fileName,queueSize,false,"WCP","IDBCBNotifyHandler-"+this.connPool.getPoolName());
		this.wmsTPE= new WMSThreadPoolExecutor("WCP/"+connPool.getPoolName()+"-WCPIDBCBNotifyHandler",1,1,5L, TimeUnit.SECONDS, this.bq, new WCPIDBCallBackNotifierV2());
	}
	
	public void putData(String poolName, String ip, Object packet)
	{
		try
		{
			// Packets that arrive after closeCBHandler are dropped without a log entry.
			if(!closed)
			{
				wmsTPE.execute(new WCPCBEvent(poolName,ip,(WCPPacketV2) packet));
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE,"Error while adding packet into TPE; connPool="+poolName+" ip="+ip,ex);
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
		this.wmsTPE.setPoolSize(corePoolSize,maximumPoolSize);
	}

	@Override
	public void start()
	{
		this.wmsTPE.prestartAllCoreThreads();
	}

	public void closeCBHandler()
	{
		// The flag is set first, then the executor drains, so putData stops feeding it while it
		// empties.
		this.closed=true;
		this.wmsTPE.drain();
	}

	public long getQueueSize()
	{
		return bq.size();
	}

	public int getActiveThreadsCount()
	{
		return wmsTPE.getActivePoolSize();
	}

	public int getMaxPoolSize()
	{
		return wmsTPE.getMaximumPoolSize();
	}

	public int getCorePoolSize()
	{
		return wmsTPE.getCorePoolSize();
	}

	class WCPIDBCallBackNotifierV2 implements WmsTask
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
					int packetType = cbe.getWCPPacket().getPacketType();
					// accepted packet types: 4, 8 and 13
					if((packetType==4) || (packetType == 8) || (packetType == 13))
					{
						String sourceIp = cbe.getWCPPacket().getHeader("x-req-source-ip");
						// Appends a colon and the packet type's name to the source header value. A
						// missing header becomes the text null before the colon, because string
						// concatenation turns null into that text.
						sourceIp=sourceIp+":"+ WCPConstants.PacketType.getPacketTypeString(packetType);
						connPool.processIDBNotifyPackets(connPool.getContext(),cbe.getIP(),sourceIp,cbe.getWCPPacket().getPayLoadData());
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
			}
			// Recorded for every event, including null and rejected ones, under the
			// IDBCallBackNotifier label.
			connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(),connPool.getContext(),"IDBCallBackNotifier",(System.currentTimeMillis()-processTime));
		}
	}
}
