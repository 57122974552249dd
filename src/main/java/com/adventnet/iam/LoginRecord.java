package com.adventnet.iam;

import java.util.Map;

/**
 * One sign-in of a user. Its columns are read from the map the identity server sends.
 */
public class LoginRecord extends VO
{
	private static final long serialVersionUID = 1L;

	public LoginRecord()
	{
		super();
	}

	public LoginRecord(Map<String, Object> map)
	{
		super(map);
	}
}
