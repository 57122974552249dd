package com.adventnet.wms.common.grid;

/**
 * How the servers of a cluster share the keys: the server that owns a key, and any server in turn.
 */
public abstract class ClusterDistributionLogic
{
	public abstract String getServer(String key);

	public abstract String getServer();
}
