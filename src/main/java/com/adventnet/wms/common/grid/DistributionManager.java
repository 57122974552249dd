package com.adventnet.wms.common.grid;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The current server ring (WCH) of each API's cluster, as the admin server last gave it.
 */
public class DistributionManager
{
	private final ConcurrentHashMap<String, WCH> wchMap = new ConcurrentHashMap<String, WCH>();

	/**
	 * Sets the ring of the API's cluster, replacing the one it had.
	 */
	public void setWCH(String apiName, WCH wch)
	{
		wchMap.put(apiName, wch);
	}

	public WCH getCurrentWCH(String apiName)
	{
		return wchMap.get(apiName);
	}

	/**
	 * The servers of the API's cluster in turn; null when the API has no ring.
	 */
	public String getServer(String apiName)
	{
		WCH wch = wchMap.get(apiName);
		return wch == null ? null : wch.getServer();
	}
}
