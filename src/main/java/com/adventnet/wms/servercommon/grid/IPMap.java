package com.adventnet.wms.servercommon.grid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cluster distribution of type "ipm": a versioned map of the cluster's server ips to their
 * positions, with the reason of its last change (DistributionManager.ClusterChangeReason).
 */
public class IPMap
{
	private final long version;
	private final Map<String, Integer> ips;
	private final int reason;

	public IPMap(long version, Map<String, Integer> ips)
	{
		this(version, ips, 0);
	}

	public IPMap(long version, Map<String, Integer> ips, int reason)
	{
		this.version = version;
		this.ips = ips == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(ips);
		this.reason = reason;
	}

	public long getVersion()
	{
		return version;
	}

	public Map<String, Integer> getIPs()
	{
		return Collections.unmodifiableMap(ips);
	}

	public Integer getPosition(String ip)
	{
		return ips.get(ip);
	}

	public int getReason()
	{
		return reason;
	}

	@Override
	public String toString()
	{
		return "{version=" + version + ", ips=" + ips + ", reason=" + reason + "}";
	}
}
