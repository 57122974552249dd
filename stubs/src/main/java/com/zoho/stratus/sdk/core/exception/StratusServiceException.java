package com.zoho.stratus.sdk.core.exception;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** The store's refusal of a request: its status code and error. */
public class StratusServiceException extends RuntimeException
{
	private final int statusCode;

	public StratusServiceException(int statusCode, String error)
	{
		super(error);
		this.statusCode = statusCode;
	}

	public String serviceRequestId()
	{
		return null;
	}

	public int statusCode()
	{
		return statusCode;
	}

	public String response()
	{
		return getMessage();
	}

	public String error()
	{
		return getMessage();
	}
}
