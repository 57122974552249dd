package com.adventnet.iam;

import java.util.Map;

/**
 * The service part of an app account: the same columns, read as the account's use of this
 * service.
 */
public class AppAccountService extends VO
{
	private static final long serialVersionUID = 1L;

	public AppAccountService(Map<String, Object> map)
	{
		super(map);
	}

	public String getZaaid()
	{
		return getProperty("ZAAID");
	}

	public String getServiceName()
	{
		return getProperty("SERVICE_NAME");
	}
}
