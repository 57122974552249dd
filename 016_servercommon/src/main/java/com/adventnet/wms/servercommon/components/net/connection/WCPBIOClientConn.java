package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.Util;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;
import com.adventnet.wms.servercommon.components.net.util.WCPPacketizer;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Client side of a WCP link over a WebSocket. poll() hands the writer one packet at a time:
 * pending acks first, then a failed packet being retried, then queued data. The connection
 * reconnects after a close until the retry window ends.
 */
public class WCPBIOClientConn extends WCPConnection
{
	private Logger logger = Logger.getLogger(WCPBIOClientConn.class.getName());

	private WCPWebSocketV13 request;
	
	private BufferedQueue bq;

	private int connNum;

	private String poolName=null;
	
	// Queue for storing ack packet
	private LinkedBlockingQueue<WCPPacket> ackQueue = new LinkedBlockingQueue<>();
	
	/**
	 * Set only by close(). poll() then closes the socket, and onClose() removes the connection
	 * from the pool instead of reconnecting.
	 */
	private boolean manualClose = false;

	/**
	 * -1 means no retry window is open. The first onClose() after a successful connect starts the
	 * window.
	 */
	private long retryTime;
	
	private long recentPacketSentTime;
	
	private byte[] failedPacket=null;
	
	private boolean retryFailedPacket=false;
	
	private int retryFailedPacketCount=0;
	
	public WCPBIOClientConn(String poolName, String clusterName ,String remoteIp, String sid, WCPServerConnPool connPool, BufferedQueue bq, int connNum) throws Exception
	{
		super(clusterName,remoteIp, 0, sid, connPool);
		this.bq = bq;
		this.connNum = connNum;
		this.poolName = poolName;
		this.retryTime = -1;
		recentPacketSentTime = System.currentTimeMillis();

		connect();
	}

	public void connect() throws Exception 
	{
		this.connectionTime = System.currentTimeMillis();

		String protocol = "ws://";
		if(WCPConfManager.isSSLEnabled()){
			protocol = "wss://";
		}
		
		int port = connPool.getPort();
		String uri = connPool.getURI();
		String context = connPool.getContext();
		String source = WCPConfManager.getWCPSource();
		String cntx = "";
		if(context!=null)
		{
			cntx = "&context="+context;
		}

		// Cleared so that setCloseReason() can record the reason for this attempt's close, because
		// it keeps only the first reason set.
		reason=null;
		// The URL has the form ws(s)://<ip>:<port><uri>?source=..&sid=..; "&context=.." is added
		// only when the pool has a context.
		request = new WCPWebSocketV13(protocol+remoteIp+":"+port+uri+"?source="+source+"&sid="+sid.trim()+cntx,this);
		request.connect();
	}

	@Override
	public void onConnect()
	{
		// Reset so that a later close starts a new retry window.
		retryTime = -1;
		recentPacketSentTime = System.currentTimeMillis();
		addConnStats("conn_onconnect","client-onconnect");
		logger.info("[WCP][New Client Connection Established]["+poolName+"]["+remoteIp+"]["+sid+"]");
	}

