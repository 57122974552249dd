package com.zoho.wms.util.v1.bbpool;

/**
 * The process's buffer pools: the default pool, the pool WCP packets use, and an unpooled one.
 * initializeUnPooled makes every pool hand out heap buffers.
 */
public class MemPoolAllocator
{
	private static WMSMemPool unpooled = new WMSMemPool("unpooled", false);
	private static WMSMemPool defaultPool = unpooled;
	private static WMSMemPool wcpPool = unpooled;

	public static synchronized void initialize()
	{
		defaultPool = new WMSMemPool("default", true);
		wcpPool = new WMSMemPool("wcp", true);
	}

	public static synchronized void initializeUnPooled()
	{
		defaultPool = unpooled;
		wcpPool = unpooled;
	}

	public static WMSMemPool getDefaultPool()
	{
		return defaultPool;
	}

	public static WMSMemPool getWCPPool()
	{
		return wcpPool;
	}

	public static WMSMemPool getUnpooled()
	{
		return unpooled;
	}
}
