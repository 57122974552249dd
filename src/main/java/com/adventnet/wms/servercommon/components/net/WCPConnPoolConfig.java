package com.adventnet.wms.servercommon.components.net;

import java.util.Hashtable;

/**
 * A server pool's settings (see the WCP library's WCPConnPoolConfig); create() makes the pool in
 * WCPDispatcher. The setters return this type so a chain can end in create().
 */
public class WCPConnPoolConfig extends com.zoho.wms.wcp.common.WCPConnPoolConfig
{
	public WCPConnPoolConfig(String poolName, String serverType, String remoteServerType, String clusterName)
	{
		super(poolName, serverType, remoteServerType, clusterName);
	}

	/**
	 * 1 when the pool was made, 2 when a pool of that name exists; throws when its seeds cannot be
	 * had (the pool is then retried by ConnectionPoolMonitor).
	 */
	public int create() throws Exception
	{
		return WCPDispatcher.createWCPConnPool(this);
	}

	@Override
	public WCPConnPoolConfig setContext(String context)
	{
		super.setContext(context);
		return this;
	}

	@Override
	public WCPConnPoolConfig setURI(String uri)
	{
		super.setURI(uri);
		return this;
	}

	@Override
	public WCPConnPoolConfig setPort(int port)
	{
		super.setPort(port);
		return this;
	}

	@Override
	public WCPConnPoolConfig setMinConnPerIp(int minConnPerIp)
	{
		super.setMinConnPerIp(minConnPerIp);
		return this;
	}

	@Override
	public WCPConnPoolConfig setMaxConnPerIp(int maxConnPerIp)
	{
		super.setMaxConnPerIp(maxConnPerIp);
		return this;
	}

	@Override
	public WCPConnPoolConfig setOnDemand(boolean onDemand)
	{
		super.setOnDemand(onDemand);
		return this;
	}

	@Override
	public WCPConnPoolConfig setClientAsNIO()
	{
		super.setClientAsNIO();
		return this;
	}

	@Override
	public WCPConnPoolConfig enableSelfConnection()
	{
		super.enableSelfConnection();
		return this;
	}

	@Override
	public WCPConnPoolConfig enableWDS()
	{
		super.enableWDS();
		return this;
	}

	@Override
	public WCPConnPoolConfig enableAR()
	{
		super.enableAR();
		return this;
	}

	@Override
	public WCPConnPoolConfig enableAR(boolean arEnabled)
	{
		super.enableAR(arEnabled);
		return this;
	}

	@Override
	public WCPConnPoolConfig setArOpCode(int arOpCode)
	{
		super.setArOpCode(arOpCode);
		return this;
	}

	public Hashtable<String, String> getInfo()
	{
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("poolname", String.valueOf(poolName));
		info.put("servertype", String.valueOf(serverType));
		info.put("remoteservertype", String.valueOf(remoteServerType));
		info.put("cluster", String.valueOf(clusterName));
		info.put("context", String.valueOf(context));
		info.put("seeds", String.valueOf(seedsMap));
		info.put("nio", String.valueOf(nioClient));
		info.put("ondemand", String.valueOf(onDemand));
		info.put("selfconn", String.valueOf(selfConnEnabled));
		info.put("wds", String.valueOf(wdsEnabled));
		info.put("ar", String.valueOf(arEnabled));
		return info;
	}
}
