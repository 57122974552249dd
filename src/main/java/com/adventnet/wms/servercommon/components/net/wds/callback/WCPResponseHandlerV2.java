/*
 * Matches response packets from a connection pool to the futures waiting for them, using a
 * BufferedQueue that feeds a thread pool executor starting with one core thread and one maximum
 * thread. putData submits each packet as a WCPCBEvent. The inner WCPResponseNotifier reads the
 * reqid header, removes the matching future from the pool and completes it with the payload. start
 * prestarts the core threads, and closeCBHandler stops submissions, then drains.
 */
package com.adventnet.wms.servercommon.components.net.wds.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wds.callback.WCPCBEvent;
import com.zoho.wms.wcp.common.wds.servlet.WCPFutureV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPResponseHandlerV2 extends WCPCBHandler
{
	private Logger logger = Logger.getLogger(WCPResponseHandlerV2.class.getName());
	
	private boolean closed=false;
	private BufferedQueue bq=null;
	private WCPServerConnPool connPool=null;
	
	private WMSThreadPoolExecutor wmsTPE=null;

	public WCPResponseHandlerV2(WCPServerConnPool connPool,String dir,String fileName,int queueSize)
	{
		this.connPool=connPool;
		// Also the executor's work queue, so getQueueSize counts responses not yet matched.
		this.bq=new BufferedQueue(dir,fileName,queueSize,false,"WCP","ResponseHandler-"+this.connPool.getPoolName());
		this.wmsTPE= new WMSThreadPoolExecutor("WCP/"+connPool.getPoolName()+"-ResponseHandler",1,1,5L, TimeUnit.SECONDS, this.bq, new WCPResponseNotifier());
	}
	
	public void putData(String poolName, String ip, Object packet)
	{
		try
		{
			// Responses that arrive after closeCBHandler are dropped here, so their futures are
			// not completed by this handler.
			if(!closed)
			{
				wmsTPE.execute(new WCPCBEvent(poolName,ip,(WCPPacketV2) packet));
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE,"WCPERR--> putData exception with poolName : "+poolName+" :: ip : "+ip,ex);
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
		// The flag is set first, then the executor drains, so no new responses are queued while
		// pending ones finish.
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
	
	class WCPResponseNotifier implements WmsTask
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
					// 8 is the response packet type
					if(cbe.getWCPPacket().getPacketType()==8)
					{
						String id= (String)cbe.getWCPPacket().getHeaderAsTable().get("reqid");
						// The header must hold four @-separated parts. For example,
						// clusterA@hostB@sid7@42 gives reqid 42. Fewer parts throw an index error,
						// which is logged below, and a missing header throws too.
						String[] splt=id.split("@");
						
						String clusterName=splt[0];
						String ip=splt[1];
						String sid=splt[2];
						String reqid=splt[3];

						// Removing the future means a second response with the same reqid finds
						// nothing and is only logged.
						WCPFutureV2 future=connPool.removeWCPFutureObjV2(reqid);
										
						if(future!=null)
						{
							// Only the payload is carried over; the second constructor argument is
							// left null.
							WCPResponseV2 res=new WCPResponseV2(cbe.getWCPPacket().getPayLoadData(),null);
							future.setResponse(res);
						}
						else
						{
							logger.info("[WCP][No WCPFutureObject]["+connPool.getPoolName()+"]["+clusterName+"]["+ip+"]["+sid+"]["+reqid+"]");
						}
					}
					else
					{
						logger.warning("Invalid packet inside WCPResponse Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+connPool.getPoolName());					
					}
				}
				catch(Exception ex)
				{
					logger.log(Level.SEVERE,"WCPERR--> Error while executing WCPReponse inside connPool="+connPool.getPoolName(),ex);
				}
				finally
				{
					// Released on every path, including parse failures and unmatched reqids.
					cbe.getWCPPacket().release();
				}
			}
			connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(),connPool.getContext(),"ResponseHandler",(System.currentTimeMillis()-processTime));
		}
	}
}
