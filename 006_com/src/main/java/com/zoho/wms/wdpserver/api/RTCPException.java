package com.zoho.wms.wdpserver.api;

/**
 * A failure of a real-time data store call, with its error code.
 */
public class RTCPException extends Exception
{
	private final int errorCode;

	public RTCPException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
