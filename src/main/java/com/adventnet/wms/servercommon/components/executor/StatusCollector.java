package com.adventnet.wms.servercommon.components.executor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A component that reports its status (TES, WCP ...). Each registers one collector, under its
 * name; getAllStatus gathers them for the server's status report.
 */
public interface StatusCollector
{
	static final Map<String, StatusCollector> COLLECTORS = new ConcurrentHashMap<String, StatusCollector>();

	public String getName();

	public LinkedHashMap<String, Object> getStatus();

	public LinkedHashMap<String, Object> getDetailedStatus();

	/**
	 * A later collector of the same name replaces the earlier one.
	 */
	static void register(StatusCollector collector)
	{
		COLLECTORS.put(collector.getName(), collector);
	}

	static LinkedHashMap<String, Object> getAllStatus(boolean detailed)
	{
		LinkedHashMap<String, Object> status = new LinkedHashMap<String, Object>();
		for(StatusCollector collector : COLLECTORS.values())
		{
			status.put(collector.getName(), detailed ? collector.getDetailedStatus() : collector.getStatus());
		}
		return status;
	}
}
