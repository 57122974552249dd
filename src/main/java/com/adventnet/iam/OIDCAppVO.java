package com.adventnet.iam;

import java.util.Map;

/**
 * An OpenID Connect app of an app account. Its columns are read from the map the identity server
 * sends.
 */
public class OIDCAppVO extends VO
{
	private static final long serialVersionUID = 1L;

	public OIDCAppVO()
	{
		super();
	}

	public OIDCAppVO(Map<String, Object> map)
	{
		super(map);
	}
}