	@Override
	public void onMessage(byte[] data) {
		try {
			WCPPacket packet = WCPPacketizer.getDataFromPacket(data);

			// Received Ack packet for Data packet sent
			if (packet != null && packet.getPacketType() == 2) {

				Util.printDebugLogs("[Ack Received]["+poolName+"]["+remoteIp+"]["+sid+"]["+packet.getPacketId()+"]["+packet.getPayLoadType()+"]");
				try {
					if (packet.getPayLoadType() == 1 ) {
						// The round-trip time is now minus the send time that poll() stored under
						// this packet id. Removing the entry keeps rttMap from growing. An unknown
						// id makes parseLong fail, and the inner catch then skips the stats.
						WCPStats.addWCPClientData(clusterName,remoteIp, "ack_received", System.currentTimeMillis() - Long.parseLong(rttMap.remove(""+packet.getPacketId())));
					}else
						if(packet.getPayLoadType() == 6){
						WCPStats.addWCPClientData(clusterName,remoteIp, "frwd_ack_received", System.currentTimeMillis() - Long.parseLong(rttMap.remove(""+packet.getPacketId())));
					}else
						if(packet.getPayLoadType() == 7){
							WCPStats.addWCPClientData(clusterName,remoteIp, "req_ack_received", System.currentTimeMillis() - Long.parseLong(rttMap.remove(""+packet.getPacketId())));
						}
				} catch (Exception e) {
					Util.printDebugLogs("[Exception - WCPBIOCLientConn.onMessage stats]["+poolName+"]["+remoteIp+"]["+sid+"]["+e.getMessage()+"]",e);
				}

			} else if (packet != null && packet.getPacketType() == 4) { // Notify packet received
			
				WCPStats.addWCPClientData(clusterName,remoteIp, "nyt_received",0);
				connPool.processWCPNotifyData(remoteIp, packet);
				
				Util.printDebugLogs("[Notify Received]["+poolName+"]["+remoteIp+"]["+sid+"]["+packet.getPacketId()+"]");
				// Adding corresponding notify ack packet to the send queue
				WCPPacket ackPacket = WCPPacketizer.getPacketFromData(packet.getPacketId(), 2,4);
				// The ack queue is unbounded, so put() does not block. The ack goes out on the
				// next poll() ahead of any queued data.
				ackQueue.put(ackPacket);
			} else if(packet != null && packet.getPacketType() == 8) { // Response packet received
				WCPStats.addWCPClientData(clusterName,remoteIp, "res_received",0);
				String id = (String)packet.getHeaderAsTable().get("reqid");
				connPool.receiveResponse(id,packet);
				Util.printDebugLogs("[Response Received]["+poolName+"]["+remoteIp+"]["+sid+"]["+id+"]");

				// Adding corresponding response ack packet to the send queue
				WCPPacket ackPacket = WCPPacketizer.getPacketFromData(packet.getPacketId(), 2,8);
				ackQueue.put(ackPacket);
			} else {
				// Every other type, including a packet that failed to parse (null), is treated as
				// metadata.
				connPool.processWCPMetaData(remoteIp,packet);
			}
		} catch (Exception ex)
		{
			logger.info("[Exception - WCPBIOCLientConn.onMessage]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]");
			Util.printDebugLogs("[Exception - WCPBIOCLientConn.onMessage]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]",ex);
		}
	}

