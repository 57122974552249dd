package com.adventnet.iam;

import java.util.Map;

/**
 * An event that the identity server reports to registered listeners. Its columns are read from the map the identity server sends.
 */
public class Event extends VO
{
	private static final long serialVersionUID = 1L;

	public Event()
	{
		super();
	}

	public Event(Map<String, Object> map)
	{
		super(map);
	}
}
