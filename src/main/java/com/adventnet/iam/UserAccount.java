package com.adventnet.iam;

import java.util.Map;

/**
 * A user's account in a service: its roles and whether it is enabled. Its columns are read from the map the identity server sends.
 */
public class UserAccount extends VO
{
	private static final long serialVersionUID = 1L;

	public UserAccount()
	{
		super();
	}

	public UserAccount(Map<String, Object> map)
	{
		super(map);
	}

	/** The ids of the user's roles in the service, comma separated. */
	public String getRoleIds()
	{
		return getProperty("ROLE_IDS");
	}

	public boolean isEnabled()
	{
		return getBooleanValue(getData(), "IS_ENABLED", true);
	}
}
