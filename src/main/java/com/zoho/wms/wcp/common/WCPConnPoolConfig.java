/*
 * Holds the settings of one connection pool and, once setConnPool has attached the running
 * WCPConnPool, passes live changes on to that pool and its callback, response and IDB callback
 * handlers. Every tuning, SSL and count method first checks that the pool and the handler it needs
 * are present. So calls made before setConnPool change nothing and the counts report 0. The two
 * update methods for connection limits also store the value here. That way the config still
 * matches the pool after a change.
 */
package com.zoho.wms.wcp.common;

import com.zoho.wms.wcp.common.util.BIDirectionalMap;

/**
 * Settings of one connection pool: its name, the local and remote server types, the remote
 * cluster, the listener context, connection limits and modes, and the seeds (ip to position).
 * Setters return this for chaining.
 */
public class WCPConnPoolConfig
{
	protected String poolName;
	protected String serverType;
	protected String remoteServerType;
	protected String clusterName;
	/**
	 * Null until setContext is called.
	 */
	protected String context = null;
	protected String uri = null;
	/**
	 * Stays -1 until setPort is called; nothing in this class checks the range.
	 */
	protected int port = -1;
	/**
	 * Both limits start at -1 when unset. The update methods change them here and on the running
	 * pool, while the plain setters change only this object.
	 */
	protected int minConnPerIp = -1;
	protected int maxConnPerIp = -1;
	protected boolean onDemand = false;
	protected boolean nioClient = false;
	protected boolean selfConnEnabled = false;
	protected boolean wdsEnabled = false;
	protected boolean arEnabled = false;
	/**
	 * Stays -1 until setArOpCode is called. The enableAR methods do not set it.
	 */
	protected int arOpCode = -1;
	/**
	 * Starts at 0 and changes only through setLastConnReconnectTime.
	 */
	protected long lastConnReconnectTime = 0;
	/**
	 * Starts as an empty map, so getSeedsMap returns null only after setSeedsMap(null). The getter
	 * returns this same map object.
	 */
	protected BIDirectionalMap<String, String> seedsMap = new BIDirectionalMap<String, String>();
	/**
	 * Stays null until setConnPool. Every live-tuning method and count below depends on it.
	 */
	protected WCPConnPool connPool = null;

