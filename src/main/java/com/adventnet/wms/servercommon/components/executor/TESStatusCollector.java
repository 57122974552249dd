package com.adventnet.wms.servercommon.components.executor;

import java.util.LinkedHashMap;

/**
 * Status of the Task Executor Service: its task managers, as TaskExecutorService reports them.
 */
public class TESStatusCollector implements StatusCollector
{
	@Override
	public String getName()
	{
		return "TES";
	}

	@Override
	public LinkedHashMap<String, Object> getStatus()
	{
		return TaskExecutorService.getStatus();
	}

	@Override
	public LinkedHashMap<String, Object> getDetailedStatus()
	{
		return TaskExecutorService.getDetailedStatus();
	}
}
