package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.grid.IPMap;
import com.adventnet.wms.servercommon.grid.WCH;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WCP's part in a cluster distribution change (DistributionManager): the pools connected to the
 * changed cluster take its new servers as their seeds.
 */
public class WCPDistributionManager
{
	private static final Logger LOGGER = Logger.getLogger(WCPDistributionManager.class.getName());

	public static boolean handleCDChange(String cluster, WCH newWCH, WCH oldWCH)
	{
		LOGGER.log(Level.INFO, "WCP--> cluster distribution changed. cluster={0} new={1} old={2}", new Object[]{cluster, newWCH.getServers(), oldWCH == null ? null : oldWCH.getServers()});
		return WCPDispatcher.refreshSeeds(cluster);
	}

	public static boolean handleIPMapChange(String cluster, IPMap newIPMap, IPMap oldIPMap)
	{
		LOGGER.log(Level.INFO, "WCP--> ip map changed. cluster={0} new={1} old={2}", new Object[]{cluster, newIPMap, oldIPMap});
		return WCPDispatcher.refreshSeeds(cluster);
	}
}
