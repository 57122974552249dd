/*
 * Tracks how many API sessions one remote ip holds. The first session's uri, source, pool, sid,
 * prd and setup stay unchanged while the count moves.
 */
package com.adventnet.wms.servercommon.components.net;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The API sessions one remote ip (an application server) holds, with the first session's details.
 */
class APIRemoteIPSessionInfo
{
	private final String uri;
	private final String source;
	private final String poolName;
	private final String remoteIp;
	private final String sid;
	private final String prd;
	private final String setup;
	/**
	 * Starts at 1, counting the session whose details the constructor takes. The atomic counter
	 * lets sessions opening and closing on different threads update it without locking.
	 */
	private final AtomicInteger sessionsCount = new AtomicInteger(1);

	APIRemoteIPSessionInfo(String uri, String source, String poolName, String remoteIp, String sid, String prd, String setup)
	{
		this.uri = uri;
		this.source = source;
		this.poolName = poolName;
		this.remoteIp = remoteIp;
		this.sid = sid;
		this.prd = prd;
		this.setup = setup;
	}

	void incrementSessionsCount()
	{
		sessionsCount.incrementAndGet();
	}

	void decrementSessionsCount()
	{
		sessionsCount.decrementAndGet();
	}

	int getSessionsCount()
	{
		return sessionsCount.get();
	}

	String getSource()
	{
		return source;
	}

	String getPoolName()
	{
		return poolName;
	}

	String getRemoteIp()
	{
		return remoteIp;
	}

	String getSid()
	{
		return sid;
	}

	/**
	 * The API name: the source's first dash-separated field (sources are apiName-prd-setup).
	 */
	String getApiName()
	{
		// Splits on every dash and keeps the first field, so "chat-prd1-us" gives "chat", and a
		// source with no dash is returned whole.
		return source == null ? null : source.split("-")[0];
	}

	String getPrd()
	{
		return prd;
	}

	String getSetup()
	{
		return setup;
	}

	@Override
	public String toString()
	{
		return "[uri=" + uri + " source=" + source + " pool=" + poolName + " ip=" + remoteIp + " prd=" + prd + " setup=" + setup + " sessions=" + sessionsCount + "]";
	}
}
