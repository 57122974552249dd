package com.adventnet.iam;

import java.util.Map;

/**
 * A service that a group is kept in sync with. Its columns are read from the map the identity server sends.
 */
public class GroupSyncServices extends VO
{
	private static final long serialVersionUID = 1L;

	public GroupSyncServices()
	{
		super();
	}

	public GroupSyncServices(Map<String, Object> map)
	{
		super(map);
	}
}
