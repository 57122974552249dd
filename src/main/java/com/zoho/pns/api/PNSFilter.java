package com.zoho.pns.api;

import java.util.Hashtable;

/**
 * A named filter of a device (Device.addPNSFilter): the criteria a push must match to reach it.
 */
public class PNSFilter
{
	private Hashtable<String, String> criteria = new Hashtable<String, String>();

	public PNSFilter(Hashtable<String, String> criteria)
	{
		this.criteria.putAll(criteria);
	}

	public Hashtable getHash()
	{
		return criteria;
	}
}
