package com.adventnet.iam;

import java.util.Map;

/**
 * The JWT sign-in settings of an org. Its columns are read from the map the identity server sends.
 */
public class JWTAuthentication extends VO
{
	private static final long serialVersionUID = 1L;

	public JWTAuthentication()
	{
		super();
	}

	public JWTAuthentication(Map<String, Object> map)
	{
		super(map);
	}
}
