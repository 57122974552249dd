package com.zoho.acs.api;

import java.util.Hashtable;

/**
 * One value of an I18NString: the hash it is sent as (I18NString.getHash) and read back from (setHash).
 */
public class I18NValue
{
	private Hashtable hash = new Hashtable();

	public I18NValue(Hashtable hash)
	{
		this.hash.putAll(hash);
	}

	public Hashtable getHash()
	{
		return hash;
	}
}
