package com.zoho.wms.security.server;

import java.util.Collections;
import java.util.Map;

/**
 * A verified access token between two WMS clusters (WMSSecurityAgent.getAccessToken): its
 * claims and when it expires.
 */
public class WMSAccessToken
{
	private final Map<String, Object> claims;
	private final long expirationTimeInMillis;

	WMSAccessToken(Map<String, Object> claims, long expirationTimeInMillis)
	{
		this.claims = Collections.unmodifiableMap(claims);
		this.expirationTimeInMillis = expirationTimeInMillis;
	}

	public Object getClaim(String name)
	{
		return claims.get(name);
	}

	public long getExpirationTimeInMillis()
	{
		return expirationTimeInMillis;
	}
}
