/*
 * Hands notify callback packets for one connection pool to a single-thread executor fed by a
 * BufferedQueue. putData wraps each packet in a WCPCBEvent and submits it unless the handler is
 * closed. The inner WCPCallBackNotifier then passes the packet's UTF-8 payload to
 * WCPSessionManager and records the processing time in the pool's statistics. The pool can be
 * resized at run time; closeCBHandler stops new submissions, then drains and shuts down the
 * executor.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBEvent;
import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBNotifyHandler extends WCPCBHandler{
	private Logger logger			= Logger.getLogger(WCPCBNotifyHandler.class.getName());
	/**
	 * Read and written only under this object's lock, so putData cannot submit once closeCBHandler
	 * has set it.
	 */
	private boolean closed			= false;
	private BufferedQueue bq        = null;
	private WCPServerConnPool connPool      = null;
	private WMSThreadPoolExecutor wmsTPE    = null;
	
	
	public WCPCBNotifyHandler(WCPServerConnPool connPool,String dir,String fileName,int queueSize){
		this.connPool               = connPool;
		bq                          = new BufferedQueue(dir, fileName, queueSize, false,"WCP", "CBNotifyHandler-"+connPool.getPoolName());
		// One core and one maximum thread with a 5 s keep-alive; the BufferedQueue holds events
		// that wait for the worker.
		wmsTPE                	    = new WMSThreadPoolExecutor("WCP/"+connPool.getPoolName()+"-CBNotifyHandler", 1, 1, 5, TimeUnit.SECONDS,bq , new WCPCallBackNotifier());
	}
	public synchronized void putData(String poolName,String ip, Object packet) { 
		try{
			if(!closed)
				wmsTPE.execute(new WCPCBEvent(poolName,ip, (WCPPacket)packet));
		}catch (Exception e) {
			logger.log(Level.SEVERE,"WCPERR--> [Exception - closeUnnecessaryConn]["+poolName+"]["+ip+"]",e);
		}
	}
	public synchronized  void setCorePoolSize(int corePoolSize){
		wmsTPE.setCorePoolSize(corePoolSize);
	}
	public synchronized void setMaximumPoolSize(int maximumPoolSize){
		wmsTPE.setMaximumPoolSize(maximumPoolSize);
	}
	public synchronized void setPoolSize(int corePoolSize,int maximumPoolSize ){
		wmsTPE.setPoolSize(corePoolSize, maximumPoolSize);
	}
	/**
	 * Starting the core threads early means the first event does not wait for a worker to be
	 * created.
	 */
	public void start(){
		wmsTPE.prestartAllCoreThreads();
	}
	/**
	 * The flag is set before drain and shutdown, so no new event arrives while the executor is
	 * emptied.
	 */
	public void closeCBHandler(){
		synchronized(this){
			this.closed = true;
		}
		wmsTPE.drain();
		wmsTPE.shutdown();
		logger.info("WCPINFO--> CBNotifyHandler closed for pool="+connPool.getPoolName());
	}
	public long getQueueSize(){
		return bq.size();
	}
	public int getActiveThreadsCount(){
		return wmsTPE.getActivePoolSize();
	}
	public int getMaxPoolSize(){
		return wmsTPE.getMaximumPoolSize();
	}
	public int getCorePoolSize(){
		return wmsTPE.getCorePoolSize();
	}
	
	class WCPCallBackNotifier implements WmsTask{
		/**
		 * Accepts packet type 4 (04 is octal) or any packet WCPUtil classifies as an RTCP
		 * callback; other types are logged and dropped.
		 */
		public void handle(Object wcpCBEvent) {
			long processTime  = System.currentTimeMillis();
			WCPCBEvent cbe = (WCPCBEvent)wcpCBEvent;
			if(cbe != null){
				try{
				  if(cbe.getWCPPacket().getPacketType() == 04 || WCPUtil.isRTCPCBPacket(cbe.getWCPPacket())){
					  String sourceIp = cbe.getWCPPacket().getHeader("x-req-source-ip");
					  if(sourceIp != null) {
						  // When the packet names its request source IP, that header supplies the
						  // source argument and the event's IP comes first.
						  WCPSessionManager.processNotifyPackets(connPool.getContext(), cbe.getIP(), sourceIp, new String((byte[])cbe.getWCPPacket().getPayLoadData(),"UTF-8"));
					  }
					  else {
						  try {
							  Hashtable<String,String> headers = cbe.getWCPPacket().getHeaderAsTable();
							  // Without that header, the packet headers are exposed through a
							  // thread-local during the call, and the event's source and IP are
							  // passed instead.
							  WCPThreadLocal.setRTCPCBInfo(headers);
							  WCPSessionManager.processNotifyPackets(connPool.getContext(),cbe.getSource(), cbe.getIP(), new String((byte[])cbe.getWCPPacket().getPayLoadData(),"UTF-8"));
						  }finally {
							  // Removed in finally because executor threads are reused, and stale
							  // headers would otherwise be seen by the next event.
							  WCPThreadLocal.removeRTCPCBInfo();
						  }
					  }
				  }
				  else { 
				    logger.warning("Invalid packet inside CallBack Handler; packettype="+cbe.getWCPPacket().getPacketType()+" ConnPool="+connPool.getPoolName());
				  }
				}catch(Exception ex){
				  logger.log(Level.SEVERE,"WCPERR--> Error while executing callback inside connPool="+connPool.getPoolName(),ex);
				}
			}
			// Timed for every event, including null and rejected ones.
			connPool.getStats().addWCPHandlerProcessingTime(connPool.getPoolName(), connPool.getContext(), "CBNotifyHandler", (System.currentTimeMillis()-processTime));
		}
	}
}
