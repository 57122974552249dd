package com.zoho.stratus.sdk.rest.model;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class ObjectSummary
{
	private final String key;
	private final long size;

	public ObjectSummary(String key, long size)
	{
		this.key = key;
		this.size = size;
	}

	public String getKey()
	{
		return key;
	}

	public long getSize()
	{
		return size;
	}
}
