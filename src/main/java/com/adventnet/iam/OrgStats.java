package com.adventnet.iam;

import java.util.Map;

/**
 * Usage figures of an org (users, groups, storage). Its columns are read from the map the identity server
 * sends.
 */
public class OrgStats extends VO
{
	private static final long serialVersionUID = 1L;

	public OrgStats()
	{
		super();
	}

	public OrgStats(Map<String, Object> map)
	{
		super(map);
	}
}
