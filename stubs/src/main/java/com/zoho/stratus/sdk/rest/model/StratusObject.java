package com.zoho.stratus.sdk.rest.model;

import com.zoho.stratus.sdk.core.io.ContentInputStream;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class StratusObject
{
	private final String key;
	private final ContentInputStream content;

	public StratusObject(String key, ContentInputStream content)
	{
		this.key = key;
		this.content = content;
	}

	public String getKey()
	{
		return key;
	}

	public ContentInputStream getContentStream()
	{
		return content;
	}
}
