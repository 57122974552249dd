package com.adventnet.wms.common.exception;

/**
 * Thrown when no WebSocket connection to the server is available.
 */
public class WSNotExistException extends WMSException
{
	public WSNotExistException(String msg)
	{
		super(msg);
	}
}
