/*
 * Completes pending callback requests when their response packets arrive. putData queues each
 * packet, tagged "cbrequest", on a single-thread executor backed by a BufferedQueue. The inner
 * WCPCBResponseNotifier takes the request id from the packet's reqid header and removes the
 * matching WCPFuture from WCPSessionManager. It then sets on that future a WCPResponse built from
 * the decoded payload. Processing times go to WCPSessionManager's global statistics rather than to
 * any pool.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.callback.WCPCBEvent;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCBResponseHandler{
	private Logger logger			= Logger.getLogger(WCPCBResponseHandler.class.getName());
	private boolean closed			= false;
	private BufferedQueue bq        = null;
	private WMSThreadPoolExecutor wmsTPE    = null;
	
	public WCPCBResponseHandler(String dir,String fileName,int queueSize){
		bq                          = new BufferedQueue(dir, fileName, queueSize, false,"WCP", "CBResponseHandler");
		wmsTPE                	    = new WMSThreadPoolExecutor("WCP/-CBResponseHandler", 1, 1, 5, TimeUnit.SECONDS,bq , new WCPCBResponseNotifier());
	}
	/**
	 * The submission is skipped once closeCBNotifyHandler has run; executor failures are logged,
	 * not thrown.
	 */
	public void putData(String reqSource,WCPPacket packet) { 
		try{
			if(!closed)
				wmsTPE.execute(new WCPCBEvent("cbrequest", reqSource, packet));
		}catch(Exception ex){
			logger.log(Level.SEVERE,"WCPERR--> putData exception with prd. ip="+reqSource ,ex);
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
	public void start(){
		wmsTPE.prestartAllCoreThreads();
	}
	/**
	 * The flag is raised first so later putData calls do nothing, then queued work is drained and
	 * the executor stopped.
	 */
	public void closeCBNotifyHandler(){
		this.closed = true;
		wmsTPE.drain();
		wmsTPE.shutdown();
	}
	public long getQueueSize(){
		return bq.size();
	}
	public int getActiveThreadsCount(){
		 return wmsTPE.getActivePoolSize();
	}
	public int getMaxThreadsCount(){
		return wmsTPE.getMaximumPoolSize();
	}

	class WCPCBResponseNotifier implements WmsTask{
		public void handle(Object wcpCBEvent) {
			long processTime  = System.currentTimeMillis();
			WCPCBEvent cbe = (WCPCBEvent)wcpCBEvent;
			if(cbe != null){
				try{
					// Only packet type 15 (0x0F) is accepted.
					if(cbe.getWCPPacket().getPacketType() == 0x0F) {
						String id = cbe.getWCPPacket().getHeaderAsTable().get("reqid");
						// The header must have at least three "@"-separated parts. For example,
						// "a@b@c" gives source a, session b and request id c. Fewer parts, or a
						// missing header, throws and is logged by the catch below.
						String[] splt = id.split("@");
						String reqSource = splt[0];
						String sid = splt[1];
						String reqId = splt[2];
						// Removing rather than reading means a duplicate response for the same id
						// finds no future and is only logged.
						WCPFuture future = WCPSessionManager.removeWCPFutureObj(reqId);
						if(future!=null){
							String data = new String((byte[])cbe.getWCPPacket().getPayLoadData(),"UTF-8");
							// The UTF-8 payload is turned into a string table that becomes the
							// response headers of the WCPResponse.
							Hashtable<String, String> ht = (Hashtable<String, String>)HttpDataWraper.getObject(data);
							WCPResponse res = new WCPResponse(ht,null);
							future.setResponse(res);
						}
						else {
							logger.info("[WCP][No WCPFutureObject CBRequest]["+reqSource+"]["+sid+"]["+reqId+"]");
						}
					}
					else {
						logger.warning("Invalid packet inside WCPCBResponse-Handler; packettype="+cbe.getWCPPacket().getPacketType());
					}
				}catch(Exception ex){
				  logger.log(Level.SEVERE,"WCPERR--> Error while executing WCPCBReponse inside",ex);
				}
			}
			WCPSessionManager.getWCPStats().addWCPHandlerProcessingTime("CBResponseHandler", (System.currentTimeMillis()-processTime));
		}
	}
}
