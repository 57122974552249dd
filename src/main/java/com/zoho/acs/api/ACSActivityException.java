package com.zoho.acs.api;

import java.util.Hashtable;

/**
 * Thrown by an activity's handleAction: its code and message go back to the web client as the error object.
 */
public class ACSActivityException extends Exception
{
	private String code;

	public ACSActivityException(String code, String msg)
	{
		super(msg);
		this.code = code;
	}

	public Hashtable getHash()
	{
		Hashtable hash = new Hashtable();
		hash.put("code", code);
		hash.put("msg", getMessage());
		return hash;
	}
}
