package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fts.FTStatus;

/**
 * One load-test request (FTSLoadTestProducer): its destination DC and cluster, when it started, its FTStatus once
 * FTS returns and its time taken, -1 until requestEnded.
 */
public class FTSLoadTestStatus
{
	private final String dc;
	private final String cluster;
	private final long startTime = System.currentTimeMillis();
	private long timeTaken = -1;
	private FTStatus status = null;

	public FTSLoadTestStatus(String dc, String cluster)
	{
		this.dc = dc;
		this.cluster = cluster;
	}

	public String getDc()
	{
		return dc;
	}

	public String getCluster()
	{
		return cluster;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void requestEnded()
	{
		timeTaken = System.currentTimeMillis() - startTime;
	}

	public FTStatus getStatus()
	{
		return status;
	}

	public void setStatus(FTStatus status)
	{
		this.status = status;
	}

	public String getStatusMsg()
	{
		return status == null ? null : status.getStatus();
	}
}
