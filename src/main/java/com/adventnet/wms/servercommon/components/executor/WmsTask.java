package com.adventnet.wms.servercommon.components.executor;

/**
 * Handler of a WMSThreadPoolExecutor: each object handed to the executor is passed to handle on
 * one of the pool's threads.
 */
public interface WmsTask
{
	public void handle(Object obj);
}
