package com.zoho.stratus.sdk.rest.model;

import java.util.List;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class ObjectListing
{
	private final List<ObjectSummary> contents;

	public ObjectListing(List<ObjectSummary> contents)
	{
		this.contents = contents;
	}

	public List<ObjectSummary> getContents()
	{
		return contents;
	}
}
