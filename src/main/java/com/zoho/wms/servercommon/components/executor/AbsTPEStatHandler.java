package com.zoho.wms.servercommon.components.executor;

/**
 * Where the WMSThreadPoolExecutors report their stats once a handler is set with
 * WMSThreadPoolExecutor.setTPEStatsHandler: events in, events out with their execution time,
 * events refused, and errors thrown by a pool's task.
 */
public abstract class AbsTPEStatHandler
{
	protected abstract void addTPEInStats(String name, String queueType);

	protected abstract void addTPEOutStats(String name, String queueType, long executiontime);

	protected abstract void addTPEBlockedStats(String name, String queueType, String reason);

	protected abstract void TPEErrorHandler(String name, String queueType, Error e);

	public void inStats(String name, String queueType)
	{
		addTPEInStats(name, queueType);
	}

	public void outStats(String name, String queueType, long executiontime)
	{
		addTPEOutStats(name, queueType, executiontime);
	}

	public void blockedStats(String name, String queueType, String reason)
	{
		addTPEBlockedStats(name, queueType, reason);
	}

	public void error(String name, String queueType, Error e)
	{
		TPEErrorHandler(name, queueType, e);
	}
}
