package com.adventnet.iam;

import java.util.Map;

/**
 * A domain that an org has added and may have verified. Its columns are read from the map the identity server sends.
 */
public class OrgDomain extends VO
{
	private static final long serialVersionUID = 1L;

	public OrgDomain()
	{
		super();
	}

	public OrgDomain(Map<String, Object> map)
	{
		super(map);
	}

	public String getDomainName()
	{
		return getProperty("DOMAIN_NAME");
	}

	public boolean isVerified()
	{
		return getBooleanValue(getData(), "IS_VERIFIED", false);
	}
}
