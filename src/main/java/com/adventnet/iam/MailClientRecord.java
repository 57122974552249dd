package com.adventnet.iam;

import java.util.Map;

/**
 * One access of a user through a mail client. Its columns are read from the map the identity server sends.
 */
public class MailClientRecord extends VO
{
	private static final long serialVersionUID = 1L;

	public MailClientRecord()
	{
		super();
	}

	public MailClientRecord(Map<String, Object> map)
	{
		super(map);
	}
}
