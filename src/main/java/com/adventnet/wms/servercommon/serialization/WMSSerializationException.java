/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.adventnet.wms.servercommon.serialization;

public class WMSSerializationException extends Exception
{
	public WMSSerializationException(String message)
	{
		super(message);
	}

	public WMSSerializationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
