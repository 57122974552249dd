package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.grid.WCH;

import java.util.logging.Logger;

/**
 * Which server of this (ALS) cluster owns a service-callback rkey: the cluster's consistent hash
 * ring (WCH) as DistributionManager holds it, kept current on each distribution change.
 */
public class SCNDistributionManager
{
	private static final Logger LOGGER = Logger.getLogger(SCNDistributionManager.class.getName());
	private static volatile WCH currentWCH;

	public static void handleCDChange(String cluster, WCH newWCH, WCH oldWCH)
	{
		if (cluster != null && cluster.equals(DC.getCluster()))
		{
			currentWCH = newWCH;
			LOGGER.info("SCN --> cluster distribution changed. cluster=" + cluster + " servers=" + newWCH.getServers());
		}
	}

	public static String getServer(String rkey)
	{
		WCH wch = currentWCH;
		if (wch != null)
		{
			return wch.getServer(rkey);
		}
		return DistributionManager.getServer(DC.getCluster(), rkey);
	}

	public static String getServerIp()
	{
		return WCPConfManager.getServerIp();
	}

	/**
	 * Weight of the server that follows this one on the ring; 0 (none) while no change has given
	 * this server a ring with another server on it.
	 */
	public static int getSuccessor()
	{
		WCH wch = currentWCH;
		if (wch == null || wch.getAvailableNodesCount() < 2 || !wch.isMember(getServerIp()))
		{
			return 0;
		}
		String successor = wch.getSuccessor(getServerIp());
		return wch.getWeight(successor);
	}
}