	/**
	 * Returns the next bytes to write, or null when there is nothing to send. time is the wait
	 * passed to bq.poll().
	 */
	public byte[] poll(long time)
	{
		WCPPacket packet = null;
		try
		{
			// Ack packets for received packets have high priority. Taken from the ack Queue.
			packet = ackQueue.poll();
			if(packet!=null)	{
				recentPacketSentTime = System.currentTimeMillis();

				if(packet.getPacketType()==4){
					WCPStats.addWCPClientData(clusterName,remoteIp, "nyt_ack_sent",0);	
				}else if(packet.getPacketType()==8){
					WCPStats.addWCPClientData(clusterName,remoteIp, "res_ack_sent",0);	
				}
				// Ack packet sent
				Util.printDebugLogs("[Ack Sent]["+poolName+"]["+remoteIp+"]["+sid+"]["+packet.getPacketId() +"]["+packet.getPayLoadType()+"]");
				return packet.getCompletePacketData();
			} else {
				
				if(retryFailedPacket&&failedPacket!=null){
					byte[] data = failedPacket;
					retryFailedPacket = false;
					failedPacket = null;
					logger.info("[WCPBIOClientConn - Retrying FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]");
					return data;
				}
				// Reached only when no retry is pending. Consecutive store failures therefore add
				// to the count until a poll finds nothing to retry.
				retryFailedPacketCount=0;
				if(manualClose) {
					logger.info("[WCPBIOClientConn - Request Closing]["+poolName+"]["+remoteIp+"]["+sid+"]");
					request.close();
				} else {	
						packet = (WCPPacket) bq.poll(time,"conn_"+connNum,msgId);
					}
				if(packet!=null){

					long currTime = System.currentTimeMillis();
					// Ids come from msgId, which advances only for queued packets. Acks reuse the
					// id of the packet they acknowledge.
					packet.setPacketId(msgId);
					recentPacketSentTime = System.currentTimeMillis();

					packet.addHeader("time", ""+currTime);
					if(packet.getPacketType() == 1) // Data packet 
					{
						rttMap.put(""+msgId,""+currTime);
						WCPStats.addWCPClientData(clusterName,remoteIp, "data_sent",0);
					} else if(packet.getPacketType() == 6) // Data packet forward
					{
						rttMap.put(""+msgId,""+currTime);
						WCPStats.addWCPClientData(clusterName,remoteIp, "frwd_data_sent",0);
					} else if(packet.getPacketType() == 7) // Request packet
					{
						String reqid = packet.getHeader("reqid");
						// The request id is made unique across connections. For example, cluster
						// "c", ip "h", sid "s" and reqid "9" give "c@h@s@9".
						reqid = this.clusterName+"@"+remoteIp+"@"+sid+"@"+reqid;
						packet.addHeader("reqid", reqid);
						rttMap.put(""+msgId,""+currTime);
						WCPStats.addWCPClientData(clusterName,remoteIp, "req_sent",0);
					}
					msgId++;
					Util.printDebugLogs("[Sent Packets]["+poolName+"]["+remoteIp+"]["+sid+"]["+packet.getPacketId()+"]["+packet.getPacketType()+"]");
					
					// The queue gets the packet id as soon as the packet is handed out, before any
					// remote ack arrives.
					bq.handleAck("conn_"+connNum,packet.getPacketId());
					return packet.getCompletePacketData();
				}
				
				// Both acks and data refresh recentPacketSentTime. close() only sets the flag, so
				// the socket is closed on the next poll().
				if (packet == null && System.currentTimeMillis()-recentPacketSentTime > WCPConfManager.getWCPMaxConnIdelTime()) {
					reason = "ConnIdel";
					this.close(); // close the connection
					logger.info("[WCPBIOClientConn - connIdel Close]["+poolName+"]["+remoteIp+"]["+sid+"]");
				}
			}
		} catch (Exception ex)
		{
			logger.info("[Exception - WCPBIOCLientConn.Poll]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]");
			Util.printDebugLogs("[Exception - WCPBIOCLientConn.Poll]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]",ex);
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void onClose()
	{
		try 
		{
			// The window is measured from the first close since the last successful connect, not
			// from each attempt.
			if(retryTime == -1)
				retryTime = System.currentTimeMillis();
			addConnStats("conn_onclose",reason);
			// Retrying the connection until WCPMaxRetryTime has elapsed
			if (!manualClose && System.currentTimeMillis() - retryTime < WCPConfManager.getWCPMaxRetryTime()) {
				try {
					
					try {
						// The 2 s pause runs on the thread that delivered the close.
						Thread.sleep(2000);
					}catch (Exception exp){}
					
					logger.info("[WCPBIOClientConn - Reconnecting]["+poolName+"]["+remoteIp+"]["+sid+"]");
					WCPStats.addWCPConnReconnect(clusterName,remoteIp, sid);
					connect(); // Reconnecting
				}catch (Exception e){
					Util.printDebugLogs("[Exception][WCPBIOClientConn - Reconnecting]["+poolName+"]["+remoteIp+"]["+sid+"]["+e.getMessage()+"]",e);
				}
			} else { // Removing the connection from the WCP connections
				connPool.removeConnFromPool(remoteIp,sid);
			}
		}catch (Exception ex){
			ex.printStackTrace();
			Util.printDebugLogs("[Exception][WCPBIOClientConn - onClose]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]",ex);
		}
	}

	@Override
	public void close() throws Exception
	{
		// Only sets the flag. The socket is closed later, from poll().
		this.manualClose =true;
	}

	public String getPoolName()
	{
		return this.poolName;
	}
	
	// Storing the failed packet and retrying on the next poll() call immediately
	public void storeFailedPacket(byte[] data,long actual_size,Exception ex)
	{
		// After three stored failures without a clean poll in between, the packet is dropped and
		// the retry state is cleared.
		if(retryFailedPacketCount >= 3)
		{
			logger.info("[Exception][WCPBIOClientConn - WebSocketV13][Dropping FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]["+data.length+"]");
			Util.printDebugLogs("[Exception][WCPBIOClientConn - WebSocketV13][Dropping FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]["+data.length+"]",ex);
			WCPStats.addWCPDataSizeStats(clusterName,remoteIp,sid,actual_size,"drop");
			retryFailedPacket = false;
			failedPacket = null;
			retryFailedPacketCount=0;
			return;
		}
		logger.info("[Exception][WCPBIOClientConn - WebSocketV13][Storing FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]");
		Util.printDebugLogs("[Exception][WCPBIOClientConn - WebSocketV13][Storing FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]",ex);
					
		WCPStats.addWCPDataSizeStats(clusterName,remoteIp,sid,actual_size,"failure");
		// Replaces any packet stored earlier, so only one packet can be pending a retry.
		failedPacket = data;
		retryFailedPacket = true;
		retryFailedPacketCount++;
	}
	
	
	public void punchWCPDataSizeStats(long size,String status)
	{
		try
		{
			WCPStats.addWCPDataSizeStats(clusterName,remoteIp,sid,size,status);
		} catch (Exception ex)	{
			ex.printStackTrace();
		}
	}
	
}
