package com.adventnet.iam;

import java.util.Map;

/**
 * Extra facts about a user kept by the identity server. Its columns are read from the map the identity server sends.
 */
public class UserInfo extends VO
{
	private static final long serialVersionUID = 1L;

	public UserInfo()
	{
		super();
	}

	public UserInfo(Map<String, Object> map)
	{
		super(map);
	}

	public String getState()
	{
		return getProperty("STATE");
	}
}
