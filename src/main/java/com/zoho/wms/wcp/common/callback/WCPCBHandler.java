package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.wcp.common.wcputil.WCPPacket;

/**
 * Base of a pool's packet handlers (meta, notify, response): putData queues a received packet and
 * the handler's threads pass it on. A handler overrides the putData form for the packet kind it
 * takes; the other form hands on to it.
 */
public abstract class WCPCBHandler
{
	public void putData(String poolName, String ip, WCPPacket packet)
	{
		putData(poolName, ip, (Object) packet);
	}

	public void putData(String poolName, String ip, Object packet)
	{
		if (packet instanceof WCPPacket)
		{
			putData(poolName, ip, (WCPPacket) packet);
		}
	}

	public abstract void start();

	public void setCorePoolSize(int corePoolSize)
	{
	}

	public void setMaximumPoolSize(int maximumPoolSize)
	{
	}

	public void setPoolSize(int corePoolSize, int maximumPoolSize)
	{
	}

	public abstract void closeCBHandler();

	public abstract long getQueueSize();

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
}
