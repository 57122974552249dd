package com.zoho.stratus.sdk.rest.model;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class PutObjectResponse
{
	private final int statusCode;

	public PutObjectResponse(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/** The HTTP response the object was stored with. */
	public PutObjectResponse response()
	{
		return this;
	}

	public int statusCode()
	{
		return statusCode;
	}
}
