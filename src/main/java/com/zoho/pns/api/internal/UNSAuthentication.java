package com.zoho.pns.api.internal;

import java.util.Hashtable;

/**
 * How a device authenticates to the push service, sent with the device's info as "_auth".
 */
public class UNSAuthentication
{
	private Hashtable info = new Hashtable();

	public UNSAuthentication(Hashtable info)
	{
		this.info.putAll(info);
	}

	public Hashtable getInfo()
	{
		return info;
	}
}
