package com.adventnet.iam;

import java.util.Map;

/**
 * An invitation of a user to an org. Its columns are read from the map the identity server sends.
 */
public class OrgInvitation extends VO
{
	private static final long serialVersionUID = 1L;

	public OrgInvitation()
	{
		super();
	}

	public OrgInvitation(Map<String, Object> map)
	{
		super(map);
	}
}
