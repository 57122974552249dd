package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;

import java.util.Hashtable;

/**
 * Base class for WCP connections, holding the connection state and the socket callbacks.
 */

public class WCPConnection
{
	// CLuster of the connection
	protected String clusterName;
	
	// Ip of the remote Server
	protected String remoteIp;

	/**
	 * Id for the next outgoing packet. Subclasses increment it as they send.
	 */
	protected long msgId;
	
	protected WCPServerConnPool connPool;
	
	protected String sid;
	
	protected long connectionTime;
	
	/**
	 * Send time in ms, keyed by packet id, both stored as strings. Entries are added on send and
	 * removed on ack. Hashtable synchronizes each call.
	 */
	protected Hashtable<String,String> rttMap;

	protected String reason=null;
	

	public WCPConnection(String clusterName,String ip, long msgId, String sid, WCPServerConnPool connPool) {
		this.clusterName = clusterName;
		this.remoteIp = ip;
		this.msgId = msgId;
		this.connPool = connPool;
		this.sid = sid;
		this.connectionTime = System.currentTimeMillis();
		rttMap = new Hashtable<>();
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getRemoteIP()
	{
		return remoteIp;
	}


	public long getAvgMsgRecieveTime()
	{
		return 0;
	}

	public void setWCPConnPool(WCPServerConnPool connPool)
	{
		this.connPool = connPool;
	}


	public void onConnect()
    {
	}

	
	public boolean writeData(WCPPacket packet) throws Exception
	{
		return false;
	}

	public void onMessage(byte[] data)
	{
		
	}

	public void onClose()
    {
		
    }

	public void close() throws Exception
	{

	}

	public long getMsgID() {
		return msgId;
	}
	
	
	/**
	 * A close less than 10000 ms after connectionTime counts as "failure", and a later one as
	 * "lifetime". For example, a close at 4000 ms is a failure. Other statuses record nothing.
	 */
	protected void addConnStats(String status,String reason)
	{
		long connLife =System.currentTimeMillis()-connectionTime;
		switch(status)
		{
			case "conn_onconnect":
			{
				WCPStats.addWCPConnection(clusterName,remoteIp, status, "success",connLife,null);
				break;
			}
			case "conn_onclose":
			{
				if(connLife<10000)
				{
					WCPStats.addWCPConnection(clusterName,remoteIp, status, "failure",connLife,reason);
				}else{
					WCPStats.addWCPConnection(clusterName,remoteIp, status, "lifetime",connLife,reason);
				}
				break;
			}
		}
	}

	/**
	 * Keeps the first reason. Later calls are ignored until reason is cleared again.
	 */
	public void setCloseReason(String closeReason)
	{
		if(reason==null)
		{
			reason = closeReason;
		}
	}
}
