package com.adventnet.wms.common;

import java.util.Hashtable;

/**
 * The error that the server sends back in an event acknowledgement, as its table of details.
 */
public class WmsEventError
{
	private Hashtable details;

	public WmsEventError(Hashtable details)
	{
		this.details = details == null ? new Hashtable() : details;
	}

	public Object get(String key)
	{
		return details.get(key);
	}

	@Override
	public String toString()
	{
		return HttpDataWraper.getString(details);
	}
}
