package com.zoho.wms.wcp.common.connection;

import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;

/**
 * Connection of a pool created as an NIO client. It runs the same WebSocket stream and packet
 * handling as the BIO connection; the pool's NIO context and load balancer account its queue.
 */
public class WCPNIOClientConn extends WCPBIOClientConn
{
	public WCPNIOClientConn(String serverType, String remoteServerType, String poolName, String clusterName, String remoteIp, String sid, WCPConnPool connPool, WCPNetDataWriter netDataWriter, int connNum, WCPNetDataReader netDataReader) throws Exception
	{
		super(serverType, remoteServerType, poolName, clusterName, remoteIp, sid, connPool, netDataWriter, connNum, netDataReader);
	}
}
