package com.zoho.pns.api;

/**
 * The PNS key that a device's pnid ends with (Device.setPnid).
 */
public class PnsKey
{
	private String pnsKey = null;

	public PnsKey(String pnsKey)
	{
		this.pnsKey = pnsKey;
	}

	public String getPnsKey()
	{
		return pnsKey;
	}
}
