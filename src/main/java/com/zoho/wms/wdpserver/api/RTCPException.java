package com.zoho.wms.wdpserver.api;

/**
 * A failure of a real-time data store call, with its error code.
 */
public class RTCPException extends Exception
{
	private final String errorCode;

	public RTCPException(String errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
