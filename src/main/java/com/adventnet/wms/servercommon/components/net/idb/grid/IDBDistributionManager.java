/*
 * Responds to each kind of change to a grid cluster (distribution, IP map or geo map) the same
 * way: it asks WCPDispatcher to refresh that cluster's seeds and returns that call's result.
 */
package com.adventnet.wms.servercommon.components.net.idb.grid;

import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.grid.GeoMap;
import com.adventnet.wms.servercommon.grid.IPMap;
import com.adventnet.wms.servercommon.grid.WCH;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distribution of the inter-DC gateway cluster: when its members change, the pools to it take the
 * new seeds.
 */
public class IDBDistributionManager extends DistributionManager
{
	private static final Logger LOGGER = Logger.getLogger(IDBDistributionManager.class.getName());

	@Override
	public boolean handleCDChange(String cluster, String changeReason, Map<String, WCH> cdsMap, String cv)
	{
		LOGGER.log(Level.INFO, "IDB--> cluster distribution changed. cluster={0} reason={1}", new Object[]{cluster, changeReason});
		// The refresh gets only the cluster name, so cdsMap and cv do not change what it does.
		return WCPDispatcher.refreshSeeds(cluster);
	}

	@Override
	public boolean handleIPMChange(String cluster, String changeReason, IPMap ipMap)
	{
		// Unlike the distribution case, this change is not logged before the refresh.
		return WCPDispatcher.refreshSeeds(cluster);
	}

	@Override
	public boolean handleGeoChange(String cluster, String changeReason, GeoMap geoMap)
	{
		return WCPDispatcher.refreshSeeds(cluster);
	}
}
