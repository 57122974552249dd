package com.adventnet.iam;

import java.util.Map;

/**
 * A user invited to an app account or service org, with the invitation status. Its columns are read from the map the identity server sends.
 */
public class InvitedUser extends VO
{
	private static final long serialVersionUID = 1L;

	public InvitedUser()
	{
		super();
	}

	public InvitedUser(Map<String, Object> map)
	{
		super(map);
	}
}