	public WCPConnPoolConfig(String poolName, String serverType, String remoteServerType, String clusterName)
	{
		this.poolName = poolName;
		this.serverType = serverType;
		this.remoteServerType = remoteServerType;
		this.clusterName = clusterName;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public String getServerType()
	{
		return serverType;
	}

	public String getRemoteServerType()
	{
		return remoteServerType;
	}

	public String getClusterName()
	{
		return clusterName;
	}

	public String getContext()
	{
		return context;
	}

	public WCPConnPoolConfig setContext(String context)
	{
		this.context = context;
		return this;
	}

	public String getURI()
	{
		return uri;
	}

	public WCPConnPoolConfig setURI(String uri)
	{
		this.uri = uri;
		return this;
	}

	public int getPort()
	{
		return port;
	}

	public WCPConnPoolConfig setPort(int port)
	{
		this.port = port;
		return this;
	}

	public int getMinConnPerIp()
	{
		return minConnPerIp;
	}

	public WCPConnPoolConfig setMinConnPerIp(int minConnPerIp)
	{
		this.minConnPerIp = minConnPerIp;
		return this;
	}

	public int getMaxConnPerIp()
	{
		return maxConnPerIp;
	}

	public WCPConnPoolConfig setMaxConnPerIp(int maxConnPerIp)
	{
		this.maxConnPerIp = maxConnPerIp;
		return this;
	}

	public boolean isOnDemand()
	{
		return onDemand;
	}

	public WCPConnPoolConfig setOnDemand(boolean onDemand)
	{
		this.onDemand = onDemand;
		return this;
	}

	public boolean isNIOClient()
	{
		return nioClient;
	}

	/**
	 * One-way: no method here turns NIO mode back off. enableSelfConnection and enableWDS work the
	 * same way.
	 */
	public WCPConnPoolConfig setClientAsNIO()
	{
		this.nioClient = true;
		return this;
	}

	public boolean isSelfConnEnabled()
	{
		return selfConnEnabled;
	}

	public WCPConnPoolConfig enableSelfConnection()
	{
		this.selfConnEnabled = true;
		return this;
	}

	public boolean isWDSEnabled()
	{
		return wdsEnabled;
	}

	public WCPConnPoolConfig enableWDS()
	{
		this.wdsEnabled = true;
		return this;
	}

	public boolean isAREnabled()
	{
		return arEnabled;
	}

	public WCPConnPoolConfig enableAR()
	{
		this.arEnabled = true;
		return this;
	}

	/**
	 * Unlike enableAR(), this form can also switch AR off, for example enableAR(false).
	 */
	public WCPConnPoolConfig enableAR(boolean arEnabled)
	{
		this.arEnabled = arEnabled;
		return this;
	}

	public int getArOpCode()
	{
		return arOpCode;
	}

	public WCPConnPoolConfig setArOpCode(int arOpCode)
	{
		this.arOpCode = arOpCode;
		return this;
	}

	public long getLastConnReconnectTime()
	{
		return lastConnReconnectTime;
	}

	/**
	 * Returns void, unlike the chaining setters, so it cannot sit in a builder chain.
	 */
	public void setLastConnReconnectTime(long time)
	{
		this.lastConnReconnectTime = time;
	}

	public BIDirectionalMap<String, String> getSeedsMap()
	{
		return seedsMap;
	}

	/**
	 * Replaces the map reference itself, so code still holding the old map from getSeedsMap sees
	 * none of the later changes.
	 */
	public void setSeedsMap(BIDirectionalMap<String, String> seedsMap)
	{
		this.seedsMap = seedsMap;
	}

	public WCPConnPool getConnPool()
	{
		return connPool;
	}

	/**
	 * Attaching the pool turns on the live-tuning methods below.
	 */
	public void setConnPool(WCPConnPool connPool)
	{
		this.connPool = connPool;
	}

	// ---- tuning the running pool (no-ops until the pool is made) ----

	public void setCallBackHandlerPoolSize(int corePoolSize, int maxPoolSize)
	{
		// The handler is checked separately from the pool because a pool can exist without that
		// handler.
		if (connPool != null && connPool.callbackHandler != null)
		{
			connPool.callbackHandler.setPoolSize(corePoolSize, maxPoolSize);
		}
	}

	public void setResponseHandlerPoolSize(int corePoolSize, int maxPoolSize)
	{
		if (connPool != null && connPool.responseHandler != null)
		{
			connPool.responseHandler.setPoolSize(corePoolSize, maxPoolSize);
		}
	}

	public void setIDBCallBackHandlerPoolSize(int corePoolSize, int maxPoolSize)
	{
		if (connPool != null && connPool.idbCallBackHandler != null)
		{
			connPool.idbCallBackHandler.setPoolSize(corePoolSize, maxPoolSize);
		}
	}

	public void setCallBackHandlerCorePoolSize(int corePoolSize)
	{
		if (connPool != null && connPool.callbackHandler != null)
		{
			connPool.callbackHandler.setCorePoolSize(corePoolSize);
		}
	}

	public void setResponseHandlerCorePoolSize(int corePoolSize)
	{
		if (connPool != null && connPool.responseHandler != null)
		{
			connPool.responseHandler.setCorePoolSize(corePoolSize);
		}
	}

	public void setIDBCallBackHandlerCorePoolSize(int corePoolSize)
	{
		if (connPool != null && connPool.idbCallBackHandler != null)
		{
			connPool.idbCallBackHandler.setCorePoolSize(corePoolSize);
		}
	}

	public void setCallBackHandlerMaxPoolSize(int maxPoolSize)
	{
		if (connPool != null && connPool.callbackHandler != null)
		{
			connPool.callbackHandler.setMaximumPoolSize(maxPoolSize);
		}
	}

	public void setResponseHandlerMaxPoolSize(int maxPoolSize)
	{
		if (connPool != null && connPool.responseHandler != null)
		{
			connPool.responseHandler.setMaximumPoolSize(maxPoolSize);
		}
	}

	public void setIDBCallBackHandlerMaxPoolSize(int maxPoolSize)
	{
		if (connPool != null && connPool.idbCallBackHandler != null)
		{
			connPool.idbCallBackHandler.setMaximumPoolSize(maxPoolSize);
		}
	}

	/**
	 * Goes through the pool's setMaxConnPerIp, so any logic in that setter runs.
	 */
	public void updateMaxConnPerIp(int maxConnPerIp)
	{
		this.maxConnPerIp = maxConnPerIp;
		if (connPool != null)
		{
			connPool.setMaxConnPerIp(maxConnPerIp);
		}
	}

	/**
	 * Writes the pool's minConnPerIp field directly rather than calling a setter.
	 */
	public void updateMinConnPerIp(int minConnPerIp)
	{
		this.minConnPerIp = minConnPerIp;
		if (connPool != null)
		{
			connPool.minConnPerIp = minConnPerIp;
		}
	}

	/**
	 * Keeps no SSL flag in this config, so a call made before the pool is attached is lost. The
	 * same holds for disableSSL.
	 */
	public void enableSSL()
	{
		if (connPool != null)
		{
			connPool.enableSSL();
		}
	}

	public void disableSSL()
	{
		if (connPool != null)
		{
			connPool.disableSSL();
		}
	}

	public int getConnectionCount(String ip)
	{
		// A missing pool or an ip with no entry gives null, which counts as 0. An ip mapped to
		// sids [a, b] gives 2.
		java.util.ArrayList<String> sids = connPool == null ? null : connPool.ipSidMap.get(ip);
		return sids == null ? 0 : sids.size();
	}

	public long getNotifyHandlerActiveThreadsCount()
	{
		// Returns 0 when the pool or its callback handler is absent.
		return connPool == null || connPool.callbackHandler == null ? 0 : connPool.callbackHandler.getActiveThreadsCount();
	}

	public long getResponseHandlerActiveThreadsCount()
	{
		return connPool == null || connPool.responseHandler == null ? 0 : connPool.responseHandler.getActiveThreadsCount();
	}

	public long getIDBNotifyHandlerActiveThreadsCount()
	{
		return connPool == null || connPool.idbCallBackHandler == null ? 0 : connPool.idbCallBackHandler.getActiveThreadsCount();
	}

	@Override
	public String toString()
	{
		// Leaves out uri, port, the connection limits, the AR, WDS and self-connection flags, and
		// the pool.
		return "[poolName=" + poolName + " serverType=" + serverType + " remoteServerType=" + remoteServerType + " cluster=" + clusterName + " context=" + context + " seeds=" + seedsMap + " nio=" + nioClient + " onDemand=" + onDemand + "]";
	}
}
