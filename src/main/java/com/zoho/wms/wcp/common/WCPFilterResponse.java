package com.zoho.wms.wcp.common;

import java.util.Hashtable;
import java.util.Set;

/**
 * Verdict of a WCPFilter on a routing key: drop the request, redirect it to another pool/ip, or
 * (neither) serve it here.
 */
public class WCPFilterResponse
{
	private boolean droppedRequest = false;
	private boolean redirect = false;
	private String poolName = null;
	private String ip = null;
	private Hashtable<String, Set<String>> ips = null;
	private Integer dataType = null;

	public static WCPFilterResponse drop()
	{
		WCPFilterResponse response = new WCPFilterResponse();
		response.droppedRequest = true;
		return response;
	}

	public static WCPFilterResponse redirect(String poolName, String ip)
	{
		WCPFilterResponse response = new WCPFilterResponse();
		response.redirect = true;
		response.poolName = poolName;
		response.ip = ip;
		return response;
	}

	public boolean isDroppedRequest()
	{
		return droppedRequest;
	}

	public boolean doRedirect()
	{
		return redirect;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public String getIp()
	{
		return ip;
	}

	/**
	 * Pools and their ips to send the data on, when it goes to several.
	 */
	public Hashtable<String, Set<String>> getIps()
	{
		return ips;
	}

	public WCPFilterResponse setIps(Hashtable<String, Set<String>> ips)
	{
		this.ips = ips;
		return this;
	}

	/**
	 * Data type to send the redirected data as; null keeps its own.
	 */
	public Integer getDataType()
	{
		return dataType;
	}

	public WCPFilterResponse setDataType(Integer dataType)
	{
		this.dataType = dataType;
		return this;
	}
}
