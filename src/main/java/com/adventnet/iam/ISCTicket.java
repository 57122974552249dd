package com.adventnet.iam;

import java.util.Map;

/**
 * A ticket issued for inter-service calls. Its columns are read from the map the identity server sends.
 */
public class ISCTicket extends VO
{
	private static final long serialVersionUID = 1L;

	public ISCTicket()
	{
		super();
	}

	public ISCTicket(Map<String, Object> map)
	{
		super(map);
	}
}
