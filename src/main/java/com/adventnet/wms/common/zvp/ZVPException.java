package com.adventnet.wms.common.zvp;

/**
 * A failure of a conference (ZVP) operation: bad parameters, or a cause it wraps.
 */
public class ZVPException extends Exception
{
	public ZVPException(String msg)
	{
		super(msg);
	}

	public ZVPException(Exception cause)
	{
		super(cause);
	}
}
