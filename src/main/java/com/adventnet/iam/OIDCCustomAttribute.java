package com.adventnet.iam;

import java.util.Map;

/**
 * A custom claim mapped from an OpenID Connect provider. Its columns are read from the map the identity server sends.
 */
public class OIDCCustomAttribute extends VO
{
	private static final long serialVersionUID = 1L;

	public OIDCCustomAttribute()
	{
		super();
	}

	public OIDCCustomAttribute(Map<String, Object> map)
	{
		super(map);
	}
}
