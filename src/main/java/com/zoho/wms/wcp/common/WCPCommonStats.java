/*
 * Stats hooks for the WCP library whose bodies here do nothing, so a caller without stats pays
 * only for the call, and overriding subclasses do the recording. No hook shown reads the disable
 * flag, so an override must check isStatsDisabled itself.
 */
package com.zoho.wms.wcp.common;

/**
 * Stats hooks of the WCP library. The library calls these; a side that records stats (the
 * server's WCPStats) overrides them. disableStats turns recording off.
 */
public class WCPCommonStats
{
	/**
	 * Static, so disableStats or enableStats on any instance flips it for every instance in the
	 * process, including those of subclasses.
	 */
	protected static boolean disableStats = false;

	public void disableStats()
	{
		disableStats = true;
	}

	public void enableStats()
	{
		disableStats = false;
	}

	public boolean isStatsDisabled()
	{
		return disableStats;
	}

	/**
	 * Adding a measure to this call changes the signature that every override must match.
	 */
	public void updateLiveStats(String poolName, String remoteIp, long liveConn, long optimalConn, long bqRate, long bqsize, long nqsize, long resHandlerQsize, long idbNotiferQsize, long cbResHandlerQsize, long metaQueueSize, long pendingResponses)
	{
	}

	public void addWCPClientData(String poolName, String remoteIp, String packetType, String direction, long size)
	{
	}

	public void addWCPClientRTT(String poolName, String remoteIp, String packetType, long time)
	{
	}

	public void addErrorStats(String requestFrom, String errorType)
	{
	}

	public void addWCPHandlerProcessingTime(String poolName, String context, String handlerName, long time)
	{
	}

	public void addUnnecessaryClose(String poolName, String remoteIp)
	{
	}

	public void addBQSize(String context, String remoteIp, int size)
	{
	}

	public void addAckLossStats(String poolName, String destinationIp, String sid, long percentage)
	{
	}

	public void addWCPConnection(String poolName, String remoteIp, String tagName, String connStatus, String reason, long connLife)
	{
	}

	public void addWCPRequestTimeout(String poolName, String remoteIp, String requestUri, String requestType, String id)
	{
	}
}
