package com.zoho.wms.wcp.common;

import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;

/**
 * The outbound queue of one ip of an NIO pool, as its load balancer sees it.
 */
public class WCPNIOQueue
{
	private final WCPNIOLoadBalancer balancer;
	private final WCPConnPool connPool;
	private final WCPNetDataWriter writer;
	private final String ip;

	public WCPNIOQueue(WCPNIOLoadBalancer balancer, WCPConnPool connPool, WCPNetDataWriter writer, String ip)
	{
		this.balancer = balancer;
		this.connPool = connPool;
		this.writer = writer;
		this.ip = ip;
	}

	public int size()
	{
		return writer.size();
	}

	/**
	 * Wakes the connections waiting on an empty queue so they take what was queued.
	 */
	public void prepare()
	{
		writer.interruptIfEmpty();
	}

	public String getIp()
	{
		return ip;
	}

	public WCPNIOLoadBalancer getLoadBalancer()
	{
		return balancer;
	}

	public WCPConnPool getConnPool()
	{
		return connPool;
	}
}
