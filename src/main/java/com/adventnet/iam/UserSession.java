package com.adventnet.iam;

import java.util.Map;

/**
 * A signed-in session of a user. Its columns are read from the map the identity server sends.
 */
public class UserSession extends VO
{
	private static final long serialVersionUID = 1L;

	public UserSession()
	{
		super();
	}

	public UserSession(Map<String, Object> map)
	{
		super(map);
	}
}
