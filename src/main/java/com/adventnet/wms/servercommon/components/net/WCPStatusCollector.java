/*
 * Reports WCP's part of the server status under the name "WCP", handing both summary and detailed
 * requests straight to WCPDispatcher's static status maps.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.executor.StatusCollector;

import java.util.LinkedHashMap;

/**
 * WCP's part of the server status: its sessions and pools.
 */
class WCPStatusCollector implements StatusCollector
{
	@Override
	public String getName()
	{
		return "WCP";
	}

	@Override
	public LinkedHashMap<String, Object> getStatus()
	{
		return WCPDispatcher.getStatus();
	}

	@Override
	public LinkedHashMap<String, Object> getDetailedStatus()
	{
		// Comes from a separate dispatcher call, not from getStatus's map.
		return WCPDispatcher.getDetailedStatus();
	}
}
